/*
 * Turns stored reminders into Android alarm clocks and, when one fires, into a notification, then
 * books the reminder's next occurrence. onReceive is the only entry point. After a boot or an
 * exact-alarm permission change it reloads every alarm from LifestyleDatabase and registers each
 * at its stored time through setAlarmClock. On this receiver's own ALARM broadcast it reads the
 * alarm id from the intent URI, loads that alarm and calls showNotification, which uses
 * applyReminderStyle and buildPendingIntents. A background thread then runs scheduleNext, which
 * computes and stores the next time and re-arms the alarm. The methods pass work through instance
 * fields (mContext, db, alarm, alarmId, the text and intent fields), so onReceive must set these
 * before the others run.
 */
package com.syrarex.lifestyle.reminder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import text.HtmlTextHelper;

import com.syrarex.lifestyle.Model.Alarm;
import com.syrarex.lifestyle.Model.GoalWater;
import com.syrarex.lifestyle.Model.MyDate;
import com.syrarex.lifestyle.Model.NotifString;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.AddRapidWaterActivity;
import com.syrarex.lifestyle.activity.HelloActivity;
import com.syrarex.lifestyle.activity.MainActivity;
import com.syrarex.lifestyle.activity.ProgressGalleryActivity;
import com.syrarex.lifestyle.activity.ReminderDailyActivity;
import com.syrarex.lifestyle.activity.ReminderIntervalActivity;
import com.syrarex.lifestyle.activity.ReminderMealActivity;

import app.session.AppConstants;
import app.session.PreferenceStore;

import app.database.LifestyleDatabase;


