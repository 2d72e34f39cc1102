/*
 * Drives CreateFoodActivity's three pages (name, serving size, then energy and macros per 100 g)
 * and ViewMyFoodActivity's logging, against the database Diary.open prepares. The create button
 * moves on only when the current page's required fields are filled, and on the last page it saves
 * the food. Tests read my_foods back through Diary's text and num queries. An intent with foodId
 * and edit 1 reopens the same pages, filled from the stored row, to update that row in place or
 * delete it.
 */
package com.syrarex.lifestyle.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.CreateFoodActivity;
import com.syrarex.lifestyle.activity.ViewMyFoodActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.database.LifestyleDatabase;

@RunWith(RobolectricTestRunner.class)
public class CreateFoodTest {
    private LifestyleDatabase db;

    @Before
    public void setUp() {
        // A fresh diary database per test, so my_foods starts empty as the count checks require.
        db = Diary.open();
    }

    private void type(CreateFoodActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void next(CreateFoodActivity screen) {
        screen.findViewById(R.id.create_button).performClick();
        // Idling after each click lets the page change and any save finish before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Goes through the three pages: name, a 40 g serving, 400 kcal / 10 / 60 / 15 g per 100 g. */
    private CreateFoodActivity createOatBar() {
        CreateFoodActivity screen = Robolectric.buildActivity(CreateFoodActivity.class).setup().get();
        type(screen, R.id.input_name, "Oat bar");
        next(screen);
        type(screen, R.id.input_gram, "40");
        next(screen);
        type(screen, R.id.input_calorie, "400");
        type(screen, R.id.input_protein, "10");
        type(screen, R.id.input_carb, "60");
        type(screen, R.id.input_fat, "15");
        // The third click saves from the last page and finishes the screen.
        next(screen);
        return screen;
    }

    @Test
    public void theThreePagesSaveANewFood() {
        CreateFoodActivity screen = createOatBar();
        assertTrue(screen.isFinishing());
        assertEquals("Oat bar", Diary.text("SELECT name FROM my_foods"));
        String unit = Diary.text("SELECT secUnitName FROM my_foods");
        // The serving label is built from the stored secondary unit name, as "1 <unit> =".
        assertEquals("1 " + unit + " =", ((TextView) screen.findViewById(R.id.rd1)).getText().toString());
        // The 40 g serving is stored as secUnitVal, while calorie stays per 100 g as typed.
        assertEquals(40, Diary.num("SELECT secUnitVal FROM my_foods"), 0.01);
        assertEquals(400, Diary.num("SELECT calorie FROM my_foods"), 0.01);
    }

    @Test
    public void aPageWithAMissingRequiredValueKeepsTheUserOnIt() {
        CreateFoodActivity screen = Robolectric.buildActivity(CreateFoodActivity.class).setup().get();
        ViewPager pages = screen.findViewById(R.id.viewPager);
        // An empty name keeps the pager on page 0.
        next(screen);
        assertEquals(0, pages.getCurrentItem());
        type(screen, R.id.input_name, "Oat bar");
        next(screen);
        type(screen, R.id.input_gram, "40");
        next(screen);
        type(screen, R.id.input_calorie, "400");
        // Calorie alone is not enough on the last page: with protein, carb and fat empty the pager
        // stays on page 2 and nothing is written.
        next(screen);
        assertEquals(2, pages.getCurrentItem());
        assertFalse(screen.isFinishing());
        assertEquals(0, Diary.num("SELECT count(*) FROM my_foods"), 0);
    }

    @Test
    public void aCreatedFoodLoggedWithoutAMealAsksForOneThenLogsToIt() {
        createOatBar();
        String foodId = Diary.text("SELECT foodId FROM my_foods");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewMyFoodActivity.class).putExtra("foodId", foodId);
        ViewMyFoodActivity screen = Robolectric.buildActivity(ViewMyFoodActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.input_val)).setText("2");
        // This screen has no meal chosen, so adding raises the meal picker, and choosing dinner
        // completes the log.
        screen.findViewById(R.id.add_button).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.dinner_layout).performClick();

        assertTrue(screen.isFinishing());
        // 2 servings × 40 g = 80 g, and at 400 kcal per 100 g that gives 320 kcal for dinner.
        assertEquals(320, db.getTodayLog().getDinner(), 0.01);
        // The log entry points back to the created food by its foodId.
        assertEquals(foodId, db.getLogFoodReports(3).get(0).getFoodId());
    }

    private CreateFoodActivity edit(String foodId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateFoodActivity.class)
                .putExtra("foodId", foodId).putExtra("edit", 1);
        CreateFoodActivity screen = Robolectric.buildActivity(CreateFoodActivity.class, intent).setup().get();
        // One second of looper time lets the screen load the stored food into its fields before
        // they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }

    @Test
    public void editingAFoodUpdatesItInPlaceAndItsDeleteButtonRemovesIt() {
        createOatBar();
        String foodId = Diary.text("SELECT foodId FROM my_foods");
        CreateFoodActivity screen = edit(foodId);
        assertEquals("400", ((EditText) screen.findViewById(R.id.input_calorie)).getText().toString());
        type(screen, R.id.input_name, "Oat bar 2");
        next(screen);
        // Two clicks pass the name and serving pages, with the serving left as loaded.
        next(screen);
        type(screen, R.id.input_calorie, "380");
        next(screen);
        // Still one row: the edit updated the food instead of adding another.
        assertEquals(1, Diary.num("SELECT count(*) FROM my_foods"), 0);
        assertEquals("Oat bar 2", Diary.text("SELECT name FROM my_foods"));
        assertEquals(380, Diary.num("SELECT calorie FROM my_foods"), 0.01);

        edit(Diary.text("SELECT foodId FROM my_foods")).findViewById(R.id.delete_btn).performClick();
        // Only rows with deleted=0 are counted, so this holds whether the delete removes the row
        // or only flags it.
        assertEquals(0, Diary.num("SELECT count(*) FROM my_foods WHERE deleted=0"), 0);
    }
}
