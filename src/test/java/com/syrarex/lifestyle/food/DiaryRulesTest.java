/*
 * Checks the diary's day and delete rules through the real screens and database. Each test starts
 * from Diary.open and logs apples through the food screen. It then reads totals and per-meal entry
 * lists for whichever day PreferenceStore holds as active. deleteFirstRow deletes through the meal
 * overview's row button, as a user would.
 */
package com.syrarex.lifestyle.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.MainActivity;
import com.syrarex.lifestyle.activity.MealOverviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.database.LifestyleDatabase;
import app.session.PreferenceStore;

/** The rules under the diary: which day an entry counts for, and what deleting one leaves. */
@RunWith(RobolectricTestRunner.class)
public class DiaryRulesTest {
    private LifestyleDatabase db;

    @Before
    public void setUp() {
        db = Diary.open();
    }

    /**
     * Clicks the delete button of the overview's first row and returns the list, so a caller can
     * count what the adapter still shows.
     */
    private RecyclerView deleteFirstRow(int mealId) {
        MealOverviewActivity overview = Diary.overview(mealId);
        Diary.firstLogRow(overview).findViewById(R.id.btn_layout).performClick();
        return overview.findViewById(R.id.food_recycler);
    }

    @Test
    public void anEntryCountsOnlyForTheDayItWasLoggedOn() {
        // An entry follows the day that is active when it is logged. Here 1 cup on DAY and 2 cups
        // on the next day give 260 for the next day, and 130 again once DAY is active.
        Diary.logApple("1", 2);
        String nextDay = db.nextDay(Diary.DAY);
        PreferenceStore.getInstance().setActiveDay(nextDay);
        Diary.logApple("2", 2);
        assertEquals(260, db.getTodayLog().getLunch(), 0.01);
        assertEquals(1, db.getLogFoodReports(2).size());

        PreferenceStore.getInstance().setActiveDay(Diary.DAY);
        assertEquals(130, db.getTodayLog().getLunch(), 0.01);
    }

    @Test
    public void dismissingTheDashboardsDateDialogKeepsTheDayItShows() {
        PreferenceStore.getInstance().setActiveDay("2025-06-10");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work the dashboard posts to the main looper at start, so the date controls are
        // ready before they are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.backward_date_layout).performClick();
        main.findViewById(R.id.date_picker_layout).performClick();
        // Stepping backward and then forward returns to the start day only if cancelling the
        // picker changed nothing.
        ShadowDialog.getLatestDialog().cancel();
        main.findViewById(R.id.forward_date_layout).performClick();
        assertEquals("2025-06-10", PreferenceStore.getInstance().getActiveDay());
    }

    @Test
    public void deletingAnEntryLeavesAnotherEntryOfTheSameFoodListed() throws Exception {
        Diary.logApple("1", 1);
        // Keeps the two logs more than a second apart, so the result does not rest on both entries
        // sharing the same second.
        Thread.sleep(1100);
        Diary.logApple("1", 2);
        deleteFirstRow(1);
        assertEquals(0, db.getTodayLog().getBreakfast(), 0.01);
        assertEquals(1, db.getLogFoodReports(2).size());
    }

    @Test
    public void aSyncedEntryIsOnlyFlaggedDeletedAndLeavesTheTotals() {
        Diary.logApple("1", 4);
        // A synced entry is only flagged on delete: the row stays, so num reads 1 rather than -1.
        // The list, the snack total and the reports still all drop it.
        LifestyleDatabase.database.execSQL("UPDATE log_food SET synced=1");
        assertEquals(0, deleteFirstRow(4).getAdapter().getItemCount());
        assertEquals(1, Diary.num("SELECT deleted FROM log_food"), 0);
        assertEquals(0, db.getTodayLog().getSnack(), 0.01);
        assertTrue(db.getLogFoodReports(4).isEmpty());
    }
}
