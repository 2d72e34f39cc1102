/*
 * Picks the budget from three sources in order of precedence, reading each from LifestyleDatabase
 * on every call.
 */
package app.database;

import android.content.Context;

import com.syrarex.lifestyle.Model.Budget;
import com.syrarex.lifestyle.Model.Goal;
import com.syrarex.lifestyle.Model.Macros;

/**
 * The user's daily budget (calories and grams of carbs, protein and fat) that the dashboard, the
 * meal screens and the goals screen measure against.
 */
public class BudgetProvider {

    /** Used only while the user has neither a calorie goal nor a goal with a day calorie. */
    private static final double DEFAULT_CALORIE = 2000;

    /**
     * The calorie goal the user saved on the goals screen wins. Without one, the day values of
     * the user's goal are used (set when the goal was made, grams kept in step with the macro
     * split by updateDayMacros). Without a goal, DEFAULT_CALORIE is split by the stored macro
     * percentages (4 kcal per gram of carbs or protein, 9 per gram of fat). Never null.
     */
    public Budget getBudget(Context context) {
        // BudgetProvider holds no fields; each call opens its own database helper.
        LifestyleDatabase db = new LifestyleDatabase(context);
        Budget budget = db.getBudget();
        if (budget != null) return budget;

        Goal goal = db.getGoal();
        // A goal whose day calorie is 0 or less is treated as no goal.
        if (goal != null && goal.getDayCalorie() > 0) {
            return new Budget(goal.getDayCalorie(), goal.getDayCarb(), goal.getDayProtein(), goal.getDayFat());
        }

        Macros macros = db.getMacros();
        double calorie = DEFAULT_CALORIE;
        // Example with 50/20/30 percent carbs, protein and fat: 2000 kcal gives 250 g carbs, 100 g
        // protein and about 66.7 g fat.
        return new Budget(calorie,
                calorie * macros.getCarb() / 100.0 / 4,
                calorie * macros.getProtein() / 100.0 / 4,
                calorie * macros.getFat() / 100.0 / 9);
    }
}
