/*
 * Checks the nutrition goal screen against a fresh database from Fixtures. A subscriber picks a
 * preset macro split from the list and saves, and the test checks that the macro percentages, the
 * budget grams and the goal's daily grams all follow that split. A second test shows two things: a
 * split that no longer totals 100 is refused and the old split stays stored, and without a
 * subscription the save opens AccountActivity instead.
 */
package com.syrarex.lifestyle.goal;

import static com.syrarex.lifestyle.reminder.Fixtures.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.NumberPicker;

import com.syrarex.lifestyle.Model.Budget;
import com.syrarex.lifestyle.Model.Goal;
import com.syrarex.lifestyle.Model.Macros;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.AccountActivity;
import com.syrarex.lifestyle.activity.NutritionGoalActivity;

import com.syrarex.lifestyle.reminder.Fixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.database.LifestyleDatabase;
import app.session.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class NutritionGoalActivityTest {

    /**
     * JUnit builds a new instance for every test method, so each test gets its own
     * Fixtures.freshDatabase().
     */
    private final LifestyleDatabase db = Fixtures.freshDatabase();

    @Test
    public void aVipSavesAPresetSplitAndTheGoalAndCalorieBudgetGramsFollowIt() {
        // A far-future expiry date makes the user count as subscribed, so the save is allowed
        // through.
        PreferenceStore.getInstance().setExpireDate("2999-01-01 00:00:00");
        // The seeded budget (2000 kcal) and goal (1800 kcal a day) are the calorie totals the
        // saved split is turned into grams against.
        db.saveBudget(new Budget(2000, 250, 100, 66.7));
        db.saveGoal(new Goal("1990-06-15", 180, 1, 3, 80, 70, 10, 0.5f, "2026-01-01", "2026-05-21", 1800, 90, 225, 60));
        NutritionGoalActivity screen = Robolectric.buildActivity(NutritionGoalActivity.class).setup().get();
        // Row 2 of the preset list; the assertions below show it is 40 carb, 25 protein, 35 fat.
        row(screen.findViewById(R.id.macro_recycler), 2).findViewById(R.id.macro_layout).performClick();
        screen.findViewById(R.id.save_goal).performClick();

        assertTrue(screen.isFinishing());
        Macros macros = db.getMacros();
        assertEquals(40, macros.getCarb());
        assertEquals(25, macros.getProtein());
        assertEquals(35, macros.getFat());
        Budget budget = db.getBudget();
        // Grams are calories times the share divided by kcal per gram: 2000 * 0.40 / 4 = 200 g
        // carbs, 2000 * 0.35 / 9 ≈ 77.8 g fat.
        assertEquals(2000 * 0.40 / 4, budget.getCarb(), 0.01);
        assertEquals(2000 * 0.35 / 9, budget.getFat(), 0.01);
        Goal goal = db.getGoal();
        // The goal uses its own 1800 kcal, not the budget's 2000: 1800 * 0.40 / 4 = 180 g carbs,
        // 1800 * 0.25 / 4 = 112.5 g protein.
        assertEquals(1800 * 0.40 / 4, goal.getDayCarb(), 0.01);
        assertEquals(1800 * 0.25 / 4, goal.getDayProtein(), 0.01);
    }

    @Test
    public void aSplitNotTotallingAHundredIsRefusedAndWithoutVipSaveOffersTheSubscription() {
        PreferenceStore.getInstance().setExpireDate("2999-01-01 00:00:00");
        NutritionGoalActivity screen = Robolectric.buildActivity(NutritionGoalActivity.class).setup().get();
        ((NumberPicker) screen.findViewById(R.id.carb_picker)).setValue(55);
        screen.findViewById(R.id.save_goal).performClick();
        assertFalse(screen.isFinishing());
        assertEquals(50, db.getMacros().getCarb());

        // With "-1" as the expiry date the user has no subscription, so the save starts
        // AccountActivity and the screen stays open.
        PreferenceStore.getInstance().setExpireDate("-1");
        screen = Robolectric.buildActivity(NutritionGoalActivity.class).setup().get();
        screen.findViewById(R.id.save_goal).performClick();
        assertFalse(screen.isFinishing());
        assertEquals(AccountActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
