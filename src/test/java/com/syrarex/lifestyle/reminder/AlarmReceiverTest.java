/*
 * Tests AlarmReceiver with a fresh database and exact alarms allowed. ring stores one Alarm,
 * delivers the intent the receiver handles (its data URI ends in the alarm id), then polls until
 * the stored time changes, since the update may land after onReceive returns. The tests check that
 * the next time follows the repeat type, that the next alarm is scheduled and a notification
 * posted, and that a reminder's other alarms keep their times. The last test checks that a boot
 * without exact-alarm permission opens the permission screen instead of scheduling.
 */
package com.syrarex.lifestyle.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.Settings;

import com.syrarex.lifestyle.Model.Alarm;
import com.syrarex.lifestyle.activity.ReminderDailyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.database.LifestyleDatabase;
import app.session.AppConstants;
import app.session.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
    private LifestyleDatabase db;

    @Before
    public void grantExactAlarms() {
        // Exact alarms are allowed for every test; the boot test turns them off itself.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // A fresh database per test, so alarm ids from one test cannot clash with another's.
        db = Fixtures.freshDatabase();
    }

    /** Stores an alarm that has just rung, delivers it, and returns the next time stored for it. */
    private long ring(int reminderId, int type, int dayId, long alarmId, long time) throws InterruptedException {
        // The 10 and 0 after the type are the 10:00 the monthly case expects; dayId and the alarm
        // id follow, with time as the moment it last rang.
        db.saveAlarms(Arrays.asList(new Alarm(reminderId, type, 10, 0, dayId, 0, 0, 0, 0, 0, alarmId, time)));
        new AlarmReceiver().onReceive(app, new Intent("com.syrarex.lifestyle.alarms",
                ContentUris.withAppendedId(AppConstants.reminderUri, alarmId)));
        // Polls up to 100 times at 50 ms (about 5 s) while the stored time is unchanged; if it
        // never changes, the old time is returned and the caller's assertion fails.
        for (int i = 0; i < 100 && db.getAlarm(alarmId).getTime() == time; i++) Thread.sleep(50);
        return db.getAlarm(alarmId).getTime();
    }

    @Test
    public void aRingingReminderPostsItsNotificationAndSchedulesTheNextDay() throws Exception {
        PreferenceStore.getInstance().setTokenId("token-1");
        // One minute in the past, so the next daily ring is exactly one day later.
        long rang = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(1);
        long next = ring(4, 8, 0, 48, rang);

        assertEquals(rang + TimeUnit.DAYS.toMillis(1), next);
        ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(next, scheduled.triggerAtTime);
        // The scheduled PendingIntent carries the alarm id 48 as its last path segment, as ring's
        // intent did.
        assertEquals("48", shadowOf(scheduled.operation).getSavedIntent().getData().getLastPathSegment());

        // The notification is expected under id 42, with the edit action at actions[1].
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(42);
        assertNotNull(shown.extras.getCharSequence(Notification.EXTRA_TITLE));
        Intent[] edit = shadowOf(shown.actions[1].actionIntent).getSavedIntents();
        // The last saved intent is the screen the action opens; any earlier ones sit beneath it.
        Intent target = edit[edit.length - 1];
        assertEquals(ReminderDailyActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(4, target.getIntExtra("reminderId", 0));
        assertEquals(1, target.getIntExtra("enterType", 0));
    }

    @Test
    public void theNextTimeFollowsTheRepeatKindEachReminderScreenSaved() throws Exception {
        long now = System.currentTimeMillis();
        long rang = now - TimeUnit.MINUTES.toMillis(1);
        // Reminder 6 (blood pressure) is saved by the interval screen, where type 3 is daily.
        assertEquals(rang + TimeUnit.DAYS.toMillis(1), ring(6, 3, 0, 63, rang));
        // Reminder 9 (walk) is saved by the daily screen, where types 1 to 7 are weekdays.
        assertEquals(rang + TimeUnit.DAYS.toMillis(7), ring(9, 2, 2, 92, rang));

        // Monthly on the 1st at 10:00 (daily screen, type 9), last rung a month ago.
        Calendar first = Calendar.getInstance();
        // Builds 10:00:00.000 on the 1st of this month, then moves it back a month to stand as the
        // last ring.
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.HOUR_OF_DAY, 10);
        first.set(Calendar.MINUTE, 0);
        first.set(Calendar.SECOND, 0);
        first.set(Calendar.MILLISECOND, 0);
        first.add(Calendar.MONTH, -1);
        long lastMonth = first.getTimeInMillis();
        // Steps forward a month at a time until strictly after now: if this month's 1st at 10:00
        // has passed, next month's is expected.
        do first.add(Calendar.MONTH, 1); while (first.getTimeInMillis() <= now);
        assertEquals(first.getTimeInMillis(), ring(4, 9, 1, 49, lastMonth));
    }

    @Test
    public void aRingingAlarmMovesOnlyItselfNotTheReminderOtherDays() throws Exception {
        long thursday = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(2);
        // A second alarm of reminder 9, two days ahead under its own id 95; ringing alarm 92 must
        // leave it alone.
        db.saveAlarms(Arrays.asList(new Alarm(9, 5, 18, 0, 5, 0, 0, 0, 0, 0, 95, thursday)));
        ring(9, 2, 2, 92, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(1));
        assertEquals(thursday, db.getAlarm(95).getTime());
    }

    @Test
    public void withoutExactAlarmPermissionABootOpensThePermissionScreenInsteadOfScheduling() {
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        db.saveAlarms(Arrays.asList(new Alarm(4, 8, 10, 0, 0, 0, 0, 0, 0, 0, 48, System.currentTimeMillis())));
        // Clears earlier starts so the next started activity can only come from the boot.
        shadowOf(app).clearNextStartedActivities();
        new AlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        // With exact alarms refused, the boot schedules nothing at all.
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(app).getNextStartedActivity().getAction());
    }
}
