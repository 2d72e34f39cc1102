/*
 * Tests the interval reminder editor. Reminder 2 saves without premium and swaps its start alarm
 * for a repeating one. Reminder 6 is held back for non-premium users. Default alarms are created
 * first where the test compares against the alarms that exist at start.
 */
package com.syrarex.lifestyle.reminder;

import static com.syrarex.lifestyle.reminder.Fixtures.scheduled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.Model.Alarm;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.AccountActivity;
import com.syrarex.lifestyle.activity.ReminderIntervalActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.database.LifestyleDatabase;

@RunWith(RobolectricTestRunner.class)
public class ReminderIntervalActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ReminderIntervalActivity open(int reminderId) {
        Intent intent = new Intent(app, ReminderIntervalActivity.class).putExtra("reminderId", reminderId);
        return Robolectric.buildActivity(ReminderIntervalActivity.class, intent).setup().get();
    }

    @Before
    public void fresh() {
        Fixtures.freshDatabase();
    }

    @Test
    public void theFreeWaterReminderSavesAnIntervalWithinItsWindowInPlaceOfTheStartAlarm() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ((AppController) app).createDefaultAlarms();
        ReminderIntervalActivity screen = open(2);
        // The screen opens on the daily choice, which the test switches to the every-interval
        // choice before saving.
        assertTrue(((android.widget.RadioButton) screen.findViewById(R.id.rd_day)).isChecked());
        screen.findViewById(R.id.rd_every).performClick();
        screen.findViewById(R.id.save_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        List<Alarm> saved = new LifestyleDatabase(app).getAlarms(2);
        assertEquals(1, saved.size());
        assertEquals(21, saved.get(0).getAlarmId());
        assertEquals(180, saved.get(0).getRepeat());
        // Every 180 minutes from 09:00 to 21:00: the first ring is the next of 09, 12, 15, 18, 21 h.
        Calendar ring = Calendar.getInstance();
        ring.setTimeInMillis(saved.get(0).getTime());
        assertEquals(0, ring.get(Calendar.MINUTE));
        // Whole hours of at least 9 that divide by 3 cover exactly 9, 12, 15, 18 and 21 within a
        // day.
        assertTrue(ring.get(Calendar.HOUR_OF_DAY) >= 9 && ring.get(Calendar.HOUR_OF_DAY) % 3 == 0);
        long ahead = saved.get(0).getTime() - System.currentTimeMillis();
        // The longest gap between those slots is 21:00 to 09:00, so the next ring is at most 12
        // hours away; e.g. at 21:30 it is 09:00 tomorrow, 11.5 hours ahead.
        assertTrue(ahead > 0 && ahead <= TimeUnit.HOURS.toMillis(12));
        assertEquals(Set.of("11", "21"), scheduled(app.getSystemService(AlarmManager.class)).keySet());
    }

    @Test
    public void thePressureReminderNeedsVip() {
        ReminderIntervalActivity screen = open(6);
        screen.findViewById(R.id.rd_day).performClick();
        screen.findViewById(R.id.save_btn).performClick();

        // The screen stays open because save diverts to the account screen, and no alarm is
        // written for reminder 6.
        assertFalse(screen.isFinishing());
        assertEquals(AccountActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new LifestyleDatabase(app).getAlarms(6).isEmpty());
    }
}
