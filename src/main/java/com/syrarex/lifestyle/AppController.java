/*
 * Application subclass that the platform builds before any screen. Its onCreate starts the outside
 * libraries, fills shared static settings in AppConstants and the preference store, opens the
 * local database and then re-arms the reminder alarms. The alarm path runs restoreAlarms, which
 * either reschedules what the database holds or, on a first run, builds two default alarms and
 * their reminder rows before scheduling them. scheduleAlarm hands each alarm to AlarmManager as an
 * alarm clock. A lazily built Volley queue, reached through the static instance, serves network
 * requests for the whole app. Many fields are static and are reset in onCreate, so the order of
 * the steps there matters.
 */
package com.syrarex.lifestyle;


import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import android.util.Log;

import androidx.multidex.MultiDex;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;
import com.syrarex.lifestyle.Model.Alarm;
import com.syrarex.lifestyle.Model.ReminderItem;
import com.syrarex.lifestyle.reminder.AlarmReceiver;

import app.session.AppConstants;
import app.session.PreferenceStore;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.io.File;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.database.LifestyleDatabase;

public class AppController extends Application {

    /**
     * Set once in onCreate from the private "intro_data" preferences; getIntroPreferences returns
     * null before that.
     */
    private static SharedPreferences introPreferences;
    /**
     * Reset to null on every onCreate, together with appHelper.
     */
    public static BillingClient billingClient = null;
    /**
     * Application context, set in onCreate; initStoragePaths and scheduleAlarm read it, so they
     * must not run before onCreate has set it.
     */
    private Context appContext = null;
    /**
     * Set to this in onCreate; getInstance returns null before that.
     */
    private static AppController instance;
    /**
     * Built lazily by getRequestQueue; cancelPendingRequests does nothing while it is still null.
     */
    private RequestQueue requestQueue;
    public static PurchasesUpdatedListener appHelper = null;
    public static int appState = 1;
    public static String storeSource = "";
    /**
     * Opened in onCreate before restoreAlarms runs; every alarm and reminder read or write here
     * goes through it.
     */
    private LifestyleDatabase reminderDatabase;
    /**
     * Filled by restoreAlarms from the database or by createDefaultAlarms; scheduleAllAlarms loops
     * over it, so it must be set first.
     */
    private List<Alarm> alarms;
    private Alarm currentAlarm;
    private ReminderItem currentReminder;

    /**
     * Serves as both the log tag and the Volley request tag; cancelPendingRequests cancels by this
     * tag.
     */
    public static final String TAG = "AppController";

    public AppController() {

    }

    /**
     * Re-arms the stored alarms, or seeds the defaults when the table is empty and the
     * first-reminder flag is still set. Once createDefaultAlarms clears that flag, an empty table
     * stays empty on later starts.
     */
    private void restoreAlarms() {

        alarms = reminderDatabase.getAllAlarms();

        if (!alarms.isEmpty()) {

            scheduleAllAlarms();
        } else {

            // first start: create the default reminders once
            if (PreferenceStore.peekInstance().getFirstReminder()) {

                createDefaultAlarms();
            }
        }
    }

    /**
     * Static fields live as long as the process, so the cached account data is cleared here; the
     * two lists become empty rather than null.
     */
    private void resetStaticData() {

        AppConstants.accountInfo = null;
        AppConstants.specialOffer = null;
        AppConstants.accountItems = new ArrayList<>();
        AppConstants.accountBenefits = new ArrayList<>();
    }

    public static synchronized AppController getInstance() {

        return instance;
    }

    public static SharedPreferences getIntroPreferences() {

        return introPreferences;
    }

