/*
 * Plays one repetition of the reps game, opens its finish dialog and checks what each dialog
 * choice does to the exercise log and the day's burned total. playOneRepAndFinish sets a fixed
 * active day and identifier, opens a fresh database, loads sounds, presses close_btn, then sends
 * the two frames of a rep. Saving stores the log and adds it to the day. Exiting keeps the log but
 * marks it excluded. Cancelling returns to counting.
 */
package com.syrarex.lifestyle.game;

import static com.syrarex.lifestyle.game.Frames.pose;
import static com.syrarex.lifestyle.game.Frames.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;

import com.syrarex.lifestyle.Model.LogExerciseReport;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.Game8Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.database.LifestyleDatabase;
import app.session.PreferenceStore;

/** Finishing a camera game writes its exercise log for the active day. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GameLogTest {

    private LifestyleDatabase db;

    /** Plays one repetition of the reps game and opens its finish dialog. */
    private Game8Activity playOneRepAndFinish() {
        // Clearing the static handle makes the database reopen for this test's application.
        LifestyleDatabase.database = null;
        PreferenceStore.getInstance().setActiveDay("2026-12-15");
        PreferenceStore.getInstance().setIdentifier("u1");
        db = new LifestyleDatabase(RuntimeEnvironment.getApplication());
        db.openDatabase();
        Frames.withSounds();
        Game8Activity game = Robolectric.buildActivity(Game8Activity.class).setup().get();
        game.findViewById(R.id.close_btn).performClick();
        // The idle runs whatever the close click posted before any frame arrives.
        shadowOf(Looper.getMainLooper()).idle();
        playOneRep(game);
        game.findViewById(R.id.finish_btn).performClick();
        return game;
    }

    /** A rest frame, then the arm pose. */
    private static void playOneRep(Game8Activity game) {
        // Shoulders, elbows and wrists (types 11 to 16) hang below the shoulders in the rest
        // frame. The second frame raises the elbows to shoulder height and the wrists above them.
        show(game, pose(new int[]{11, 500, 400}, new int[]{12, 800, 400}, new int[]{13, 500, 600}, new int[]{14, 800, 600},
                new int[]{15, 500, 700}, new int[]{16, 800, 700}));
        show(game, pose(new int[]{11, 500, 400}, new int[]{12, 800, 400}, new int[]{13, 400, 400}, new int[]{14, 700, 400},
                new int[]{15, 500, 300}, new int[]{16, 600, 350}));
    }

    private static double burnedToday() {
        try (Cursor c = LifestyleDatabase.database.rawQuery("SELECT burned FROM log_daily WHERE date = '2026-12-15'", null)) {
            // -1 means no log_daily row exists for the day, which keeps it apart from a row that
            // has 0 burned.
            return c.moveToFirst() ? c.getDouble(0) : -1;
        }
    }

    @Test
    public void savingAGameLogsItsCountUnderTheGameNameAndAddsItToTheDay() {
        Game8Activity game = playOneRepAndFinish();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.yes_save).performClick();
        assertTrue(game.isFinishing());
        List<LogExerciseReport> logs = db.getLogExerciseReports();
        assertEquals(1, logs.size());
        assertEquals("Air reps", logs.get(0).getName());
        // One rep is logged as 1.0 calorie, and exclude 0 means it counts toward the day.
        assertEquals(1.0, logs.get(0).getCalorie(), 0.001);
        assertEquals(0, logs.get(0).getExclude());
        assertEquals(1.0, burnedToday(), 0.001);
    }

    @Test
    public void dismissingTheFinishDialogWithBackGoesOnCounting() throws InterruptedException {
        Game8Activity game = playOneRepAndFinish();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // A few milliseconds of wall time pass before the next rep's frames.
        Thread.sleep(5);
        playOneRep(game);
        // The count carries on from 1 to 2, so cancelling the dialog did not reset the game.
        assertEquals(2, Game8Activity.exerciseCount);
    }

    @Test
    public void exitingKeepsTheLogButLeavesItOutOfTheDay() {
        playOneRepAndFinish();
        ShadowDialog.getLatestDialog().findViewById(R.id.no_exit).performClick();
        // Exclude 1 keeps the log row while the day's burned total stays 0.
        assertEquals(1, db.getLogExerciseReports().get(0).getExclude());
        assertEquals(0.0, burnedToday(), 0.001);
    }
}
