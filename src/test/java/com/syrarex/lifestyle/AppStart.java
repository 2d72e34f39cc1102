/*
 * Starts SplashActivity with the launcher intent and follows the screens the app opens by itself,
 * at most five of them. Each screen is saved as a PNG. start() sets a new ANDROID_ID and builds
 * the first activity. It then loops: run the main looper, call save() on the current screen, and
 * build whatever activity that screen started. The loop ends when no activity was started or after
 * the fifth screen.
 */
package com.syrarex.lifestyle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.syrarex.lifestyle.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way Android does (AppController, then the launcher activity), follows each
 * screen it opens by itself, and saves a screenshot of every screen reached under target/screens.
 * Run by the README's start command, not by the test suite (the name has no Test in it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The id comes from the clock, so each run gives the app a different device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "start-" + System.currentTimeMillis());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int i = 1; activity != null && i <= 5; i++) {
            // Four seconds of looper time run the main-thread work posted during setup, delayed
            // posts included, before the screen is drawn. No real time passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            // Files are numbered by step, for example 1-SplashActivity.png, so they sort in the
            // order the screens were reached.
            save(activity, new File(dir, i + "-" + activity.getClass().getSimpleName() + ".png"));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The class named by the started intent is loaded by reflection and built with that
            // same intent, so its extras reach the new screen. A null intent ends the loop.
            activity = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        // A view that was never laid out has zero width or height, and createBitmap rejects zero
        // sizes. Each side is therefore at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