    private void initStoragePaths() {

        // From API 30 on, the images path points into the shared Pictures folder and the progress
        // path into the app's own external files folder; below 30 both sit under the external
        // storage root. AppConstants.authToken and AppConstants.userId hold these two paths.
        if (android.os.Build.VERSION.SDK_INT >= 30) {

            AppConstants.authToken = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Wellnest/images";
            // Null while no external storage is mounted; the app's private files folder is used
            // then, so the path is never null.
            File progressDir = appContext.getExternalFilesDir("/progressImage");
            if (progressDir == null) {
                progressDir = new File(appContext.getFilesDir(), "progressImage");
            }
            AppConstants.userId = progressDir.getAbsolutePath();
        } else {

            AppConstants.authToken = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Wellnest/images";
            AppConstants.userId = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Wellnest/progressImage";
        }
        // The progress folder is made at start (the downloads and photos go there). The public
        // images folder may need a storage permission first: its writers make it when they save.
        File progressFolder = new File(AppConstants.userId);
        // isDirectory is checked first because mkdirs returns false when the folder already
        // exists. A failure is only logged, so the code that writes there must cope with a missing
        // folder.
        if (!progressFolder.isDirectory() && !progressFolder.mkdirs()) {
            Log.w(TAG, "cannot create " + progressFolder);
        }
    }

    /**
     * Runs one library start-up step. A library that fails to start (no configuration, no service
     * on this device) is logged and skipped, so the app's own start goes on.
     */
    private static void startLibrary(String name, Runnable step) {

        try {

            step.run();
        } catch (RuntimeException | LinkageError e) {

            // Only RuntimeException and LinkageError are caught; any other Error, such as
            // OutOfMemoryError, still ends the start-up.
            Log.w(TAG, name + " did not start", e);
        }
    }

    public <T> void addToRequestQueue(Request<T> req) {

        // Every request gets the shared tag so cancelPendingRequests can drop it, and it is marked
        // not to be cached.
        req.setTag(TAG);
        req.setShouldCache(false);
        getRequestQueue().add(req);
    }

    @Override
    protected void attachBaseContext(Context base) {

        super.attachBaseContext(base);
        // MultiDex.install has to run right after super.attachBaseContext and before any class
        // from a secondary dex is loaded.
        MultiDex.install(this);
    }

    public void cancelPendingRequests() {

        if (requestQueue != null) {

            requestQueue.cancelAll(TAG);
        }
    }

    /**
     * Passes two reminder rows to updateReminder, with ids 1 and 2 to match the reminderId of the
     * two default alarms. Each text is a string resource, a space and formatTime, so the first
     * ends in "10:05" and the second in "17:05".
     */
    public void createDefaultReminders() {

        String reminderText = "";
        int reminderHour = 0;
        int reminderMin = 0;

        reminderText = getString(R.string.one_meal) + " ";
        reminderHour = 10;
        reminderMin = 5;
        reminderText += formatTime(reminderHour, reminderMin);
        currentReminder = new ReminderItem(1, "", reminderText, true);
        reminderDatabase.updateReminder(currentReminder);


        reminderText = getString(R.string.daily_remind) + " ";
        reminderHour = 17;
        reminderMin = 5;
        reminderText += formatTime(reminderHour, reminderMin);
        currentReminder = new ReminderItem(2, "", reminderText, true);
        reminderDatabase.updateReminder(currentReminder);
    }