import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Action for the broadcasts this receiver books in setAlarmClock; onReceive only treats an
     * intent as a fired reminder when its action equals this string and it carries a data URI.
     */
    private static final String ALARM = "com.syrarex.lifestyle.alarms";
    /**
     * The alarm being handled: loaded in onReceive for a fired reminder and read by
     * showNotification and scheduleNext, or overwritten on each pass of the loop in rescheduleAll.
     */
    private Alarm alarm;
    private PendingIntent contentIntent;
    private int[] weekCounts;
    /**
     * Id taken from the last segment of the fired intent's URI; showNotification derives the
     * reminder type from its leading digits.
     */
    private long alarmId = 0;
    /**
     * Used both for the NotificationCompat builder and for the NotificationChannel created in
     * showNotification, so the two must stay equal or the notification would target a channel that
     * is never created.
     */
    private String channelId = "channel_0125";
    private CharSequence channelName;
    private NotificationManager notificationManager;
    private NotificationChannel channel;
    private int color, bitmapWidth, bitmapHeight;
    private Notification notification;
    private String channelDescription;
    private PendingIntent button1Intent, button0Intent;
    private String button1Text, button0Text, text, title;
    private int icon;
    private Bitmap largeIcon;
    private GoalWater goalWater;
    private LifestyleDatabase db;
    private List<Alarm>alarms;
    private NotifString notifString;
    /**
     * Context of the current broadcast, set at the top of onReceive; every resource lookup and
     * intent in the notification path depends on it.
     */
    private Context mContext;

    public AlarmReceiver() {
        weekCounts = new int[7];
        alarms = new ArrayList<>();
    }

    /**
     * Renders any drawable into a fixed 256 by 256 ARGB bitmap for the notification's large icon,
     * stretching it to those bounds whatever its own size.
     */
    public Bitmap toBitmap(Drawable d) {
        bitmapWidth = 256;
        bitmapHeight = 256;
        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, bitmapWidth, bitmapHeight);
        d.draw(canvas);
        return bitmap;
    }

    /**
     * Fills the shared title, text, button, colour and icon fields for one reminder type, 1 to 10.
     * It needs mContext and db set first. The title and text come from a random quote stored for
     * the type when one exists, else from string resources. Ids outside 1 to 10 only get the
     * common fields set at the top, so the rest keep whatever values they already held.
     */
    public void applyReminderStyle(int reminderId){
        button0Text = mContext.getString(R.string.notif_btn0);
        icon = R.drawable.pf_notif;
        channelName = mContext.getString(R.string.channel_name0);
        channelDescription = mContext.getString(R.string.channel_desc);

        // May return null, which is why every branch below falls back to fixed strings.
        notifString = db.getRandomQuote(reminderId);

        // Runs before the branches so that button0Intent and button1Intent are ready when
        // showNotification builds its actions.
        buildPendingIntents(reminderId);
        if(reminderId == 1){
            if(notifString != null){
                title = HtmlTextHelper.format(notifString.getNotifTitle());
                text = HtmlTextHelper.format(notifString.getNotifTxt());
            } else {
                title = mContext.getString(R.string.remdr_title1);
                text = mContext.getString(R.string.meal_reminder_title);
            }

            button1Text = mContext.getString(R.string.notif_btn1);
            color = mContext.getResources().getColor(R.color.papaya);
            largeIcon = toBitmap(mContext.getResources().getDrawable(R.drawable.remdr_1, null));
        } else if(reminderId == 2){
            if(notifString != null){
                title = HtmlTextHelper.format(notifString.getNotifTitle());
                text = HtmlTextHelper.format(notifString.getNotifTxt());
            } else {
                title = mContext.getString(R.string.remdr_title2);
                text = mContext.getString(R.string.water_reminder_title);
            }

            goalWater = db.getGoalWater();
            // The water button's label depends on the user's container setting: one string when
            // getContainer() is 1, another for any other value.
            if (goalWater.getContainer() == 1) {
                button1Text = mContext.getString(R.string.notif_btn2);
            } else {
                button1Text = mContext.getString(R.string.notif_btn22);
            }
            color = mContext.getResources().getColor(R.color.blue2);
            largeIcon = toBitmap(mContext.getResources().getDrawable(R.drawable.remdr_2, null));
        } else if(reminderId == 3){
            if(notifString != null){
                title = HtmlTextHelper.format(notifString.getNotifTitle());
                text = HtmlTextHelper.format(notifString.getNotifTxt());
            } else {
                title = mContext.getString(R.string.remdr_title3);
                text = mContext.getString(R.string.exercise_reminder_title);
            }
            button1Text = mContext.getString(R.string.notif_btn3);
            color = mContext.getResources().getColor(R.color.orange);
            largeIcon = toBitmap(mContext.getResources().getDrawable(R.drawable.remdr_3, null));
        } else if(reminderId == 4){
            if(notifString != null){
                title = HtmlTextHelper.format(notifString.getNotifTitle());
                text = HtmlTextHelper.format(notifString.getNotifTxt());
            } else {
                title = mContext.getString(R.string.remdr_title4);
                text = mContext.getString(R.string.weight_reminder_title);
            }
            button1Text = mContext.getString(R.string.notif_btn4);
            color = mContext.getResources().getColor(R.color.chart_green);
            largeIcon = toBitmap(mContext.getResources().getDrawable(R.drawable.remdr_4, null));
        } else if(reminderId == 5){
            if(notifString != null){
                title = HtmlTextHelper.format(notifString.getNotifTitle());
                text = HtmlTextHelper.format(notifString.getNotifTxt());
            } else {
                title = mContext.getString(R.string.remdr_title5);
                text = mContext.getString(R.string.body_reminder_title);
            }
            button1Text = mContext.getString(R.string.notif_btn5);
            color = mContext.getResources().getColor(R.color.chart_green);
            largeIcon = toBitmap(mContext.getResources().getDrawable(R.drawable.remdr_5, null));
        } else if(reminderId == 6){
            if(notifString != null){
                title = HtmlTextHelper.format(notifString.getNotifTitle());
                text = HtmlTextHelper.format(notifString.getNotifTxt());
            } else {
                title = mContext.getString(R.string.remdr_title6);
                text = mContext.getString(R.string.pressure_reminder_title);
            }
            button1Text = mContext.getString(R.string.notif_btn6);
            color = mContext.getResources().getColor(R.color.red);
            largeIcon = toBitmap(mContext.getResources().getDrawable(R.drawable.remdr_6, null));
        } else if(reminderId == 7){
            if(notifString != null){
                title = HtmlTextHelper.format(notifString.getNotifTitle());
                text = HtmlTextHelper.format(notifString.getNotifTxt());
            } else {
                title = mContext.getString(R.string.remdr_title7);
                text = mContext.getString(R.string.sugar_reminder_title);
            }
            button1Text = mContext.getString(R.string.notif_btn7);
            color = mContext.getResources().getColor(R.color.red);
            largeIcon = toBitmap(mContext.getResources().getDrawable(R.drawable.remdr_7, null));
        } else if(reminderId == 8){
            if(notifString != null){
                title = HtmlTextHelper.format(notifString.getNotifTitle());
                text = HtmlTextHelper.format(notifString.getNotifTxt());
            } else {
                title = mContext.getString(R.string.remdr_title8);
                text = mContext.getString(R.string.air_reminder_title);
            }
            button1Text = mContext.getString(R.string.notif_btn8);
            color = mContext.getResources().getColor(R.color.purple_100);
            largeIcon = toBitmap(mContext.getResources().getDrawable(R.drawable.remdr_8, null));
        } else if(reminderId == 9){
            if(notifString != null){
                title = HtmlTextHelper.format(notifString.getNotifTitle());
                text = HtmlTextHelper.format(notifString.getNotifTxt());
            } else {
                title = mContext.getString(R.string.remdr_title9);
                text = mContext.getString(R.string.walk_reminder_title);
            }
            button1Text = mContext.getString(R.string.notif_btn9);
            color = mContext.getResources().getColor(R.color.teal_200);
            largeIcon = toBitmap(mContext.getResources().getDrawable(R.drawable.remdr_9, null));
        } else if(reminderId == 10){
            if(notifString != null){
                title = HtmlTextHelper.format(notifString.getNotifTitle());
                text = HtmlTextHelper.format(notifString.getNotifTxt());
            } else {
                title = mContext.getString(R.string.remdr_title10);
                text = mContext.getString(R.string.progress_reminder_title);
            }
            button1Text = mContext.getString(R.string.notif_btn10);
            color = mContext.getResources().getColor(R.color.pink);
            largeIcon = toBitmap(mContext.getResources().getDrawable(R.drawable.remdr_10, null));
        }
    }

    /**
     * Chooses the two screens the notification's action buttons open for a reminder type and wraps
     * each one, with its parent stack, in an immutable PendingIntent. intent1 mostly opens that
     * type's reminder settings screen with enterType 1. intent2 is the quick action, which is
     * MainActivity for most types.
     */
    public void buildPendingIntents(int reminderId){
        Intent intent1, intent2;
        // An empty token id sends both buttons to HelloActivity whatever the reminder type.
        if(PreferenceStore.peekInstance().getTokenId().equals("")){
            intent1 = new Intent(mContext, HelloActivity.class);
            intent2 = new Intent(mContext, HelloActivity.class);
        } else {
            Intent intent0 = new Intent(mContext, MainActivity.class);
            if(reminderId == 1){
                intent1 = new Intent(mContext, ReminderMealActivity.class);
                intent1.putExtra("enterType", 1);
                intent2 = new Intent(mContext, MainActivity.class);
            } else if(reminderId == 2){
                intent1 = new Intent(mContext, ReminderIntervalActivity.class);
                intent1.putExtra("reminderId", reminderId);
                intent1.putExtra("enterType", 1);

                intent2 = new Intent(mContext, AddRapidWaterActivity.class);
                // For water reminders the quick-add screen starts in a new task and clears any
                // existing one, because NEW_TASK combined with CLEAR_TASK clears that task before
                // the activity starts.
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if(reminderId == 3){
                intent1 = new Intent(mContext, ReminderDailyActivity.class);
                intent1.putExtra("reminderId", reminderId);
                intent1.putExtra("enterType", 1);
                intent2 = new Intent(mContext, MainActivity.class);
            } else if(reminderId == 4){
                intent1 = new Intent(mContext, ReminderDailyActivity.class);
                intent1.putExtra("reminderId", reminderId);
                intent1.putExtra("enterType", 1);
                intent2 = new Intent(mContext, MainActivity.class);
            } else if(reminderId == 5){
                intent1 = new Intent(mContext, ReminderDailyActivity.class);
                intent1.putExtra("reminderId", reminderId);
                intent1.putExtra("enterType", 1);
                intent2 = new Intent(mContext, MainActivity.class);
            } else if(reminderId == 6){
                intent1 = new Intent(mContext, ReminderIntervalActivity.class);
                intent1.putExtra("reminderId", reminderId);
                intent1.putExtra("enterType", 1);
                intent2 = new Intent(mContext, MainActivity.class);
            } else if(reminderId == 7){
                intent1 = new Intent(mContext, ReminderIntervalActivity.class);
                intent1.putExtra("reminderId", reminderId);
                intent1.putExtra("enterType", 1);
                intent2 = new Intent(mContext, MainActivity.class);
            } else if(reminderId == 8){
                intent1 = new Intent(mContext, ReminderDailyActivity.class);
                intent1.putExtra("reminderId", reminderId);
                intent1.putExtra("enterType", 1);
                intent2 = new Intent(mContext, MainActivity.class);
            } else if(reminderId == 9){
                intent1 = new Intent(mContext, ReminderDailyActivity.class);
                intent1.putExtra("reminderId", reminderId);
                intent1.putExtra("enterType", 1);
                intent2 = new Intent(mContext, MainActivity.class);
            } else if(reminderId == 10){
                intent1 = new Intent(mContext, ReminderDailyActivity.class);
                intent1.putExtra("reminderId", reminderId);
                intent1.putExtra("enterType", 1);
                // Reminder type 10 is the only one whose quick action opens the progress gallery,
                // passing enterType 1 to it as well.
                intent2 = new Intent(mContext, ProgressGalleryActivity.class);
                intent2.putExtra("enterType", 1);

            } else {
                // Any reminder type outside 1 to 10 opens MainActivity from both buttons.
                intent1 = new Intent(mContext, MainActivity.class);
                intent2 = new Intent(mContext, MainActivity.class);
            }
        }



        // Button 1 opens intent2 and button 0 opens intent1. FLAG_UPDATE_CURRENT: pending intents
        // match without their extras, so an older one for the same screen (say reminderId 3) must
        // take this reminder's extras instead of being reused as it was.
        button1Intent = TaskStackBuilder.create(mContext).addNextIntentWithParentStack(intent2)
                .getPendingIntent(1, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Request codes 1 and 2 differ from each other and from the content intent's 0, so the
        // three pending intents stay distinct and do not overwrite one another.
        button0Intent = TaskStackBuilder.create(mContext).addNextIntentWithParentStack(intent1)
                .getPendingIntent(2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

    }

    /**
     * Builds and posts the reminder notification for the current alarm, doing nothing when alarm
     * is null. The reminder type is derived from alarmId, then styling and button intents are
     * applied, and the channel is created with the sound, light and vibration settings from
     * PreferenceStore.
     */
    public void showNotification() {
        if(alarm != null) {
            // the reminder type is encoded in the leading digits of the alarm id
            String txtId = "" + alarmId;
            // Splitting on the empty string yields one string per digit, so the array length
            // equals the number of digits.
            String[] rIds = txtId.split("");
            int reminderId;
            if(rIds.length > 2){
                // Ids with more than two digits take their first two digits as the type; shorter
                // ids take only the first digit. For example, alarmId 1003 gives type 10, and
                // alarmId 31 gives type 3.
                reminderId = Integer.parseInt(rIds[0] + rIds[1]);
            } else {
                reminderId = Integer.parseInt(rIds[0]);
            }
            applyReminderStyle(reminderId);
            Intent intent = new Intent(mContext, MainActivity.class);
            // Tapping the notification body opens MainActivity with its parent stack, using
            // request code 0.
            contentIntent = TaskStackBuilder.create(mContext).addNextIntentWithParentStack(intent)
                    .getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            Uri notifSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,channelId)
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(icon)
                    .setAutoCancel(true)
                    .setLights(0x00f57c00,1000,2000)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(contentIntent)
                    .addAction(0, button1Text, button1Intent)
                    .addAction(0, button0Text, button0Intent)
                    .setColor(color);
            // The pattern means no delay, 1000 ms on, 500 ms off, then 1000 ms on; it is applied
            // only when the vibrate preference is on.
            if(PreferenceStore.peekInstance().getNotifVibrate()){
                builder.setVibrate(new long[]{0L, 1000L, 500L, 1000L});
            }

            notification = builder.build();

            // The channel is rebuilt on every notification with the current sound and vibration
            // preferences and registered under the same channelId.
            channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            AudioAttributes att = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            if(PreferenceStore.peekInstance().getNotifSound()){
                channel.setSound(notifSound, att);
            } else {
                channel.setSound(null, null);
            }
            channel.setDescription(channelDescription);
            channel.enableLights(true);
            channel.setLightColor(0x00f57c00);
            if (PreferenceStore.peekInstance().getNotifVibrate()) {
                channel.setVibrationPattern(new long[]{0L, 1000L, 500L, 1000L});
                channel.enableVibration(true);
            }
            notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

            if (notificationManager != null) {
                // A fixed notification id means each new reminder replaces the one still on screen
                // instead of stacking beside it.
                notificationManager.notify(42, notification);
            }
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Stored first because applyReminderStyle, buildPendingIntents and showNotification all
        // read mContext rather than taking a parameter.
        mContext = context;
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // After a reboot the alarm clocks must be registered again, using the times last saved for
        // each alarm.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            alarms = new ArrayList<>();
            db = openDatabase(context);
            alarms = db.getAllAlarms();
            if(!alarms.isEmpty()){
                rescheduleAll(context);
            }
        } else if(action.equals(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED)){
            // Handled the same way as boot, so alarms that setAlarmClock could not register while
            // exact alarms were denied get booked once the permission is granted.
            alarms = new ArrayList<>();
            db = openDatabase(context);
            alarms = db.getAllAlarms();
            if(!alarms.isEmpty()){
                rescheduleAll(context);
            }
        } else if (action.equals(ALARM) && intent.getData() != null) {
            // Reads the numeric last path segment that setAlarmClock appended to
            // AppConstants.reminderUri.
            alarmId = ContentUris.parseId(intent.getData());
            db = openDatabase(context);
            alarm = db.getAlarm(alarmId);
            if (alarm != null) {
                showNotification();
                // scheduleNext may touch the database several times and may recurse, so it runs
                // off the receiver's thread after the notification has been posted.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        scheduleNext(context);
                    }
                }).start();
            }

        }
    }

    /**
     * The database connection is shared and opened once per process (AppController opens it at
     * start); opening again is a no-op then, and covers a receiver started before it.
     */
    private static LifestyleDatabase openDatabase(Context context) {
        LifestyleDatabase database = new LifestyleDatabase(context);
        database.openDatabase();
        return database;
    }

    /**
     * Computes the alarm's next trigger time from its reminder type (getReminderId) and its
     * recurrence kind (getType), stores it on the alarm and books it. Types 3, 4, 5, 8, 9 and 10
     * use fixed daily, weekly or monthly steps. Types 2, 6 and 7 can instead repeat within a daily
     * window of hours.
     */
    public void scheduleNext(Context context) {
        Calendar cal = new GregorianCalendar();
        long next = 0;
        Calendar oh = new GregorianCalendar();
        Calendar oh_cal;
        int type = alarm.getReminderId();
        int interval_rec = alarm.getType();
        // Type 1: recurrence kind 8 advances by seven days; any other kind advances by one day.
        if(type == 1){
            if(interval_rec == 8){
                next = alarm.getTime() + TimeUnit.DAYS.toMillis(7);
            } else {
                next = alarm.getTime() + TimeUnit.DAYS.toMillis(1);
            }
        } else if (type == 3 || type == 4 || type == 5 || type == 8 || type == 9 || type == 10) {
            // The daily screen's reminders (3, 4, 5, 8, 9, 10); 6 and 7 are saved by the interval
            // screen and take the type 2 rules below.
            if(interval_rec == 9) {
                // monthly recurrence, skipping months too short for the day
                cal.setTimeInMillis(alarm.getTime());
                // Adds one month at a time from the last trigger until the month is long enough
                // for getDayId. For example, a day of 31 fired on 31 January steps to February
                // (clamped to the 28th or 29th), which is too short, and then to March, giving 31
                // March.
                do{
                    cal.add(Calendar.MONTH, 1);
                    int nb_days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                    if (alarm.getDayId() <= nb_days) {
                        break;
                    }
                } while (true);
                // Year and month are read back from the calendar that the loop positioned, and the
                // day is set to getDayId, which the loop proved fits.
                MyDate mDate = getDateOf(cal, alarm.getDayId());
                cal.set(Calendar.YEAR, mDate.getYear());
                cal.set(Calendar.MONTH, mDate.getMonth() - 1);
                cal.set(Calendar.DAY_OF_MONTH, alarm.getDayId());
                cal.set(Calendar.HOUR_OF_DAY, alarm.getHour());
                cal.set(Calendar.MINUTE, alarm.getMinute());
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                next =  cal.getTimeInMillis();
            } else if(interval_rec == 8){
                next = alarm.getTime() + TimeUnit.DAYS.toMillis(1);
            } else {
                next = alarm.getTime() + TimeUnit.DAYS.toMillis(7);
            }
        } else if (type == 2 || type == 6 || type == 7) {

            long delta_walk = 0;
            long alarm_time;
            long end;
            // Kinds 1 and 2 repeat within a window from getHourStart:getMinStart to
            // getHourEnd:getMinEnd. Start and end are built on today's date, and the stored alarm
            // time is compared with them.
            if(interval_rec == 1 || interval_rec == 2){
                // repeats between the start and end hours of the day
                cal.set(Calendar.HOUR_OF_DAY, alarm.getHourStart());
                cal.set(Calendar.MINUTE, alarm.getMinStart());
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                oh.set(Calendar.HOUR_OF_DAY, alarm.getHourEnd());
                oh.set(Calendar.MINUTE, alarm.getMinEnd());
                oh.set(Calendar.SECOND, 0);
                oh.set(Calendar.MILLISECOND, 0);
                oh_cal = new GregorianCalendar();
                oh_cal.setTimeInMillis(alarm.getTime());
                alarm_time = oh_cal.getTimeInMillis();
                long start = cal.getTimeInMillis();
                end = oh.getTimeInMillis();
                // When the alarm is not past today's end but start is after end, as in a 22:00 to
                // 06:00 window, the start moves to yesterday. An alarm past today's end moves the
                // end to tomorrow instead.
                if(alarm_time <= end){
                    if(start > end){
                        start -= TimeUnit.DAYS.toMillis(1);
                    }
                } else {
                    end += TimeUnit.DAYS.toMillis(1);
                }
                // Kind 1 steps by getRepeat minutes. Kind 2 spreads getRepeat firings over the
                // window: 08:00 to 20:00 with getRepeat 5 gives 12 h / 4 = 3 h, which yields
                // 08:00, 11:00, 14:00, 17:00 and 20:00.
                if(interval_rec == 1){
                    // fixed step in minutes
                    delta_walk = TimeUnit.MINUTES.toMillis(alarm.getRepeat());
                } else if(alarm.getRepeat() == 1){
                    // With a single repeat the step is half the window plus one second, for
                    // example 6 h 1 s for a 08:00 to 20:00 window.
                    delta_walk = (end - start) / 2 + TimeUnit.SECONDS.toMillis(1);
                } else {
                    // spread the repeats evenly over the period
                    delta_walk = (end - start) / (alarm.getRepeat() - 1);
                }
                // Walks from start in steps of delta_walk to the first point after the alarm time.
                // A step that lands exactly on end is still used, and passing end moves to
                // tomorrow's start. For example, 08:00 to 20:00 every 90 minutes, fired at 09:30,
                // gives 11:00.
                if(alarm_time >= start){
                    if(alarm_time < end){
                        long walk = start;
                        while(true){
                            walk += delta_walk;
                            if(walk > end){
                                next = TimeUnit.DAYS.toMillis(1) + start;
                                break;
                            } else if(alarm_time < walk) {
                                next = walk;
                                break;
                            }
                        }
                    } else {
                        next = TimeUnit.DAYS.toMillis(1) + start;
                    }
                } else {
                    // An alarm time before the window's start schedules the start itself.
                    next = start;
                }

            } else {
                // Outside the window kinds, 3 adds a day, 4 adds a week and 5 goes to getDayId of
                // a later month.
                if(interval_rec == 3){
                    // daily recurrence
                    next = alarm.getTime() + TimeUnit.DAYS.toMillis(1);
                } else if(interval_rec == 4) {
                    // weekly recurrence
                    next = alarm.getTime() + TimeUnit.DAYS.toMillis(7);
                }  else if(interval_rec == 5){
                    // monthly recurrence
                    oh_cal = new GregorianCalendar();
                    // These fields are overwritten before the calendar is recomputed, because the
                    // loop sets the day to 1 before its first add.
                    oh_cal.set(Calendar.DAY_OF_MONTH, alarm.getDayId());
                    oh_cal.set(Calendar.HOUR_OF_DAY, alarm.getHour());
                    oh_cal.set(Calendar.MINUTE, alarm.getMinute());
                    oh_cal.set(Calendar.SECOND, 0);
                    oh_cal.set(Calendar.MILLISECOND, 0);
                    int nb_d;
                    // Setting the day to 1 before each add keeps a 31st from being clamped. The
                    // loop always moves at least one month ahead: from 10 May with getDayId 31 it
                    // rejects June (30 days) and lands on 31 July.
                    do{
                        oh_cal.set(Calendar.DAY_OF_MONTH, 1);
                        oh_cal.add(Calendar.MONTH, 1);
                        nb_d = oh_cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                    } while (alarm.getDayId() > nb_d);

                    oh_cal.set(Calendar.DAY_OF_MONTH, alarm.getDayId());
                    oh_cal.set(Calendar.HOUR_OF_DAY, alarm.getHour());
                    oh_cal.set(Calendar.MINUTE, alarm.getMinute());
                    oh_cal.set(Calendar.SECOND, 0);
                    oh_cal.set(Calendar.MILLISECOND, 0);
                    next =  oh_cal.getTimeInMillis();

                }
            }

        }
        // The new time is saved on the alarm before the past check, so the recursive call steps on
        // from it. A daily alarm that is three days behind advances one day per call until it lies
        // in the future.
        alarm.setTime(next);
        if (next < Calendar.getInstance().getTimeInMillis()) {
            scheduleNext(context);
        } else {
            scheduleAlarm(context, next);
        }
    }

    /**
     * The month is one-based (Calendar.MONTH + 1), as scheduleNext reads it back with - 1.
     */
    public MyDate getDateOf(Calendar calendar, int day){
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH) + 1;
        MyDate mDate = new MyDate(y, m, day);
        return mDate;

    }


    /**
     * Saves the alarm's new time to the database, then books the alarm clock under a URI ending in
     * the alarm id, which onReceive parses back with ContentUris.parseId.
     */
    public void scheduleAlarm(Context context, long alarmTime) {

        db.updateAlarmTime(alarm);
        String txtId = "" + alarm.getAlarmId();
        setAlarmClock(context, alarmTime, ContentUris.withAppendedId(AppConstants.reminderUri, Long.parseLong(txtId)));


    }

    /**
     * Books every loaded alarm at its stored time as it is, without advancing it; the shared alarm
     * field ends up holding the last alarm in the list.
     */
    public void rescheduleAll(Context context){
        for(int i = 0; i < alarms.size(); i++){
            alarm = alarms.get(i);
            String txtId = "" + alarm.getAlarmId();

            setAlarmClock(context, alarm.getTime(), ContentUris.withAppendedId(AppConstants.reminderUri, Long.parseLong(txtId)));
        }
    }

    /**
     * Registers an exact alarm clock whose broadcast comes back to this receiver with the ALARM
     * action and the given URI. The same pending intent also serves as the alarm clock's show
     * intent.
     */
    public void setAlarmClock(Context context, long alarmTime, Uri uri) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.setData(uri);
        alarmIntent.setAction(AlarmReceiver.ALARM);
        int SDK_INT = Build.VERSION.SDK_INT;
        // Every alarm uses request code 0, but the data URI makes the intents distinct by
        // Intent.filterEquals, so each alarm id has its own pending intent and booking the same id
        // again replaces its earlier alarm.
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);

        if (SDK_INT >= Build.VERSION_CODES.S) {

            // From Android 12 (API 31) exact alarms need the user's permission, which is checked
            // each time before booking.
            if (alarmManager.canScheduleExactAlarms()) {
                AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(alarmTime, alarmPendingIntent);
                alarmManager.setAlarmClock(info, alarmPendingIntent);
            } else {

                // Without the permission no alarm is registered; the settings screen is opened
                // instead. The time saved earlier by scheduleAlarm is later booked by the
                // permission-changed branch in onReceive.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                // started from a receiver context, so a new task is required
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            // Below Android 12 no permission check is needed and the alarm clock is set directly.
            AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(alarmTime, alarmPendingIntent);
            alarmManager.setAlarmClock(info, alarmPendingIntent);
        }
    }
}
