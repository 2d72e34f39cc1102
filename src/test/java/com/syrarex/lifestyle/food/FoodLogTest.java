/*
 * Follows a single food from the food screen into the diary and back. Each test opens
 * ViewFoodActivity with Diary.apple and a meal id, types a quantity and presses add. It then
 * compares the stored log_food row, the day's totals and what the meal overview lists. Other tests
 * cover the category a food shows, favourites, switching the serving unit, editing an entry from
 * the overview and refusing a zero quantity.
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

import androidx.recyclerview.widget.RecyclerView;

import com.syrarex.lifestyle.Model.FoodItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.FoodActivity;
import com.syrarex.lifestyle.activity.MealOverviewActivity;
import com.syrarex.lifestyle.activity.ViewFoodActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.database.LifestyleDatabase;
import app.food.FoodSearchFragment;

@RunWith(RobolectricTestRunner.class)
public class FoodLogTest {
    private LifestyleDatabase db;

    @Before
    public void setUp() {
        db = Diary.open();
    }

    @Test
    public void aFoodLoggedToLunchShowsInTheLunchOverviewAndTheDayTotals() {
        // A finishing screen means the entry was accepted. One cup to lunch (meal id 2) stores 130
        // kcal as a type 1 row and leaves breakfast at 0.
        assertTrue(Diary.logApple("1", 2).isFinishing());

        assertEquals(130, Diary.num("SELECT calorie FROM log_food WHERE mealId=2 AND type=1 AND foodId='f1'"), 0.01);
        assertEquals(130, db.getTodayLog().getLunch(), 0.01);
        assertEquals(0, db.getTodayLog().getBreakfast(), 0.01);
        MealOverviewActivity lunch = Diary.overview(2);
        assertEquals("130", ((TextView) lunch.findViewById(R.id.calorie_val)).getText().toString());
        assertEquals(1, ((RecyclerView) lunch.findViewById(R.id.food_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void aFoodShowsTheCategoryThatTheSearchNamesByItsId() {
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), FoodActivity.class).putExtra("mealId", 2);
        FoodActivity picker = Robolectric.buildActivity(FoodActivity.class, pick).setup().get();
        // Lets the search fragment's posted work run for 100 ms so its category list is filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView cats = picker.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FoodSearchFragment).findFirst().get().getView().findViewById(R.id.cat_recycler);
        RecyclerView.Adapter<RecyclerView.ViewHolder> names = cats.getAdapter();
        assertEquals(20, names.getItemCount());
        for (int i = 0; i < 20; i++) {
            // Binds category row i and opens the food with category id i + 1. The check therefore
            // holds only while list position i names category id i + 1, across all 20 rows.
            RecyclerView.ViewHolder row = names.createViewHolder(cats, names.getItemViewType(i));
            names.bindViewHolder(row, i);
            FoodItem food = Diary.apple();
            food.setCatId(i + 1);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewFoodActivity.class)
                    .putExtra("foodItem", food).putExtra("mealId", 2);
            ViewFoodActivity screen = Robolectric.buildActivity(ViewFoodActivity.class, intent).setup().get();
            assertEquals(((TextView) row.itemView.findViewById(R.id.cat_name)).getText().toString(),
                    ((TextView) screen.findViewById(R.id.food_cat)).getText().toString());
        }
    }

    @Test
    public void tappingTheLoggedFoodInTheOverviewEditsThatEntryInPlace() {
        Diary.logApple("1", 2);
        MealOverviewActivity lunch = Diary.overview(2);
        // Tapping the row body, not its button, starts the food screen for that entry, prefilled
        // with its quantity.
        Diary.firstLogRow(lunch).findViewById(R.id.food_layout).performClick();
        Intent edit = shadowOf(lunch).getNextStartedActivity();
        ViewFoodActivity screen = Robolectric.buildActivity(ViewFoodActivity.class, edit).setup().get();
        EditText quantity = screen.findViewById(R.id.input_val);
        assertEquals("1", quantity.getText().toString());
        quantity.setText("2");
        screen.findViewById(R.id.add_button).performClick();

        // Saving the edit changes the existing row instead of adding one: there is still one row,
        // now 2 cups or 260 kcal.
        assertEquals(1, Diary.num("SELECT count(*) FROM log_food"), 0);
        assertEquals(260, Diary.num("SELECT calorie FROM log_food WHERE mealId=2"), 0.01);
        assertEquals(260, db.getTodayLog().getLunch(), 0.01);
    }

    @Test
    public void theFavouriteButtonStoresAndThenRemovesTheFood() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewFoodActivity.class)
                .putExtra("foodItem", Diary.apple()).putExtra("mealId", 1);
        ViewFoodActivity screen = Robolectric.buildActivity(ViewFoodActivity.class, intent).setup().get();
        // The same button adds the food on the first click and removes it on the second.
        screen.findViewById(R.id.fav_btn).performClick();
        assertEquals("Apple", db.getFavoriteFoods(0).get(0).getFoodName());
        screen.findViewById(R.id.fav_btn).performClick();
        assertTrue(db.getFavoriteFoods(0).isEmpty());
        assertFalse(db.isFavoriteFood("f1"));
    }

    @Test
    public void anotherUnitFromTheUnitListRecountsThePortion() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewFoodActivity.class)
                .putExtra("foodItem", Diary.apple()).putExtra("mealId", 3);
        ViewFoodActivity screen = Robolectric.buildActivity(ViewFoodActivity.class, intent).setup().get();
        screen.findViewById(R.id.serv_layout).performClick();
        // The unit dialog's list needs the layout pass in Diary.row. Its row 1 is the second unit
        // of Diary.apple, grams.
        RecyclerView units = ShadowDialog.getLatestDialog().findViewById(R.id.chart_recycler);
        Diary.row(units, 1).findViewById(R.id.cat_item_layout).performClick();
        ((EditText) screen.findViewById(R.id.input_val)).setText("200");
        // 200 g at 52 per 100 g shows 104. Dinner (meal id 3) receives the same 104, with unit id
        // 1 named g.
        assertEquals("104", ((TextView) screen.findViewById(R.id.food_cal)).getText().toString());
        screen.findViewById(R.id.add_button).performClick();
        assertEquals(104, db.getTodayLog().getDinner(), 0.01);
        assertEquals(1, db.getLogFoodReports(3).get(0).getUnitId());
        assertEquals("g", db.getLogFoodReports(3).get(0).getUnitName());
    }

    @Test
    public void aZeroQuantityIsRefusedAndLogsNothing() {
        // A quantity of 0 leaves the screen open and writes no row.
        assertFalse(Diary.logApple("0", 2).isFinishing());
        assertEquals(0, Diary.num("SELECT count(*) FROM log_food"), 0);
    }
}
