/*
 * Tests saving the meal reminder, which works on reminder 1. With exact-alarm permission, the new
 * daily alarm replaces the start alarm in both the table and AlarmManager. Without it, the screen
 * opens the system's exact-alarm settings and keeps the old alarm. Setup builds the default alarms
 * with permission, then withdraws it so each test opts in itself.
 */
package com.syrarex.lifestyle.reminder;

import static com.syrarex.lifestyle.reminder.Fixtures.nextTenOClock;
import static com.syrarex.lifestyle.reminder.Fixtures.scheduled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.Model.Alarm;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.ReminderMealActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.Set;

import app.database.LifestyleDatabase;

@RunWith(RobolectricTestRunner.class)
public class ReminderMealActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = app.getSystemService(AlarmManager.class);

    @Before
    public void startAlarms() {
        Fixtures.freshDatabase();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ((AppController) app).createDefaultAlarms();
        // Withdrawing permission after the defaults are created means the permission test finds it
        // missing and the save test has to grant it.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
    }

    @Test
    public void savingADailyMealReminderReplacesTheStartAlarmAndSchedulesTheNewOne() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // The defaults schedule 11 and 23; after the save 11 is gone and 17 has taken its place.
        assertEquals(Set.of("11", "23"), scheduled(alarmManager).keySet());

        ReminderMealActivity screen = Robolectric.buildActivity(ReminderMealActivity.class).setup().get();
        screen.findViewById(R.id.rd_day).performClick();
        screen.findViewById(R.id.save_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        List<Alarm> saved = new LifestyleDatabase(app).getAlarms(1);
        assertEquals(1, saved.size());
        assertEquals(17, saved.get(0).getAlarmId());
        // A daily alarm is stored for the next 10:00 from now.
        assertEquals(nextTenOClock(), saved.get(0).getTime());
        assertEquals(Set.of("17", "23"), scheduled(alarmManager).keySet());
        assertEquals(nextTenOClock(), (long) scheduled(alarmManager).get("17"));
        // Saving also marks the first reminder active.
        assertTrue(new LifestyleDatabase(app).getReminders().get(0).isReminderActive());
    }

    @Test
    public void withoutExactAlarmPermissionSavingOpensThePermissionScreenAndKeepsTheOldAlarm() {
        ReminderMealActivity screen = Robolectric.buildActivity(ReminderMealActivity.class).setup().get();
        // Clears intents left over from setup, so the next started activity read below is the
        // permission request.
        shadowOf(app).clearNextStartedActivities();
        screen.findViewById(R.id.rd_day).performClick();
        screen.findViewById(R.id.save_btn).performClick();

        assertFalse(screen.isFinishing());
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(screen).getNextStartedActivity().getAction());
        // Alarm 11 is still the stored alarm for reminder 1.
        assertEquals(11, new LifestyleDatabase(app).getAlarms(1).get(0).getAlarmId());
    }
}
