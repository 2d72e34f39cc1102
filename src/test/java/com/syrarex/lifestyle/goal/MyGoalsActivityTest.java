/*
 * Checks the goals settings list. edit clicks a row by position, types into a field of the dialog
 * it opens and presses save or reset. desc reads the row's summary text back. Row 1 holds the
 * calorie budget and row 4 the step goal. The second test first switches units through
 * UnitActivity, then checks that the calorie goal is shown in kilojoules while still stored in
 * kilocalories.
 */
package com.syrarex.lifestyle.goal;

import static com.syrarex.lifestyle.reminder.Fixtures.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.syrarex.lifestyle.Model.Budget;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.MyGoalsActivity;
import com.syrarex.lifestyle.activity.UnitActivity;

import com.syrarex.lifestyle.reminder.Fixtures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.database.LifestyleDatabase;
import app.session.AppConstants;
import app.session.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class MyGoalsActivityTest {

    private MyGoalsActivity goals;

    @Before
    public void fresh() {
        Fixtures.freshDatabase();
    }

    private String desc(int position) {
        // Fixtures.row gives the view at that list position, and the summary is its setting_desc
        // text.
        return ((TextView) row(goals.findViewById(R.id.setting_recycler), position).findViewById(R.id.setting_desc)).getText().toString();
    }

    /** Opens the dialog of the row at position, types text into its field and presses button. */
    private void edit(int position, int field, String text, int button) {
        row(goals.findViewById(R.id.setting_recycler), position).findViewById(R.id.setting_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reset buttons need no input, so text is null and field is ignored.
        if (text != null) ((TextView) dialog.findViewById(field)).setText(text);
        dialog.findViewById(button).performClick();
        // The idle runs work the click posted, so desc reflects the saved value.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCalorieAndStepDialogsSaveAndResetTheGoals() {
        goals = Robolectric.buildActivity(MyGoalsActivity.class).setup().get();
        LifestyleDatabase db = new LifestyleDatabase(goals);

        edit(1, R.id.calorie_txt, "1800", R.id.save_btn);
        Budget budget = db.getBudget();
        assertEquals(1800, budget.getCalorie(), 0.5);
        // Carbs follow the 50% split at 4 kcal/g, so 1800 kcal gives 225 g.
        assertEquals(1800 * 0.5 / 4, budget.getCarb(), 0.5);
        assertEquals("1800 " + goals.getString(R.string.kcal), desc(1));

        edit(4, R.id.step_txt, "8000", R.id.save_btn);
        assertEquals(8000, db.getStepGoal());
        assertEquals("8000 " + goals.getString(R.string.steps), desc(4));
        // Resetting the step goal brings back the 10000 default.
        edit(4, 0, null, R.id.reset_btn);
        assertEquals(10000, db.getStepGoal());

        edit(1, 0, null, R.id.reset_btn);
        // Resetting the calorie goal removes the budget, so getBudget returns null.
        assertEquals(null, db.getBudget());
    }

    @Test
    public void afterChoosingKilojoulesTheCalorieGoalIsShownAndEditedInKilojoules() {
        UnitActivity units = Robolectric.buildActivity(UnitActivity.class).setup().get();
        // Picks the second weight and energy options, which the asserts below show are stored as
        // unit 2.
        units.findViewById(R.id.rd_weight2).performClick();
        units.findViewById(R.id.rd_energy2).performClick();
        units.findViewById(R.id.save_btn).performClick();
        assertTrue(units.isFinishing());
        assertEquals(2, PreferenceStore.getInstance().getWeightUnit());
        assertEquals(2, PreferenceStore.getInstance().getEnergyUnit());

        goals = Robolectric.buildActivity(MyGoalsActivity.class).setup().get();
        // The 2000 kcal default shown in kJ is 2000 times AppConstants.scale, rounded.
        String kilojoules = Math.round(2000 * AppConstants.scale) + " " + goals.getString(R.string.kj);
        assertEquals(kilojoules, desc(1));
        // Saving the dialog unchanged keeps 2000 kcal stored, so the kilojoule text stays the same
        // and is not converted twice.
        edit(1, 0, null, R.id.save_btn);
        assertEquals(2000, new LifestyleDatabase(goals).getBudget().getCalorie(), 0.5);
        assertEquals(kilojoules, desc(1));
    }
}
