/*
 * Robolectric tests of app startup. They cover the default alarms a fresh install holds and when
 * they are scheduled, the way the hello screen sizes its background video, and where the splash
 * screen sends the user based on stored preferences. A new install goes to Hello and is then
 * registered in the server database. A stored token without a subscription goes to the plans, and
 * a stored subscriber goes home. Each splash test goes through splashRoute, which moves the
 * main-looper clock on so that the splash's delayed hand-off fires.
 */
package com.syrarex.lifestyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.VideoView;

import com.syrarex.lifestyle.Model.Alarm;
import com.syrarex.lifestyle.activity.AccountActivity;
import com.syrarex.lifestyle.activity.HelloActivity;
import com.syrarex.lifestyle.activity.MainActivity;
import com.syrarex.lifestyle.activity.SplashActivity;
import com.syrarex.lifestyle.reminder.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.List;

import app.database.LifestyleDatabase;
import app.session.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the splash and advances the main looper by 3 seconds, running every task posted with
     * a delay up to that. If the splash starts nothing within that time, the result is null and
     * callers fail on getComponent.
     */
    private Intent splashRoute() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void freshInstallKeepsDefaultAlarmsAndSchedulesThemOnceExactAlarmsAreAllowed() {
        // The application Robolectric built must be the app's AppController, so the database and
        // alarm state checked below is what that application leaves on a fresh install.
        assertTrue(app instanceof AppController);
        LifestyleDatabase db = new LifestyleDatabase(app);
        db.openDatabase();
        List<Alarm> alarms = db.getAllAlarms();
        assertEquals(2, alarms.size());
        AlarmManager manager = app.getSystemService(AlarmManager.class);
        // Before exact alarms are permitted, the shadow AlarmManager holds no scheduled alarm.
        assertTrue(shadowOf(manager).getScheduledAlarms().isEmpty());

        // The permission is granted through the shadow, and then the permission-change broadcast
        // is delivered straight to AlarmReceiver. The receiver must schedule each of the two
        // stored alarms, giving a count of 2.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        new AlarmReceiver().onReceive(app, new Intent(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED));
        assertEquals(2, shadowOf(manager).getScheduledAlarms().size());
    }

    @Test
    public void helloFitsItsBackgroundVideoToTheViewKeepingItsShape() {
        HelloActivity hello = Robolectric.buildActivity(HelloActivity.class).setup().get();
        VideoView video = hello.findViewById(R.id.video_view);
        // Calls the prepared listener that Hello registered on the view, passing a stub player
        // that reports a 1920x1080 landscape video.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override public int getVideoWidth() { return 1920; }
            @Override public int getVideoHeight() { return 1080; }
        });
        video.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        assertEquals(1080, video.getMeasuredWidth());
        // Keeping the 16:9 shape at the full 1080 width gives 1080 * 1080 / 1920 = 607 in integer
        // arithmetic.
        assertEquals(1080 * 1080 / 1920, video.getMeasuredHeight());
    }

    @Test
    public void splashSendsANewInstallToHelloWhichRegistersAtTheServer() throws Exception {
        // A per-run id means the server lookup below can only match the row this run created.
        String deviceId = "device-" + System.nanoTime();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        Intent next = splashRoute();
        assertEquals(HelloActivity.class.getName(), next.getComponent().getClassName());

        Robolectric.buildActivity(HelloActivity.class, next).setup();
        // Polls up to 100 times, sleeping 50 ms each time (about 5 seconds in all). Each pass
        // idles the main looper so callbacks posted by the registration work can run, and the loop
        // stops as soon as the flag is set.
        for (int i = 0; i < 100 && !PreferenceStore.peekInstance().getAppRegister(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(PreferenceStore.peekInstance().getAppRegister());
        // The server data path comes from a system property. Try-with-resources closes both the
        // cursor and the read-only database.
        try (SQLiteDatabase server = SQLiteDatabase.openDatabase(System.getProperty("lifestyle.serverData"), null, SQLiteDatabase.OPEN_READONLY);
             Cursor row = server.rawQuery("SELECT store FROM installs WHERE deviceId = ?", new String[]{deviceId})) {
            assertTrue(row.moveToFirst());
            assertEquals(AppController.storeSource, row.getString(0));
        }
    }

    @Test
    public void splashSendsAStoredUserWithoutSubscriptionToThePlans() {
        PreferenceStore.getInstance().setTokenId("token-1");
        Intent next = splashRoute();
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 makes a missing enterType extra fail the check.
        assertEquals(1, next.getIntExtra("enterType", 0));
    }

    @Test
    public void splashSendsAStoredSubscriberHome() {
        PreferenceStore.getInstance().setTokenId("token-1");
        // A far-future expiry date counts as an active subscription.
        PreferenceStore.getInstance().setExpireDate("2999-01-01 00:00:00");
        assertEquals(MainActivity.class.getName(), splashRoute().getComponent().getClassName());
    }
}
