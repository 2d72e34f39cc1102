/*
 * Drives the food picker as a meal overview starts it, so the lunch meal id travels in the
 * picker's intent. Tests follow that id into quick add and into a food logged from the favourites
 * page. They also check that a barcode typed after leaving the scanner is searched unchanged, and
 * that creating an own food depends on whether the user's expiry date has passed.
 */
package com.syrarex.lifestyle.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.AddQuickActivity;
import com.syrarex.lifestyle.activity.BarcodeScannerActivity;
import com.syrarex.lifestyle.activity.CreateFoodActivity;
import com.syrarex.lifestyle.activity.FoodActivity;
import com.syrarex.lifestyle.activity.MealOverviewActivity;
import com.syrarex.lifestyle.activity.ViewFoodActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.food.MyFood1Fragment;
import app.food.MyFoodFragment;

import app.database.LifestyleDatabase;
import app.session.PreferenceStore;

/** The food picker that a meal's add button opens, and its own-items page. */
@RunWith(RobolectricTestRunner.class)
public class FoodPickerTest {

    @Before
    public void setUp() {
        Diary.open();
    }

    /**
     * Clicks the overview button with id add_exercise_btn and asserts that it starts FoodActivity.
     * The picker is built from that very intent, so it sees mealId 2 and the date.
     */
    private ActivityController<FoodActivity> pickerForLunch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MealOverviewActivity.class)
                .putExtra("mealId", 2).putExtra("date", Diary.DAY);
        MealOverviewActivity lunch = Robolectric.buildActivity(MealOverviewActivity.class, intent).setup().get();
        lunch.findViewById(R.id.add_exercise_btn).performClick();
        Intent picker = shadowOf(lunch).getNextStartedActivity();
        assertEquals(FoodActivity.class.getName(), picker.getComponent().getClassName());
        return Robolectric.buildActivity(FoodActivity.class, picker).setup();
    }

    @Test
    public void theMealsPickerOpensQuickAddForThatMeal() {
        FoodActivity picker = pickerForLunch().get();
        picker.findViewById(R.id.add_calorie_layout).performClick();
        Intent quick = shadowOf(picker).getNextStartedActivity();
        assertEquals(AddQuickActivity.class.getName(), quick.getComponent().getClassName());
        // Quick add receives the picker's meal id, 2, not the default 0.
        assertEquals(2, quick.getIntExtra("mealId", 0));
    }

    @Test
    public void aBarcodeTypedByHandAfterTheScannerIsSearchedAsTyped() {
        ActivityController<FoodActivity> picker = pickerForLunch();
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
        // Choosing to type the barcode closes the scanner. The picker shows the barcode dialog
        // only after it is paused and resumed.
        scanner.findViewById(R.id.write_barcode).performClick();
        assertTrue(scanner.isFinishing());
        picker.pause().resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.barcode_txt)).setText("0012345678905");
        dialog.findViewById(R.id.search_btn).performClick();
        // The typed digits are stored unchanged, leading zeros included, in the static
        // FoodActivity.barcodeTxt.
        assertEquals("0012345678905", FoodActivity.barcodeTxt);
    }

    @Test
    public void aFavouriteFoodIsListedInThePickerAndLogsFromThere() {
        // This food screen has no meal id and is used only to mark the apple as a favourite.
        Intent food = new Intent(RuntimeEnvironment.getApplication(), ViewFoodActivity.class).putExtra("foodItem", Diary.apple());
        Robolectric.buildActivity(ViewFoodActivity.class, food).setup().get().findViewById(R.id.fav_btn).performClick();

        FoodActivity picker = pickerForLunch().get();
        Fragment myItems = picker.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyFoodFragment).findFirst().get();
        // Favourites sit in the MyFood1Fragment child of the picker's MyFoodFragment page.
        Fragment favourites = myItems.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyFood1Fragment).findFirst().get();
        RecyclerView list = favourites.getView().findViewById(R.id.food_recycler);
        Diary.firstRow(list).findViewById(R.id.food_layout).performClick();
        Intent open = shadowOf(picker).getNextStartedActivity();
        ViewFoodActivity screen = Robolectric.buildActivity(ViewFoodActivity.class, open).setup().get();
        ((EditText) screen.findViewById(R.id.input_val)).setText("1");
        screen.findViewById(R.id.add_button).performClick();
        // One cup logged from the favourites page lands in the lunch column of log_daily, which
        // shows the meal id passed from picker to food screen.
        assertEquals(130, Diary.num("SELECT lunch FROM log_daily"), 0.01);
    }

    @Test
    public void aFreeUserWithAFoodIsOfferedTheUpgradeAndASubscriberCreatesAnother() {
        // With one own food for u1 and no expiry date set, the create button starts nothing and
        // shows a dialog instead.
        LifestyleDatabase.database.execSQL("INSERT INTO my_foods (foodId, name, identifier) VALUES ('x', 'Bar', 'u1')");
        FoodActivity picker = pickerForLunch().get();
        picker.findViewById(R.id.create_food_layout).performClick();
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A far-future expiry date lets the next click start CreateFoodActivity; a new picker is
        // built after the change.
        PreferenceStore.getInstance().setExpireDate("2999-01-01 00:00:00");
        picker = pickerForLunch().get();
        picker.findViewById(R.id.create_food_layout).performClick();
        assertEquals(CreateFoodActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }
}
