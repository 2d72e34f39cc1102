/*
 * Drives the water goal screen as a subscriber: fluid ounces, bottle container, 20 fl oz per
 * bottle. The test then checks the label, the stored GoalWater, that a new screen shows the same
 * label, and that MainActivity's goals tab lists the same text. A second test checks that a
 * non-subscriber's save opens AccountActivity and leaves the stored unit at 1.
 */
package com.syrarex.lifestyle.goal;

import static com.syrarex.lifestyle.reminder.Fixtures.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.slider.Slider;
import com.syrarex.lifestyle.Model.GoalWater;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.AccountActivity;
import com.syrarex.lifestyle.activity.MainActivity;
import com.syrarex.lifestyle.activity.WaterGoalActivity;

import com.syrarex.lifestyle.reminder.Fixtures;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.database.LifestyleDatabase;
import app.home.GoalsFragment;
import app.session.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class WaterGoalActivityTest {

    @Before
    public void fresh() {
        // Resets the database before each test; the tests read it back through new
        // LifestyleDatabase(screen) rather than keeping the returned handle.
        Fixtures.freshDatabase();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aVipSavesTheGoalInFluidOuncesOfBottlesAndTheGoalsTabShowsIt() {
        PreferenceStore.getInstance().setExpireDate("2999-01-01 00:00:00");
        WaterGoalActivity screen = Robolectric.buildActivity(WaterGoalActivity.class).setup().get();
        screen.findViewById(R.id.floz_btn).performClick();
        screen.findViewById(R.id.bottle_btn).performClick();
        ((Slider) screen.findViewById(R.id.slider_volume)).setValue(20f);
        String bottles = "5 " + screen.getString(R.string.bottles);
        assertEquals(bottles, text(screen, R.id.final_txt));
        screen.findViewById(R.id.save_goal).performClick();

        assertTrue(screen.isFinishing());
        GoalWater saved = new LifestyleDatabase(screen).getGoalWater();
        // Unit 2 and container 2 are what the fl oz and bottle buttons stored; the refused save in
        // the next test keeps unit 1.
        assertEquals(2, saved.getUnit());
        assertEquals(2, saved.getContainer());
        assertEquals(100f, saved.getGoal(), 0.01);
        assertEquals(20f, saved.getVolume(), 0.01);
        // A new screen instance has to rebuild the label from the saved goal alone.
        screen = Robolectric.buildActivity(WaterGoalActivity.class).setup().get();
        assertEquals(bottles, text(screen, R.id.final_txt));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.customBottomBar)).setSelectedItemId(R.id.menu4);
        // Selecting the tab posts the fragment change to the main looper; idling runs it before
        // findFragmentById looks.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.flFragment);
        assertTrue(tab instanceof GoalsFragment);
        // Row 2 of the goals list carries the water goal, whose description must match the goal
        // screen's label.
        assertEquals(bottles, ((TextView) row(tab.getView().findViewById(R.id.goal_recycler), 2).findViewById(R.id.setting_desc)).getText().toString());
    }

    @Test
    public void withoutVipSaveOffersTheSubscriptionAndKeepsTheGoal() {
        WaterGoalActivity screen = Robolectric.buildActivity(WaterGoalActivity.class).setup().get();
        screen.findViewById(R.id.floz_btn).performClick();
        screen.findViewById(R.id.save_goal).performClick();

        assertFalse(screen.isFinishing());
        assertEquals(AccountActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The unit is still 1, so the fl oz choice was never written.
        assertEquals(1, new LifestyleDatabase(screen).getGoalWater().getUnit());
    }
}
