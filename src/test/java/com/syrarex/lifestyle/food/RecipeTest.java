/*
 * Drives the recipe screens end to end in Robolectric. createRecipe fills the two-page creation
 * screen and can add a cup of apple through the food picker. view opens the saved recipe and logs
 * one serving into a meal. The tests read the stored row back through Diary queries on my_recipes,
 * and the day log through LifestyleDatabase. Each test calls createRecipe before view, because
 * view looks up the recipe id that creation stored.
 */
package com.syrarex.lifestyle.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.CreateRecipeActivity;
import com.syrarex.lifestyle.activity.ViewFoodActivity;
import com.syrarex.lifestyle.activity.ViewRecipeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.database.LifestyleDatabase;

@RunWith(RobolectricTestRunner.class)
public class RecipeTest {
    private LifestyleDatabase db;

    @Before
    public void setUp() {
        // Runs before each test, so every test has a database handle for its meal-log assertions.
        db = Diary.open();
    }

    /** Page 1: name, servings and (optionally) one cup of apple from the food picker; page 2: the steps. */
    private CreateRecipeActivity createRecipe(boolean withFood) {
        ActivityController<CreateRecipeActivity> recipe = Robolectric.buildActivity(CreateRecipeActivity.class).setup();
        CreateRecipeActivity screen = recipe.get();
        ((EditText) screen.findViewById(R.id.input_name)).setText("Apple sauce");
        ((EditText) screen.findViewById(R.id.input_serving)).setText("2");
        if (withFood) {
            screen.findViewById(R.id.add_to_meal_layout).performClick();
            // The add click starts the picker activity. Its "creation" extra is copied unchanged
            // into the food screen's intent, with 0 used if it is missing, just as the picker
            // would pass it on.
            Intent picker = shadowOf(screen).getNextStartedActivity();
            Intent pick = new Intent(RuntimeEnvironment.getApplication(), ViewFoodActivity.class)
                    .putExtra("foodItem", Diary.apple()).putExtra("creation", picker.getIntExtra("creation", 0));
            ViewFoodActivity food = Robolectric.buildActivity(ViewFoodActivity.class, pick).setup().get();
            ((EditText) food.findViewById(R.id.input_val)).setText("1");
            food.findViewById(R.id.add_button).performClick();
            // Pausing and resuming runs the recipe screen's resume handling again after the food
            // screen has added the apple, as happens when returning to it on a device.
            recipe.pause().resume();
        }
        // The first create click moves to the steps page only when the recipe has an ingredient.
        // The idle lets that page change settle before the instruction field is filled.
        screen.findViewById(R.id.create_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.input_instruction)).setText("Cook\nBlend");
        // The second create click saves the recipe and finishes the screen.
        screen.findViewById(R.id.create_button).performClick();
        return screen;
    }

    /**
     * Logs one serving of the saved recipe into the meal given by mealId. The recipe id is read
     * back from my_recipes, so createRecipe must have run first. The tests below show that mealId
     * 1 lands in breakfast and 0 opens a meal chooser.
     */
    private ViewRecipeActivity view(int mealId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewRecipeActivity.class)
                .putExtra("recipeName", "Apple sauce").putExtra("recipeId", Diary.text("SELECT recipeId FROM my_recipes"))
                .putExtra("mealId", mealId).putExtra("edit", 1);
        ViewRecipeActivity screen = Robolectric.buildActivity(ViewRecipeActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.input_val)).setText("1");
        screen.findViewById(R.id.add_button).performClick();
        return screen;
    }

    @Test
    public void aRecipeIsSavedWithItsIngredientsServingsAndSteps() {
        assertTrue(createRecipe(true).isFinishing());
        assertEquals("Apple sauce", Diary.text("SELECT name FROM my_recipes"));
        assertEquals(2, Diary.num("SELECT serving FROM my_recipes"), 0);
        // One cup of apple gives the whole recipe 130 kcal, and the line break between the steps
        // is stored as <br>.
        assertEquals(130, Diary.num("SELECT calorie FROM my_recipes"), 0.01);
        assertEquals("Cook<br>Blend", Diary.text("SELECT instruction FROM my_recipes"));
    }

    @Test
    public void aRecipeWithoutIngredientsStaysOnTheFirstPage() {
        CreateRecipeActivity screen = createRecipe(false);
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        assertFalse(screen.isFinishing());
        assertEquals(0, Diary.num("SELECT count(*) FROM my_recipes"), 0);
    }

    @Test
    public void aLoggedRecipeCountsInItsMealOfTheDay() {
        createRecipe(true);
        assertTrue(view(1).isFinishing());
        // The only entry under meal 1 has type 3 and the recipe's name. Because it is the only
        // entry, its calories equal the breakfast total.
        assertEquals(3, db.getLogFoodReports(1).get(0).getType());
        assertEquals("Apple sauce", db.getLogFoodReports(1).get(0).getName());
        assertTrue(db.getTodayLog().getBreakfast() > 0);
        assertEquals(db.getLogFoodReports(1).get(0).getCalorie(), db.getTodayLog().getBreakfast(), 0.01);
    }

    @Test
    public void aLoggedServingIsTheRecipeOverItsServings() {
        createRecipe(true);
        ViewRecipeActivity screen = view(1);
        // 130 kcal over 2 servings makes one logged serving 65 kcal, both on screen and in the
        // log.
        assertEquals("65", ((TextView) screen.findViewById(R.id.food_cal)).getText().toString());
        assertEquals(65, db.getLogFoodReports(1).get(0).getCalorie(), 0.01);
    }

    @Test
    public void editingARecipeFromItsScreenUpdatesIt() {
        createRecipe(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewRecipeActivity.class)
                .putExtra("recipeId", Diary.text("SELECT recipeId FROM my_recipes")).putExtra("edit", 1);
        ViewRecipeActivity screen = Robolectric.buildActivity(ViewRecipeActivity.class, intent).setup().get();
        screen.findViewById(R.id.edit_btn).performClick();
        // The intent started by the edit button is replayed as a CreateRecipeActivity. A second of
        // looper time passes before typing, so work the screen posted on start has run.
        CreateRecipeActivity edit = Robolectric.buildActivity(CreateRecipeActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) edit.findViewById(R.id.input_serving)).setText("4");
        edit.findViewById(R.id.create_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The stored <br> comes back as a newline in the steps field.
        assertEquals("Cook\nBlend", ((EditText) edit.findViewById(R.id.input_instruction)).getText().toString());
        edit.findViewById(R.id.create_button).performClick();
        // Saving the edit updates the single row rather than adding a second one.
        assertEquals(1, Diary.num("SELECT count(*) FROM my_recipes"), 0);
        assertEquals(4, Diary.num("SELECT serving FROM my_recipes"), 0);
        assertEquals("Cook<br>Blend", Diary.text("SELECT instruction FROM my_recipes"));
    }

    @Test
    public void aRecipeLoggedWithoutAMealAsksForOne() {
        createRecipe(true);
        ViewRecipeActivity screen = view(0);
        // Meal 0 brings up a chooser dialog, and picking dinner logs the recipe under meal 3.
        ShadowDialog.getLatestDialog().findViewById(R.id.dinner_layout).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(1, db.getLogFoodReports(3).size());
    }
}
