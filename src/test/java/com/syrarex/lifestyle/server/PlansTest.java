/*
 * Drives the plans screen, the dashboard offer banner and a purchase under Robolectric, against
 * the server that StandIn signs into, buys on and queries. Each test starts with StandIn.signIn
 * and then waits through StandIn.await for the app's asynchronous loads before asserting. Results
 * are checked on the app side (the static lists in AppConstants, PreferenceStore, UserSession) and
 * on the server side, with SQL run through StandIn.server. offerEnd computes the expected offer
 * expiry at run time, so the two offer assertions follow the weekly cycle rather than a fixed
 * value.
 */
package com.syrarex.lifestyle.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.syrarex.lifestyle.Model.AccountItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.AccountActivity;
import com.syrarex.lifestyle.activity.CreateFoodActivity;
import com.syrarex.lifestyle.activity.MyItemsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import app.database.LifestyleDatabase;
import app.database.MainOfferBanner;
import app.database.UserSession;
import app.session.AppConstants;
import app.session.PreferenceStore;

/** The plans and offer the stand-in keeps, Buy without Play Billing, and a purchase handed in. */
@RunWith(RobolectricTestRunner.class)
public class PlansTest {

    @Test
    public void thePlansComeFromTheServerAndBuyWithoutPlayBillingLeavesTheUserUnpaid() {
        // The returned user id is the parameter for every server query below.
        String userId = StandIn.signIn();
        AccountActivity plans = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The activity fetches plans asynchronously; the test polls until accountInfo is set
        // before reading the static lists in AppConstants.
        StandIn.await("the plans", () -> AppConstants.accountInfo != null);
        assertEquals(4, AppConstants.accountItems.size());
        // Index 2 is the third of the four plans.
        AccountItem sixMonths = AppConstants.accountItems.get(2);
        assertEquals("lifestyle_premium_6m", sixMonths.getAccountId());
        assertEquals(6, sixMonths.getMonth());
        assertEquals(19.99, sixMonths.getPrice(), 0.001);
        assertEquals(1, sixMonths.getOffer());
        assertEquals("Weekly deal: up to 50% off", AppConstants.accountInfo.getTitle());
        // The expected value is computed when the assertion runs, so it tracks whichever weekly
        // cycle is current.
        assertEquals(offerEnd(), AppConstants.accountInfo.getExpireDate());
        assertEquals(5, AppConstants.accountBenefits.size());

        // Play Billing answers unavailable off a device: the Google Play notice, and Buy shows
        // Google Play's error instead of a purchase; no purchase reaches the server.
        StandIn.await("Play Billing's answer", () -> plans.findViewById(R.id.google_layout).getVisibility() == View.VISIBLE);
        // Clicked only after the unavailable answer has arrived, so Buy takes its error path.
        plans.findViewById(R.id.buy_btn).performClick();
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(plans.getString(R.string.error_googleplay_title), ((TextView) error.findViewById(R.id.alert_title)).getText().toString());
        // Four checks that nothing was granted: the session is not VIP, the local and server
        // expiry both stay at "-1", and StandIn.server returns null because the purchases query
        // finds no row.
        assertFalse(new UserSession().isVip());
        assertEquals("-1", PreferenceStore.getInstance().getExpireDate());
        assertEquals("-1", StandIn.server("SELECT expireDate FROM users WHERE userId = ?", userId));
        assertNull(StandIn.server("SELECT 1 FROM purchases WHERE userId = ?", userId));
    }

    @Test
    public void theDashboardBannerShowsTheServersCurrentOffer() {
        StandIn.signIn();
        PreferenceStore.getInstance().setMainOfferCheck(false);
        // A bare Activity is enough to host views built in code, with no layout of its own.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CardView banner = new CardView(host);
        // Starting hidden makes its switch to VISIBLE the signal that the offer was loaded and
        // bound.
        banner.setVisibility(View.GONE);
        TextView days = new TextView(host), title = new TextView(host);
        // Of the views passed in, only title's text is asserted; the offer's expiry is read back
        // from PreferenceStore.
        new MainOfferBanner().bind(host, banner, days, new TextView(host), new TextView(host), new TextView(host), title);
        StandIn.await("the offer", () -> banner.getVisibility() == View.VISIBLE);
        assertEquals("Weekly deal: up to 50% off", title.getText().toString());
        assertEquals(offerEnd(), PreferenceStore.getInstance().getMainPageOffer().getExpireDate());
    }

    /** The end of the stand-in's weekly offer cycle running now (plans.json: from 2025-01-06, every 7 days). */
    private static String offerEnd() {
        // UTC and Locale.US make the text match the server's date strings whatever the JVM's
        // default zone and locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar end = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes every field, including the time of day, so the cycle starts at midnight
        // UTC.
        end.clear();
        end.set(2025, Calendar.JANUARY, 6);
        while (end.getTimeInMillis() <= System.currentTimeMillis()) end.add(Calendar.DAY_OF_MONTH, 7);
        return format.format(end.getTime());
    }

    @Test
    public void aPurchaseHandedInByPlayBillingUnlocksPremium() throws Exception {
        String userId = StandIn.signIn();
        // buyPlan returns the purchase time in milliseconds, which is the base for the expected
        // expiry.
        long bought = StandIn.buyPlan(userId, "lifestyle_premium_3m");

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar end = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Integer division drops the milliseconds, so 1234567 becomes 1234000, matching the
        // whole-second precision of the stored date.
        end.setTimeInMillis(bought / 1000 * 1000);
        // A calendar-month add, so a 31st that lands in a 30-day month becomes the 30th.
        end.add(Calendar.MONTH, 3);
        assertEquals(format.format(end.getTime()), PreferenceStore.getInstance().getExpireDate());
        assertEquals(format.format(end.getTime()), StandIn.server("SELECT expireDate FROM users WHERE userId = ?", userId));
        assertTrue(new UserSession().isVip());

        // Premium: a second own food is created without the premium prompt.
        StandIn.freshDiary();
        // One own food for this user is written straight into the local database, so the click
        // below asks for a second one.
        LifestyleDatabase.database.execSQL("INSERT INTO my_foods (foodId, name, brand, identifier) VALUES ('m1', 'Soup', '', ?)",
                new Object[]{userId});
        MyItemsActivity items = Robolectric.buildActivity(MyItemsActivity.class).setup().get();
        StandIn.await("my items", () -> true);
        // The first fragment of MyItemsActivity holds the food list.
        View foods = items.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(View.VISIBLE, foods.findViewById(R.id.fastscroll).getVisibility());
        items.findViewById(R.id.create_food).performClick();
        // With premium the click starts CreateFoodActivity directly; no prompt stands in between.
        Intent next = shadowOf(items).getNextStartedActivity();
        assertEquals(CreateFoodActivity.class.getName(), next.getComponent().getClassName());
    }
}
