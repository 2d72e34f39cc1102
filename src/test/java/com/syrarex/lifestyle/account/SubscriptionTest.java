/*
 * Tests what follows from the subscription expiry stored in PreferenceStore. bannerFor gives
 * MainOfferBanner a stored offer that ends 50 hours from now and reports whether the card shows.
 * The banner tests compare a free user with one whose expiry is 24 hours ahead. The last test
 * starts PurchaseSync billing without a Play Billing service and checks that the stored date
 * survives.
 */
package com.syrarex.lifestyle.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.Model.MainPageOffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.database.MainOfferBanner;
import app.database.PurchaseSync;
import app.session.PreferenceStore;

/** The subscription state read from the stored expiry date, and what depends on it. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own host activity and
     * views.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private final CardView banner = new CardView(host);
    private final TextView days = new TextView(host);
    private final TextView title = new TextView(host);

    /** The server's UTC date format, this many hours from now. */
    private static String utcIn(long hours) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Example: hours 24 adds 86,400,000 ms; the long factor keeps large hour counts from
        // overflowing int.
        return format.format(new Date(System.currentTimeMillis() + hours * 3600_000L));
    }

    /** The dashboard's offer card with the stored offer (already fetched, so no server call). */
    private int bannerFor(String checkExpire) {
        PreferenceStore.getInstance().setMainOfferCheck(true);
        PreferenceStore.getInstance().setMainPageOffer(new MainPageOffer("Spring sale", utcIn(50), checkExpire));
        // Hidden first, so a VISIBLE result can only have come from bind.
        banner.setVisibility(View.GONE);
        new MainOfferBanner().bind(host, banner, days, new TextView(host), new TextView(host), new TextView(host), title);
        // One second of looper time lets work that bind posted run before the card is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return banner.getVisibility();
    }

    @Test
    public void aFreeUserSeesTheOfferCountingDownToItsEnd() {
        assertEquals(View.VISIBLE, bannerFor("1"));
        assertEquals("Spring sale", title.getText().toString());
        // 50 hours left is 2 whole days plus 2 hours, so the day count shows 2.
        assertEquals("2", days.getText().toString());
    }

    @Test
    public void aSubscriberSeesOnlyOffersMarkedForEveryone() {
        PreferenceStore.getInstance().setExpireDate(utcIn(24));
        // For a subscriber the same stored offer is hidden when checkExpire is "1" and shown when
        // it is "0".
        assertEquals(View.GONE, bannerFor("1"));
        assertEquals(View.VISIBLE, bannerFor("0"));
    }

    @Test
    public void withoutPlayBillingRestoringPurchasesKeepsTheServersDate() {
        String serverDate = utcIn(24);
        PreferenceStore.getInstance().setExpireDate(serverDate);
        new PurchaseSync().initBilling(host);
        // Five seconds gives the billing set-up time to finish or fail before the stored date is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotNull(AppController.billingClient);
        assertEquals(serverDate, PreferenceStore.getInstance().getExpireDate());
    }
}