    public void saveTodayDate() {

        Calendar c_cal = Calendar.getInstance();
        Date todayDate = Calendar.getInstance().getTime();
        c_cal.setTime(todayDate);
        // Calendar months count from 0, hence the +1. Locale.US padding keeps ASCII digits, so
        // month index 2 and day 5 give "-03-05" and the stored day has the form year-MM-dd.
        String activeDay = c_cal.get(Calendar.YEAR) + "-" + String.format(Locale.US, "%02d", c_cal.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", c_cal.get(Calendar.DAY_OF_MONTH));
        PreferenceStore.peekInstance().setActiveDay(activeDay);
    }

    public RequestQueue getRequestQueue() {

        if (requestQueue == null) {

            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public void scheduleAllAlarms() {

        for (int i = 0; i < alarms.size(); i++) {

            currentAlarm = alarms.get(i);
            // The URI is reminderUri with the alarmId appended, so alarmId 11 gives ".../11". The
            // receiver intent carries that URI, and that is what keeps each alarm's PendingIntent
            // apart from the others.
            Uri reminderUri = ContentUris.withAppendedId(AppConstants.reminderUri, Long.parseLong("" + currentAlarm.getAlarmId()));
            scheduleAlarm(currentAlarm.getTime(), reminderUri);
        }
    }

    /**
     * Builds the 10:05 and 17:05 default alarms and saves them. It then writes the matching
     * reminders, clears the first-reminder flag so this runs only once, and schedules both alarms.
     */
    public void createDefaultAlarms() {

        alarms = new ArrayList<Alarm>();

        Calendar now = new GregorianCalendar();
        Calendar onetime = new GregorianCalendar();

        long currentTime = now.getTimeInMillis();

        onetime.set(Calendar.HOUR_OF_DAY, 10);
        onetime.set(Calendar.MINUTE, 5);
        onetime.set(Calendar.SECOND, 0);
        onetime.set(Calendar.MILLISECOND, 0);
        long onetimeTime = onetime.getTimeInMillis();

        // A time already reached today moves to tomorrow. At 11:00 the 10:05 slot becomes 10:05 on
        // the next day; at 9:00 it stays today.
        if (currentTime >= onetimeTime) {

            onetimeTime += TimeUnit.DAYS.toMillis(1);
        }

        // In constructor order: reminderId 1, type 1, 10:05, dayId and repeat 0, start and end
        // times 0, alarmId 11 and the trigger time in milliseconds.
        Alarm newAlarm = new Alarm(1, 1, 10, 5, 0, 0, 0, 0, 0, 0, 11, onetimeTime);
        alarms.add(newAlarm);

        Calendar daily = new GregorianCalendar();
        daily.set(Calendar.HOUR_OF_DAY, 17);
        daily.set(Calendar.MINUTE, 5);
        daily.set(Calendar.SECOND, 0);
        daily.set(Calendar.MILLISECOND, 0);
        long dailyTime = daily.getTimeInMillis();

        if (currentTime >= dailyTime) {

            dailyTime += TimeUnit.DAYS.toMillis(1);
        }

        // Same layout: reminderId 2, type 3, 17:05 and alarmId 23.
        newAlarm = new Alarm(2, 3, 17, 5, 0, 0, 0, 0, 0, 0, 23, dailyTime);
        alarms.add(newAlarm);

        reminderDatabase.saveAlarms(alarms);
        createDefaultReminders();
        PreferenceStore.peekInstance().setFirstReminder(false);

        scheduleAllAlarms();
    }

    /**
     * Sets one alarm-clock alarm that fires AlarmReceiver at the given epoch milliseconds. Every
     * PendingIntent here uses request code 0, so alarms are told apart only by the data URI, and a
     * second call with the same URI replaces the earlier alarm.
     */
    public void scheduleAlarm(long time, Uri alarmUri) {

        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent alertIntent = new Intent(appContext, AlarmReceiver.class);
        alertIntent.setData(alarmUri);
        alertIntent.setAction("com.syrarex.lifestyle.alarms");
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;

        // PendingIntents must state their mutability when the app targets API 31 or later.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(appContext, 0, alertIntent, PendingIntent.FLAG_IMMUTABLE);

        if (currentApiVersion >= Build.VERSION_CODES.S) {

            // exact alarms need the user's permission from Android 12 on
            if (alarmManager.canScheduleExactAlarms()) {

                // Without the permission this branch is skipped, so the alarm is not set and
                // nothing is logged.
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(time, alarmIntent), alarmIntent);
            }
        } else {

            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(time, alarmIntent), alarmIntent);
        }
    }

    /**
     * Pads the hour and the minute to two digits each: (9, 5) gives "09:05" and (17, 30) gives
     * "17:30".
     */
    public String formatTime(int hour, int minute) {

        String time;

        if (hour < 10) {

            time = "0" + hour;
        } else {

            time = hour + "";
        }

        if (minute < 10) {

            time += ":0" + minute;
        } else {

            time += ":" + minute;
        }

        return time;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // Firebase is started first because the Crashlytics calls below need a default app.
        startLibrary("Firebase", () -> FirebaseApp.initializeApp(this));
        // crash reporting
        startLibrary("Crashlytics", () -> FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true));
        appContext = getApplicationContext();

        // Static fields outlive any one Application object within the process, so they are reset
        // here to a known state.
        instance = this;
        billingClient = null;
        appHelper = null;
        appState = 1;

        // Called only for its effect, ahead of every peekInstance call below.
        PreferenceStore.getInstance();

        // The first commit started one more SDK here (an obfuscated n4.a_2.c(context)) that nothing
        // else in the app uses and that could not be identified; it is left out.
        introPreferences = appContext.getSharedPreferences("intro_data", MODE_PRIVATE);

        // Uses appContext, which is set above; the downloader has its database enabled and 60 000
        // ms connect and read timeouts.
        startLibrary("PRDownloader", () -> PRDownloader.initialize(appContext, PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .setReadTimeout(60 * 1000)
                .setConnectTimeout(60 * 1000)
                .build()));

        // push notification setup
        startLibrary("OneSignal", () -> {
            // These calls run as one step, so if one throws, the rest of this block is skipped.
            // The user identifier, email and name all come from the preference store.
            OneSignal.getDebug().setLogLevel(LogLevel.VERBOSE);
            OneSignal.initWithContext(this, "YOUR_PUSH_APP_ID");
            OneSignal.login(PreferenceStore.peekInstance().getIdentifier());
            OneSignal.getUser().addEmail(PreferenceStore.peekInstance().getUserEmail());
            OneSignal.getUser().addTag("name", PreferenceStore.peekInstance().getUserName());
        });

        storeSource = "playstore";
        int appVersionCode = 0;
        String appVersionName = "";

        try {

            // If the package lookup fails, both stored version values keep whatever they held
            // before.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionCode = pInfo.versionCode;
            appVersionName = pInfo.versionName;
            PreferenceStore.peekInstance().setAppVersion(appVersionCode);
            PreferenceStore.peekInstance().setAppVersionStr(appVersionName);
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        // Uses the same identifier that was passed to OneSignal.login above.
        startLibrary("Crashlytics", () -> FirebaseCrashlytics.getInstance().setUserId(PreferenceStore.peekInstance().getIdentifier()));
        // Gives inflated views a default font through the Calligraphy interceptor; a view can
        // choose another font through the fontPath attribute.
        startLibrary("ViewPump", () -> ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Aeonik-Regular.otf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build()));

        // Must come after appContext is set, since initStoragePaths reads it.
        initStoragePaths();
        resetStaticData();
        saveTodayDate();

        // energy unit 2 shows kilojoules, otherwise kilocalories
        if (PreferenceStore.peekInstance().getEnergyUnit() == 2) {

            // 1 kcal = 4.184 kJ, so 500 kcal is shown as 2092 kJ. energyUnitLabel holds the unit label
            // in this branch.
            AppConstants.scale = 4.184F;
            AppConstants.energyUnitLabel = getString(R.string.kj);
        } else {

            AppConstants.scale = 1.0F;
            AppConstants.energyUnitLabel = getString(R.string.kcal);
        }

        reminderDatabase = new LifestyleDatabase(this);
        reminderDatabase.openDatabase();
        int dbNewVersion = reminderDatabase.getDbVersion();
        // True for any database version other than 2; the flag is only stored here.
        boolean recopyDatabase = dbNewVersion == 2 ? false : true;
        PreferenceStore.peekInstance().setRecopyDatabase(recopyDatabase);

        // The sync and offer-check flags start false on every launch.
        PreferenceStore.peekInstance().setAppSyncing(false);
        PreferenceStore.peekInstance().setMainOfferCheck(false);
        // Runs last because it needs the opened database, and it needs appContext for scheduling.
        restoreAlarms();
    }
}
