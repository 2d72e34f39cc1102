/*
 * Wraps the app's exact-alarm handling in three calls: setAlarm hands scheduling to AlarmReceiver,
 * cancelAlarm rebuilds the same broadcast intent to look up and cancel what was registered, and
 * canSchedule checks the exact-alarm grant before a reminder screen saves. cancelAlarm finds an
 * alarm only while ACTION, the receiver class, the data URI and request code 0 match the values
 * used when the alarm was set.
 */
package alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.syrarex.lifestyle.reminder.AlarmReceiver;

/**
 * Sets, cancels and gates the reminder alarms of ReminderDailyActivity, ReminderIntervalActivity
 * and ReminderMealActivity. An alarm is AlarmReceiver's PendingIntent keyed by its
 * content://com.syrarex.lifestyle/reminder-path/&lt;id&gt; data URI, with the action and request
 * code 0 that AlarmReceiver.setAlarmClock and AppController.scheduleAlarm use, so cancelAlarm
 * finds the intent they registered.
 */
public class AlarmScheduler {

    /**
     * Part of the intent's identity: a PendingIntent lookup compares action, data and component,
     * so a different string here would make cancelAlarm miss the registered alarm.
     */
    private static final String ACTION = "com.syrarex.lifestyle.alarms";

    /**
     * Registers the alarm clock through AlarmReceiver.setAlarmClock (which opens the exact-alarm
     * settings instead when that permission is missing on Android 12 and later).
     */
    public void setAlarm(Context context, long time, Uri uri) {
        new AlarmReceiver().setAlarmClock(context, time, uri);
    }

    public void cancelAlarm(Context context, Uri uri) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setData(uri);
        intent.setAction(ACTION);
        // FLAG_NO_CREATE returns null instead of creating an intent when none matches, so
        // cancelling a reminder that was never set does nothing.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null && alarmManager != null) {
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent itself as well keeps a later FLAG_NO_CREATE lookup from
            // finding it.
            pendingIntent.cancel();
        }
    }

    /**
     * The save gate of the reminder screens: true when alarms can ring exactly. On Android 12 and
     * later without the exact-alarm permission it opens the system screen that grants it and
     * returns false, so the screen stays open and nothing is saved; AlarmReceiver reschedules the
     * stored alarms once the permission is granted.
     */
    public boolean canSchedule(Activity activity) {
        // Before Android 12 exact alarms need no grant, so the gate is always open there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null && !alarmManager.canScheduleExactAlarms()) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                        Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
                return false;
            }
        }
        return true;
    }
}
