/*
 * Checks the limit on own foods. createSecondFood saves one food for user u1 and then taps create
 * food in MyItemsActivity. Depending on the stored expiry, that tap either raises the premium
 * dialog or opens CreateFoodActivity, and each test reads the result from the latest dialog or the
 * next started activity.
 */
package com.syrarex.lifestyle.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.AccountActivity;
import com.syrarex.lifestyle.activity.CreateFoodActivity;
import com.syrarex.lifestyle.activity.MyItemsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.database.LifestyleDatabase;
import app.session.PreferenceStore;

/** A free user may create one own food; the next one is behind the premium prompt. */
@RunWith(RobolectricTestRunner.class)
public class PremiumGateTest {

    /** My items with one own food already saved, then a tap on "create food". */
    private MyItemsActivity createSecondFood() {
        // The identifier is set before the database opens and matches the inserted row's
        // identifier, so the screen counts this food as the user's own.
        LifestyleDatabase.database = null;
        PreferenceStore.getInstance().setIdentifier("u1");
        new LifestyleDatabase(RuntimeEnvironment.getApplication()).openDatabase();
        LifestyleDatabase.database.execSQL("INSERT INTO my_foods (foodId, name, brand, identifier) VALUES ('m1', 'Soup', '', 'u1')");
        MyItemsActivity items = Robolectric.buildActivity(MyItemsActivity.class).setup().get();
        // Idling the main looper lets the screen finish its startup work before the tap is made.
        shadowOf(Looper.getMainLooper()).idle();
        items.findViewById(R.id.create_food).performClick();
        return items;
    }

    @Test
    public void aFreeUserGetsThePremiumPromptWhichLeadsToThePlans() {
        MyItemsActivity items = createSecondFood();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(items.getString(R.string.premium_prompt_food), ((TextView) prompt.findViewById(R.id.alert_desc)).getText().toString());
        // On this prompt logout_btn is the action button; the test expects it to start
        // AccountActivity.
        prompt.findViewById(R.id.logout_btn).performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(items).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSubscriberCreatesTheFoodDirectly() {
        // A far-future expiry makes the user a subscriber; it must be stored before the screen is
        // built.
        PreferenceStore.getInstance().setExpireDate("2999-01-01 00:00:00");
        MyItemsActivity items = createSecondFood();
        assertEquals(CreateFoodActivity.class.getName(), shadowOf(items).getNextStartedActivity().getComponent().getClassName());
    }
}
