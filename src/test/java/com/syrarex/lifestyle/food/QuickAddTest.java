/*
 * Logs calories by hand through AddQuickActivity. add fills in the calories, a protein value of 10
 * and a detail text, then presses add. It works both for a new entry opened with a meal id and for
 * an edit intent taken from the meal overview, which changes the same entry instead of adding one.
 * Checks cover stored values, kilojoule input, refusals and deletion.
 */
package com.syrarex.lifestyle.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.AddQuickActivity;
import com.syrarex.lifestyle.activity.MealOverviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.LifestyleDatabase;
import app.session.AppConstants;
import app.session.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class QuickAddTest {
    private LifestyleDatabase db;

    @Before
    public void setUp() {
        db = Diary.open();
    }

    private AddQuickActivity add(Intent intent, String calorie, String detail) {
        AddQuickActivity screen = Robolectric.buildActivity(AddQuickActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.input_calorie)).setText(calorie);
        ((EditText) screen.findViewById(R.id.input_protein)).setText("10");
        ((EditText) screen.findViewById(R.id.input_detail)).setText(detail);
        screen.findViewById(R.id.add_button).performClick();
        return screen;
    }

    private Intent forMeal(int mealId) {
        return new Intent(RuntimeEnvironment.getApplication(), AddQuickActivity.class).putExtra("mealId", mealId);
    }

    @Test
    public void aQuickEntryIsLoggedToItsMealWithItsDetails() {
        assertTrue(add(forMeal(3), "450", "pizza slice").isFinishing());

        assertEquals(450, db.getTodayLog().getDinner(), 0.01);
        assertEquals(10, db.getTodayLog().getProtein(), 0.01);
        // The detail text is kept as the entry's food id, and quick entries have type 4.
        assertEquals("pizza slice", db.getLogFoodReports(3).get(0).getFoodId());
        assertEquals(4, db.getLogFoodReports(3).get(0).getType());
    }

    @Test
    public void inKilojoulesTheEntryIsStoredInKilocalories() {
        PreferenceStore.getInstance().setEnergyUnit(2);
        AppConstants.scale = 4.184f;
        // 418.4 kJ divided by the 4.184 scale is stored as 100 kcal.
        add(forMeal(1), "418.4", "");
        assertEquals(100, db.getLogFoodReports(1).get(0).getCalorie(), 0.01);
    }

    @Test
    public void anEmptyOrNegativeCalorieIsRefused() {
        assertFalse(add(forMeal(1), "", "x").isFinishing());
        // Both attempts are refused on screen, and neither writes a row.
        assertFalse(add(forMeal(1), "-5", "x").isFinishing());
        assertEquals(0, Diary.num("SELECT count(*) FROM log_food"), 0);
    }

    @Test
    public void tappingTheEntryInTheOverviewEditsItAndItsDeleteButtonRemovesIt() {
        add(forMeal(4), "200", "nuts");
        MealOverviewActivity snack = Diary.overview(4);
        Diary.firstLogRow(snack).findViewById(R.id.food_layout).performClick();
        Intent edit = shadowOf(snack).getNextStartedActivity();
        assertEquals("nuts", ((EditText) Robolectric.buildActivity(AddQuickActivity.class, edit).setup().get()
                .findViewById(R.id.input_detail)).getText().toString());
        // Reusing the edit intent changes the one entry: 250 kcal labelled almonds replaces 200
        // labelled nuts.
        add(edit, "250", "almonds");
        assertEquals(1, Diary.num("SELECT count(*) FROM log_food"), 0);
        assertEquals("almonds", db.getLogFoodReports(4).get(0).getFoodId());
        assertEquals(250, db.getTodayLog().getSnack(), 0.01);

        snack = Diary.overview(4);
        // This unsynced entry is removed from log_food outright, and the snack total returns to 0.
        Diary.firstLogRow(snack).findViewById(R.id.btn_layout).performClick();
        assertEquals(0, Diary.num("SELECT count(*) FROM log_food"), 0);
        assertEquals(0, db.getTodayLog().getSnack(), 0.01);
    }
}
