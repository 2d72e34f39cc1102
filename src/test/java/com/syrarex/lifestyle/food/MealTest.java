/*
 * Covers saved meals: creating one from a picked food, logging servings to a diary slot, editing
 * or deleting it, and changing a logged meal. createMeal copies the picker's creation extra onto
 * the food screen, so the added food goes back to the meal being built. view opens the saved meal
 * by the id read from my_meals. Each meal holds one cup of apple, so every expected total is a
 * multiple of 130.
 */
package com.syrarex.lifestyle.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.CreateMealActivity;
import com.syrarex.lifestyle.activity.FoodActivity;
import com.syrarex.lifestyle.activity.MealOverviewActivity;
import com.syrarex.lifestyle.activity.ViewFoodActivity;
import com.syrarex.lifestyle.activity.ViewMealActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.database.LifestyleDatabase;

@RunWith(RobolectricTestRunner.class)
public class MealTest {
    private LifestyleDatabase db;

    @Before
    public void setUp() {
        db = Diary.open();
    }

    /** Names the meal and adds one cup of apple the way the food picker hands it back. */
    private CreateMealActivity createMeal(String name, boolean withFood) {
        ActivityController<CreateMealActivity> meal = Robolectric.buildActivity(CreateMealActivity.class).setup();
        ((EditText) meal.get().findViewById(R.id.input_name)).setText(name);
        if (withFood) {
            meal.get().findViewById(R.id.add_to_meal_layout).performClick();
            // The add button starts the food picker. Its creation extra replaces a meal id on the
            // food screen's intent, as the picker would pass it on.
            Intent picker = shadowOf(meal.get()).getNextStartedActivity();
            assertEquals(FoodActivity.class.getName(), picker.getComponent().getClassName());
            Intent pick = new Intent(RuntimeEnvironment.getApplication(), ViewFoodActivity.class)
                    .putExtra("foodItem", Diary.apple()).putExtra("creation", picker.getIntExtra("creation", 0));
            ViewFoodActivity food = Robolectric.buildActivity(ViewFoodActivity.class, pick).setup().get();
            ((EditText) food.findViewById(R.id.input_val)).setText("1");
            food.findViewById(R.id.add_button).performClick();
            // Pause and resume let the meal screen pick up the food added on the food screen
            // before the meal is saved.
            meal.pause().resume();
        }
        meal.get().findViewById(R.id.create_button).performClick();
        return meal.get();
    }

    /**
     * Opens the saved meal with mealId2 as the diary slot, types the servings and presses add. The
     * meal id is read from my_meals, which holds one meal only.
     */
    private ViewMealActivity view(int slot, String servings) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewMealActivity.class)
                .putExtra("mealName", "Lunch box").putExtra("mealId", Diary.text("SELECT mealId FROM my_meals"))
                .putExtra("mealId2", slot).putExtra("edit", 1);
        ViewMealActivity screen = Robolectric.buildActivity(ViewMealActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.input_val)).setText(servings);
        screen.findViewById(R.id.add_button).performClick();
        return screen;
    }

    @Test
    public void aMealIsSavedWithThePickedFoodAndItsTotal() {
        assertTrue(createMeal("Lunch box", true).isFinishing());
        assertEquals("Lunch box", Diary.text("SELECT name FROM my_meals"));
        assertEquals(130, Diary.num("SELECT calorie FROM my_meals"), 0.01);
        // The content column stores the food id in quotes.
        assertTrue(Diary.text("SELECT content FROM my_meals").contains("\"f1\""));
    }

    @Test
    public void aMealWithoutFoodsIsRefused() {
        // Without a food, the create button keeps the screen open and saves nothing.
        assertFalse(createMeal("Empty", false).isFinishing());
        assertEquals(0, Diary.num("SELECT count(*) FROM my_meals"), 0);
    }

    @Test
    public void loggingTwoServingsOfAMealAddsThemToTheMealOfTheDay() {
        createMeal("Lunch box", true);
        assertTrue(view(2, "2").isFinishing());

        assertEquals(260, db.getTodayLog().getLunch(), 0.01);
        assertEquals("Lunch box", db.getLogFoodReports(2).get(0).getName());
        // Meal entries are stored as type 2 and food entries as type 1. Two servings of a 130 kcal
        // meal give 260.
        assertEquals(2, db.getLogFoodReports(2).get(0).getType());
    }

    @Test
    public void tappingALoggedMealInTheOverviewChangesItsServingsInPlace() {
        createMeal("Lunch box", true);
        view(2, "2");
        MealOverviewActivity lunch = Diary.overview(2);
        Diary.firstLogRow(lunch).findViewById(R.id.food_layout).performClick();
        // Tapping the logged meal opens the meal screen for that entry. One serving replaces the
        // two in the same row, so lunch drops to 130.
        ViewMealActivity edit = Robolectric.buildActivity(ViewMealActivity.class, shadowOf(lunch).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.input_val)).setText("1");
        edit.findViewById(R.id.add_button).performClick();
        assertEquals(1, Diary.num("SELECT count(*) FROM log_food"), 0);
        assertEquals(130, db.getTodayLog().getLunch(), 0.01);
    }

    /**
     * Opens the meal screen without a slot and presses its edit button, then builds the meal
     * editor from the intent it starts.
     */
    private CreateMealActivity editFromItsScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewMealActivity.class)
                .putExtra("mealId", Diary.text("SELECT mealId FROM my_meals")).putExtra("edit", 1);
        ViewMealActivity screen = Robolectric.buildActivity(ViewMealActivity.class, intent).setup().get();
        screen.findViewById(R.id.edit_btn).performClick();
        return Robolectric.buildActivity(CreateMealActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    @Test
    public void editingAMealFromItsScreenUpdatesItAndItsDeleteButtonRemovesIt() {
        createMeal("Lunch box", true);
        CreateMealActivity edit = editFromItsScreen();
        EditText name = edit.findViewById(R.id.input_name);
        assertEquals("Lunch box", name.getText().toString());
        name.setText("Big box");
        edit.findViewById(R.id.create_button).performClick();
        assertEquals("Big box", Diary.text("SELECT name FROM my_meals"));
        // Renaming leaves the food unchanged, so the calorie total stays 130.
        assertEquals(130, Diary.num("SELECT calorie FROM my_meals"), 0.01);

        editFromItsScreen().findViewById(R.id.delete_meal_btn).performClick();
        // Only rows with deleted=0 are counted, so the check holds whether delete removes the row
        // or only flags it.
        assertEquals(0, Diary.num("SELECT count(*) FROM my_meals WHERE deleted=0"), 0);
    }

    @Test
    public void aMealLoggedWithoutASlotAsksForOne() {
        createMeal("Lunch box", true);
        // Slot 0 names no meal, so add opens a dialog; choosing snack logs the serving there and
        // closes the screen.
        ViewMealActivity screen = view(0, "1");
        ShadowDialog.getLatestDialog().findViewById(R.id.snack_layout).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(130, db.getTodayLog().getSnack(), 0.01);
    }
}
