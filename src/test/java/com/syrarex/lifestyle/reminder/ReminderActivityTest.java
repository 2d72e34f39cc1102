/*
 * Checks the reminder list's routing. Tapping a row opens the editor that fits its reminder kind
 * and passes the reminder's id. Rows past the first two send a non-premium user to the account
 * screen until a far-future expire date is stored.
 */
package com.syrarex.lifestyle.reminder;

import static com.syrarex.lifestyle.reminder.Fixtures.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.AccountActivity;
import com.syrarex.lifestyle.activity.ReminderActivity;
import com.syrarex.lifestyle.activity.ReminderDailyActivity;
import com.syrarex.lifestyle.activity.ReminderIntervalActivity;
import com.syrarex.lifestyle.activity.ReminderMealActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.session.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class ReminderActivityTest {

    /** Taps the row at position on a freshly opened list and returns the screen it starts. */
    private Intent tap(int position) {
        // A new activity is built for each tap, so every click is judged on a freshly built list
        // and only that tap's started intent is read.
        ReminderActivity list = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        row(list.findViewById(R.id.reminder_recycler), position).findViewById(R.id.reminder_layout).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void eachRowOpensItsEditorAndTheRowsAfterTheFirstTwoNeedVip() {
        assertEquals(ReminderMealActivity.class.getName(), tap(0).getComponent().getClassName());
        Intent water = tap(1);
        assertEquals(ReminderIntervalActivity.class.getName(), water.getComponent().getClassName());
        // Position 1 carries reminderId 2, so ids run one ahead of list positions, as rows 3 and 5
        // confirm below.
        assertEquals(2, water.getIntExtra("reminderId", 0));
        assertEquals(AccountActivity.class.getName(), tap(3).getComponent().getClassName());

        // A far-future expire date makes the same tap at position 3 open the editor instead of the
        // account screen.
        PreferenceStore.getInstance().setExpireDate("2999-01-01 00:00:00");
        Intent weight = tap(3);
        assertEquals(ReminderDailyActivity.class.getName(), weight.getComponent().getClassName());
        assertEquals(4, weight.getIntExtra("reminderId", 0));
        Intent pressure = tap(5);
        assertEquals(ReminderIntervalActivity.class.getName(), pressure.getComponent().getClassName());
        assertEquals(6, pressure.getIntExtra("reminderId", 0));
    }
}
