/*
 * Each test reaches a screen from MainActivity by clicks and checks that the screen opens and
 * stays open. A @Before step closes and clears the static LifestyleDatabase.database, fixes the
 * identifier to user-a and reopens the database, so every test starts from the same database
 * state. home() builds the main screen and drains the looper. opened() takes the intent the last
 * click started, checks its class and builds that screen from it. choose() opens the add chooser
 * and clicks one of its rows. Clicks must come in order, because opened() consumes the
 * started-intent queue of the screen it is given.
 */
package com.syrarex.lifestyle;

import static com.syrarex.lifestyle.reminder.Fixtures.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.syrarex.lifestyle.activity.AirPlayActivity;
import com.syrarex.lifestyle.activity.FoodActivity;
import com.syrarex.lifestyle.activity.LivePreviewActivity;
import com.syrarex.lifestyle.activity.MainActivity;
import com.syrarex.lifestyle.activity.MyItemsActivity;
import com.syrarex.lifestyle.activity.SettingActivity;
import com.syrarex.lifestyle.activity.UnitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.database.LifestyleDatabase;
import app.session.PreferenceStore;

/** Settings, My items and the live pose preview, each reached from the main screen by clicks. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void freshDatabase() {
        // The handle is static and outlives a single test, so it is closed and cleared before the
        // database is opened again.
        if (LifestyleDatabase.database != null) LifestyleDatabase.database.close();
        LifestyleDatabase.database = null;
        // Every test uses the same identifier, user-a, from the point where the database is
        // reopened.
        PreferenceStore.getInstance().setIdentifier("user-a");
        new LifestyleDatabase(RuntimeEnvironment.getApplication()).openDatabase();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the work MainActivity posted during setup, so its views are in their final state
        // before the test clicks them.
        idle();
        return main;
    }

    /** The screen the last click started, checked by class and opened as Android would. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Building with the started intent passes its extras, as the system would when launching
        // the screen.
        T screen = Robolectric.buildActivity(type, next).setup().get();
        idle();
        // A screen that calls finish during setup fails here, not at a later lookup.
        assertFalse(screen.isFinishing());
        return screen;
    }

    /** A row of the add button's chooser on the main screen. */
    private static void choose(MainActivity main, int rowId) {
        main.findViewById(R.id.add_field_button).performClick();
        // The chooser is the latest dialog shown. The row is clicked inside that dialog, not in
        // the activity.
        ShadowDialog.getLatestDialog().findViewById(rowId).performClick();
    }

    @Test
    public void settingsOpenFromTheDashboardToolbarAndGoOnThroughTheUnitsRow() {
        MainActivity main = home();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        View settingsButton = null;
        // The settings button has no id to search by. The loop keeps the last ImageButton among
        // the toolbar's direct children and skips every other child type.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) settingsButton = toolbar.getChildAt(i);
        }
        assertNotNull(settingsButton);
        settingsButton.performClick();
        SettingActivity settings = opened(main, SettingActivity.class);

        RecyclerView rows = settings.findViewById(R.id.setting_recycler);
        // The item view at position 4 of the settings list, taken through Fixtures.row, opens
        // UnitActivity.
        row(rows, 4).findViewById(R.id.setting_layout).performClick();
        opened(settings, UnitActivity.class);
    }

    @Test
    public void myItemsOpenFromTheMyFoodsTabOfTheFoodPicker() {
        MainActivity main = home();
        choose(main, R.id.add_breakfast);
        FoodActivity food = opened(main, FoodActivity.class);
        TabLayout tabs = food.findViewById(R.id.tabLayout_id);
        // The third tab (index 2) must carry the food_tab3 label before it is selected. If the
        // tabs are reordered, the test fails here rather than at the later click.
        assertEquals(food.getString(R.string.food_tab3), tabs.getTabAt(2).getText().toString());
        tabs.getTabAt(2).select();
        // Drains what the tab selection posted before my_layout is looked up in the food screen.
        idle();

        food.findViewById(R.id.my_layout).performClick();
        MyItemsActivity items = opened(food, MyItemsActivity.class);
        // The My items screen has four tabs.
        assertEquals(4, ((TabLayout) items.findViewById(R.id.tabLayout_id)).getTabCount());
    }

    @Test
    public void theLivePosePreviewOpensFromTheCameraGamesList() {
        MainActivity main = home();
        choose(main, R.id.add_games);
        // The games row of the chooser opens AirPlayActivity.
        AirPlayActivity games = opened(main, AirPlayActivity.class);

        games.findViewById(R.id.preview_btn).performClick();
        LivePreviewActivity preview = opened(games, LivePreviewActivity.class);
        // LivePreviewActivity must have created preview_view during setup.
        assertNotNull(preview.findViewById(R.id.preview_view));
    }
}
