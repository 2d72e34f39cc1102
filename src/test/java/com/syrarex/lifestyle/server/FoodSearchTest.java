/*
 * Drives the food picker for lunch (mealId 2) against the server's catalogue. The tests cover a
 * text search, a barcode scan and a report on a food. Each ends with a check in the local diary
 * tables or in the server's tables. Setup signs in through StandIn and swaps in a fresh diary;
 * results load asynchronously, so each list is polled with StandIn.await before rows are read.
 */
package com.syrarex.lifestyle.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.syrarex.lifestyle.Model.FoodItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.BarcodeScannerActivity;
import com.syrarex.lifestyle.activity.FoodActivity;
import com.syrarex.lifestyle.activity.ViewFoodActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.database.LifestyleDatabase;
import app.food.FoodSearchFragment;

/** Food search, the barcode path and the food report, answered by the server stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class FoodSearchTest {

    private LifestyleDatabase db;
    /**
     * The signed-in user's id, used to find this user's rows in the server's tables.
     */
    private String userId;

    @Before
    public void setUp() {
        userId = StandIn.signIn();
        db = StandIn.freshDiary();
    }

    private ActivityController<FoodActivity> pickerForLunch() {
        Intent intent = new Intent().putExtra("mealId", 2).putExtra("date", "Today");
        return Robolectric.buildActivity(FoodActivity.class, intent).setup();
    }

    private static RecyclerView results(FoodActivity picker) {
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f instanceof FoodSearchFragment) return f.getView().findViewById(R.id.food_recycler);
        }
        // Reaching here means the picker has no FoodSearchFragment whose results could be read.
        throw new AssertionError("no search tab");
    }

    /** Types the words in the search field and sends them with the keyboard's search key. */
    private static RecyclerView search(FoodActivity picker, String words) {
        EditText search = picker.findViewById(R.id.search_txt);
        search.setText(words);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return results(picker);
    }

    /** Taps the result row and opens the food screen it starts. */
    private static ViewFoodActivity open(FoodActivity picker, RecyclerView list, int position) {
        StandIn.row(list, position).findViewById(R.id.food_layout).performClick();
        Intent food = shadowOf(picker).getNextStartedActivity();
        assertEquals(ViewFoodActivity.class.getName(), food.getComponent().getClassName());
        // Building the started intent into a real ViewFoodActivity lets the test work the screen
        // the tap would open.
        return Robolectric.buildActivity(ViewFoodActivity.class, food).setup().get();
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) StandIn.row(list, position).findViewById(R.id.food_name)).getText().toString();
    }

    @Test
    public void aSearchedFoodOpensWithItsCatalogueFactsAndLogsToTheMeal() {
        FoodActivity picker = pickerForLunch().get();
        RecyclerView list = search(picker, "apple");
        StandIn.await("search results", () -> StandIn.count(list) == 2);
        assertEquals("Apple, raw, with skin", name(list, 0));
        assertEquals("Babyfood, applesauce, strained", name(list, 1));

        ViewFoodActivity food = open(picker, list, 0);
        // The food travels as a serializable extra; calories are per 100 g, and the first unit
        // weighs 182 g.
        FoodItem item = (FoodItem) food.getIntent().getSerializableExtra("foodItem");
        assertEquals(52, item.getCal(), 0);
        assertEquals(107, item.getPot(), 0);
        assertEquals(182, item.getUnits().get(0).getGram(), 0);
        ((EditText) food.findViewById(R.id.input_val)).setText("2");
        food.findViewById(R.id.add_button).performClick();
        assertTrue(food.isFinishing());
        // Worked: 52 kcal per 100 g x 1.82 (182 g per unit) x 2 units = 189.28 kcal.
        assertEquals(52 * 1.82 * 2, num("SELECT calorie FROM log_food WHERE mealId = 2 AND foodId = '801'"), 0.01);
        // The logged row records the chosen unit by its id, 3.
        assertEquals(3, num("SELECT unitId FROM log_food WHERE foodId = '801'"), 0);
    }

    @Test
    public void aScannedBarcodeFindsItsFood() {
        ActivityController<FoodActivity> picker = pickerForLunch();
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
        // The scanner is handed a decoded EAN-13 result directly, so no camera is involved.
        scanner.handleResult(new Result("2000000001340", null, null, BarcodeFormat.EAN_13));
        // The picker goes through pause and resume, as when coming back from the scanner, before
        // its results are read.
        picker.pause().resume();
        RecyclerView list = results(picker.get());
        StandIn.await("barcode result", () -> StandIn.count(list) == 1);
        assertEquals("Tuna, light, canned in water, drained", name(list, 0));
        ViewFoodActivity food = open(picker.get(), list, 0);
        ((EditText) food.findViewById(R.id.input_val)).setText("1");
        food.findViewById(R.id.add_button).performClick();
        // Worked: one unit of 165 g at 116 kcal per 100 g gives 116 x 1.65 = 191.4 kcal.
        assertEquals(116 * 1.65, num("SELECT calorie FROM log_food WHERE foodId = '1602'"), 0.01);
    }

    @Test
    public void aReportOnAFoodIsKeptByTheServer() {
        FoodActivity picker = pickerForLunch().get();
        RecyclerView list = search(picker, "cheddar");
        // Any cheddar result will do; the first one is opened.
        StandIn.await("search results", () -> StandIn.count(list) > 0);
        ViewFoodActivity food = open(picker, list, 0);

        food.findViewById(R.id.report_layout).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        ((CheckBox) report.findViewById(R.id.check2)).setChecked(true);
        ((CheckBox) report.findViewById(R.id.check4)).setChecked(true);
        // The report has two steps: tick reasons and press Next, then write the text and press
        // Next again to send.
        report.findViewById(R.id.next_btn).performClick();
        ((EditText) report.findViewById(R.id.report_food_sug)).setText("Sodium is 653 mg on my label");
        report.findViewById(R.id.next_btn).performClick();
        // The dialog closing marks the report as sent.
        StandIn.await("report sent", () -> !report.isShowing());

        // Ticked boxes 2 and 4 are stored as the reasons string "24".
        assertEquals("24", StandIn.server("SELECT reasons FROM food_reports WHERE userId = ? AND foodId = '403'", userId));
        assertEquals("Sodium is 653 mg on my label",
                StandIn.server("SELECT description FROM food_reports WHERE userId = ? AND foodId = '403'", userId));
        // No warning shows after a successful send.
        assertFalse(report.findViewById(R.id.alert_warn).getVisibility() == View.VISIBLE);
    }

    private static double num(String sql) {
        try (android.database.Cursor c = LifestyleDatabase.database.rawQuery(sql, null)) {
            // Returns the first column of the first row as a double, or -1 when nothing matches,
            // so a missing log row fails the equality checks.
            return c.moveToFirst() ? c.getDouble(0) : -1;
        }
    }
}
