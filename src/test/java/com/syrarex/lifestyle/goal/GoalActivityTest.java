/*
 * Robolectric tests of the GoalActivity wizard, a ViewPager of fragments that ends by saving a
 * Goal in LifestyleDatabase. Before each test the database is reset, a profile (height, birth
 * date, genre, weight unit) is stored and the wizard is opened. page finds a view inside the
 * attached fragment of a given class. next taps the next button, lets a second pass and reports
 * the page index reached. makeGoal walks every page and returns the stored goal. The tests compare
 * lose and maintain budgets, reject a lose target above the current weight, reload a stored goal
 * for editing or deletion, and leave during the chart page.
 */
package com.syrarex.lifestyle.goal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.syrarex.lifestyle.Model.Goal;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.GoalActivity;

import com.syrarex.lifestyle.reminder.Fixtures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.LocalDate;

import app.database.LifestyleDatabase;
import app.goal.ActivityLevelFragment;
import app.goal.CalorieChartFragment;
import app.goal.GoalTypeFragment;
import app.goal.GoalWeightFragment;
import app.goal.GoalWeightFragment2;
import app.session.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class GoalActivityTest {

    /**
     * Tests that reopen the wizard replace this field, so the helpers always act on the latest
     * screen.
     */
    private GoalActivity wizard;

    @Before
    public void profile() {
        Fixtures.freshDatabase();
        PreferenceStore store = PreferenceStore.getInstance();
        store.setUserHeight(180);
        store.setUserAge("1990-06-15");
        store.setUserGenre(1);
        store.setWeightUnit(1);
        wizard = Robolectric.buildActivity(GoalActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws with the fragment's simple name when no attached fragment has that class, so a page
     * that was never created is named in the failure.
     */
    private View page(Class<? extends Fragment> type, int id) {
        for (Fragment f : wizard.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView().findViewById(id);
        }
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * The one-second idle lets the page change and delayed page work finish. The returned index
     * shows whether the wizard moved or stayed put after a refused input.
     */
    private int next() {
        wizard.findViewById(R.id.next_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((ViewPager) wizard.findViewById(R.id.viewPager)).getCurrentItem();
    }

    /** Goes through the pages with the given goal card, weights and activity card; returns the saved goal. */
    private Goal makeGoal(int goalCard, String weight, String target) {
        // Expected page order: 1 goal type, 2 current weight, 3 target weight (skipped when no
        // target is given), 4 activity level.
        assertEquals(1, next());
        page(GoalTypeFragment.class, goalCard).performClick();
        assertEquals(2, next());
        ((TextView) page(GoalWeightFragment.class, R.id.kglbs_txt)).setText(weight);
        if (target != null) {
            assertEquals(3, next());
            ((TextView) page(GoalWeightFragment2.class, R.id.kglbs_txt)).setText(target);
        }
        assertEquals(4, next());
        page(ActivityLevelFragment.class, R.id.act3_layout).performClick();
        // A lose goal stops at page 5 before 6, while other paths go straight on. The final next
        // saves the goal and must finish the wizard.
        if (next() == 5) assertEquals(6, next());
        next();
        assertTrue(wizard.isFinishing());
        return new LifestyleDatabase(wizard).getGoal();
    }

    @Test
    public void aLoseGoalIsSavedWithItsWeightsPaceDatesAndDailyBudget() {
        Goal goal = makeGoal(R.id.lose_weight_layout, "80", "70");

        // The lose card is stored as type 1 and the third activity card as level 3.
        assertEquals(1, goal.getType());
        assertEquals(180, goal.getHeight());
        assertEquals(80f, goal.getInitWeight(), 0.01);
        assertEquals(70f, goal.getGoalWeight(), 0.01);
        assertEquals(3, goal.getActivity());
        // The initial weight is also recorded as the latest weight.
        assertEquals(80f, new LifestyleDatabase(wizard).getLastWeight(), 0.01);
        // 10 kg at the preselected 0.5 kg a week: 140 days.
        assertEquals(LocalDate.parse(goal.getStartDate()).plusDays(140), LocalDate.parse(goal.getAchiveDate()));
        // Default macro split 50/20/30 of the day's calories, 4 kcal/g carbs and protein, 9 kcal/g fat.
        assertEquals(goal.getDayCalorie() * 0.5 / 4, goal.getDayCarb(), 0.01);
        // 30% of the day's calories as fat, at 9 kcal per gram.
        assertEquals(goal.getDayCalorie() * 0.3 / 9, goal.getDayFat(), 0.01);
    }

    @Test
    public void maintainingSkipsTheTargetAndPacePagesAndEatsTheDeficitOfLosingMore() {
        Goal maintain = makeGoal(R.id.maintain_weight_layout, "80", null);
        assertEquals(80f, maintain.getGoalWeight(), 0.01);
        // A maintain goal keeps the current weight as its target, and its achieve date is its
        // start date.
        assertEquals(maintain.getStartDate(), maintain.getAchiveDate());

        // A second wizard over the same profile gives a lose goal whose budget can be compared
        // with the maintain goal's.
        wizard = Robolectric.buildActivity(GoalActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Goal lose = makeGoal(R.id.lose_weight_layout, "80", "70");
        // 0.5 kg a week at 7700 kcal per kg is 550 kcal a day.
        assertEquals(maintain.getDayCalorie() - 550, lose.getDayCalorie(), 1);
    }

    @Test
    public void aLoseTargetAboveTheCurrentWeightIsRefusedAndAStoredGoalIsLoadedForEditingOrDeleted() {
        next();
        page(GoalTypeFragment.class, R.id.lose_weight_layout).performClick();
        next();
        ((TextView) page(GoalWeightFragment.class, R.id.kglbs_txt)).setText("80");
        next();
        ((TextView) page(GoalWeightFragment2.class, R.id.kglbs_txt)).setText("85");
        // An 85 kg lose target above the current 80 kg keeps the wizard on page 3, shows the
        // weight alert and leaves it open.
        assertEquals(3, next());
        assertEquals(View.VISIBLE, page(GoalWeightFragment2.class, R.id.weight_alert).getVisibility());
        assertFalse(wizard.isFinishing());

        makeGoalAfterReopen();
        // Reopening loads the stored gain goal's weights, formatted with one decimal place.
        assertEquals("60.0", ((TextView) page(GoalWeightFragment.class, R.id.kglbs_txt)).getText().toString());
        assertEquals("65.0", ((TextView) page(GoalWeightFragment2.class, R.id.kglbs_txt)).getText().toString());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.delete_btn).getVisibility());
        wizard.findViewById(R.id.delete_btn).performClick();
        assertTrue(wizard.isFinishing());
        // Deleting the stored goal closes the wizard and leaves no goal in the database.
        assertNull(new LifestyleDatabase(wizard).getGoal());
    }

    @Test
    public void leavingWhileTheChartPageWaitsToCountDoesNotCrash() {
        // The controller is kept so the test can drive the activity's lifecycle by hand.
        ActivityController<GoalActivity> screen = Robolectric.buildActivity(GoalActivity.class).setup();
        wizard = screen.get();
        next();
        page(GoalTypeFragment.class, R.id.maintain_weight_layout).performClick();
        next();
        ((TextView) page(GoalWeightFragment.class, R.id.kglbs_txt)).setText("80");
        assertEquals(4, next());
        page(ActivityLevelFragment.class, R.id.act3_layout).performClick();
        // Tapped without idling, so the chart page's delayed work is still pending when the
        // activity is destroyed.
        wizard.findViewById(R.id.next_btn).performClick();
        View chart = page(CalorieChartFragment.class, R.id.chart_cal);
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once the pending work runs after destruction, it must not crash, and the chart view ends
        // up gone.
        assertEquals(View.GONE, chart.getVisibility());
    }

    /**
     * Opens a fresh wizard, stores a 60 to 65 kg gain goal, then opens another wizard, which
     * starts with that goal loaded.
     */
    private void makeGoalAfterReopen() {
        wizard = Robolectric.buildActivity(GoalActivity.class).setup().get();
        makeGoal(R.id.gain_weight_layout, "60", "65");
        wizard = Robolectric.buildActivity(GoalActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
