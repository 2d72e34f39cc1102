/*
 * Checks kilojoule mode, which setUp switches on after Diary.open has reset everything to
 * kilocalories. The screens multiply stored kcal by AppConstants.scale for display, while log rows
 * keep kcal. budget is read once in kcal, so each expected figure can be derived from it. The last
 * test confirms that a percentage of the budget comes out the same in either unit.
 */
package com.syrarex.lifestyle.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.syrarex.lifestyle.Model.FoodContent;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.CreateMealActivity;
import com.syrarex.lifestyle.activity.CreateRecipeActivity;
import com.syrarex.lifestyle.activity.MainActivity;
import com.syrarex.lifestyle.activity.MealOverviewActivity;
import com.syrarex.lifestyle.activity.ViewFoodActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import app.database.BudgetProvider;
import app.database.LifestyleDatabase;
import app.session.AppConstants;
import app.session.PreferenceStore;

/** In kilojoule mode the screens show kJ while the diary keeps kcal, and shares of the budget stay unit-free. */
@RunWith(RobolectricTestRunner.class)
public class EnergyUnitTest {
    private LifestyleDatabase db;
    private double budget;

    @Before
    public void setUp() {
        db = Diary.open();
        PreferenceStore.getInstance().setEnergyUnit(2);
        AppConstants.scale = 4.184f;
        AppConstants.energyUnitLabel = "kJ";
        // The budget comes back in kcal, which is why the expected dashboard figures multiply it
        // by the scale.
        budget = new BudgetProvider().getBudget(RuntimeEnvironment.getApplication()).getCalorie();
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theFoodScreenShowsKilojoulesAndLogsKilocalories() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewFoodActivity.class)
                .putExtra("foodItem", Diary.apple()).putExtra("mealId", 2);
        ViewFoodActivity screen = Robolectric.buildActivity(ViewFoodActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.input_val)).setText("1");
        // The food screen rounds: 130 × 4.184 is 543.92, shown as 544, while the stored entry
        // stays 130 kcal.
        assertEquals(String.valueOf(Math.round(130 * 4.184f)), text(screen, R.id.food_cal));
        screen.findViewById(R.id.add_button).performClick();
        assertEquals(130, db.getLogFoodReports(2).get(0).getCalorie(), 0.01);
    }

    @Test
    public void theDashboardCountsTheBudgetLeftInKilojoules() {
        Diary.logApple("1", 2);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dashboard truncates instead: the float scale times 130 is about 543.92, shown as
        // 543. The budget left is the truncated difference of the two scaled values.
        assertEquals(String.valueOf((int) (AppConstants.scale * 130.0)), text(home, R.id.eaten_val));
        assertEquals(String.valueOf((int) (budget * AppConstants.scale - AppConstants.scale * 130.0)), text(home, R.id.calorie_val));
    }

    @Test
    public void theMealOverviewRecommendsItsRangeInKilojoules() {
        MealOverviewActivity lunch = Diary.overview(2);
        // The lunch range starts at 30 percent of the budget, cut to whole kcal first, then scaled
        // and cut again.
        String low = String.valueOf((int) ((int) (budget * 0.3f) * AppConstants.scale));
        assertTrue(text(lunch, R.id.meal_recom), text(lunch, R.id.meal_recom).contains(" " + low + " - "));
    }

    @Test
    public void aMealsOrRecipesShareOfTheDailyCaloriesDoesNotDependOnTheUnit() {
        for (Class<? extends Activity> type : Arrays.asList(CreateMealActivity.class, CreateRecipeActivity.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
            // The food is set after setup, so pause and resume make the screen read it. Its 5
            // matches the cup unit's id in Diary.apple.
            AppConstants.selectedFood = new FoodContent(1, 5, Diary.apple());
            screen.pause().resume();
            // The share divides kcal by kcal, so 130 over the budget gives the same percentage in
            // any unit. The total shown is the budget scaled and rounded.
            assertEquals(Math.round(130 * 100 / budget) + "%", text(screen.get(), R.id.daily_cal_per));
            assertEquals(String.valueOf(Math.round(budget * AppConstants.scale)), text(screen.get(), R.id.daily_cal_total));
        }
    }
}
