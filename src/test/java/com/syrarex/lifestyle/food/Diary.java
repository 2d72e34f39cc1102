/*
 * Prepares a fresh diary for each test and wraps the steps that several tests repeat. open resets
 * the static database connection and the shared preferences that the screens read, so it must run
 * before any screen is built. num and text then read single values straight from that connection.
 * logApple, overview and the row helpers drive real activities through Robolectric, and apple
 * supplies the one food that every expected figure in the tests derives from.
 */
package com.syrarex.lifestyle.food;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.syrarex.lifestyle.Model.FoodItem;
import com.syrarex.lifestyle.Model.FoodUnit;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.MealOverviewActivity;
import com.syrarex.lifestyle.activity.ViewFoodActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import app.database.LifestyleDatabase;
import app.session.AppConstants;
import app.session.PreferenceStore;

/** Test support: a fresh diary database for the active day, and row reads from it. */
final class Diary {
    /**
     * A fixed day keeps the diary independent of the real clock; open makes it the active day and
     * overview passes it as the date extra.
     */
    static final String DAY = "2026-12-15";

    /** The connection is static, so each test reopens it on its own copy of the asset database. */
    static LifestyleDatabase open() {
        if (LifestyleDatabase.database != null) LifestyleDatabase.database.close();
        LifestyleDatabase.database = null;
        // Resets the energy scale to 1 (kilocalories) because it is static, and a kilojoule test
        // leaves it at 4.184.
        AppConstants.scale = 1f;
        PreferenceStore.getInstance().setActiveDay(DAY);
        // FoodPickerTest writes its own my_foods row with this same identifier, u1.
        PreferenceStore.getInstance().setIdentifier("u1");
        LifestyleDatabase db = new LifestyleDatabase(RuntimeEnvironment.getApplication());
        db.openDatabase();
        return db;
    }

    /**
     * Returns the first column of the first row as a double, or -1 when the query yields no row,
     * so a count or flag check can tell a missing row from zero. The try block closes the cursor.
     */
    static double num(String sql, String... args) {
        try (Cursor c = LifestyleDatabase.database.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getDouble(0) : -1;
        }
    }

    /**
     * Works like num but for text, returning null when there is no row.
     */
    static String text(String sql, String... args) {
        try (Cursor c = LifestyleDatabase.database.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Logs cups of apple from the food screen, as a search result opens it for a meal. */
    static ViewFoodActivity logApple(String cups, int mealId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewFoodActivity.class)
                .putExtra("foodItem", apple()).putExtra("mealId", mealId);
        // setup runs the activity through create, start and resume so its views exist before the
        // quantity is typed. Callers check isFinishing on the returned screen to see whether the
        // entry was accepted.
        ViewFoodActivity screen = Robolectric.buildActivity(ViewFoodActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.input_val)).setText(cups);
        screen.findViewById(R.id.add_button).performClick();
        return screen;
    }

    /** The meal screen the dashboard opens for one meal of the active day. */
    static MealOverviewActivity overview(int mealId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MealOverviewActivity.class)
                .putExtra("mealId", mealId).putExtra("date", DAY);
        return Robolectric.buildActivity(MealOverviewActivity.class, intent).setup().get();
    }

    /** The first row of the meal screen's list. */
    static View firstLogRow(MealOverviewActivity overview) {
        return firstRow(overview.findViewById(R.id.food_recycler));
    }

    /** The first row of a list, laid out at a phone's size (the lists sit in scroll views). */
    static View firstRow(RecyclerView list) {
        return row(list, 0);
    }

    static View row(RecyclerView list, int index) {
        // Without a measure and layout pass the list has no child views and getChildAt returns
        // null. A 1080 by 1920 pixel area leaves room for the first rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(index);
    }

    /** A searched food as the server lists it: nutrients per 100 g, one 250 g cup and grams. */
    static FoodItem apple() {
        // At 52 per 100 g, one 250 g cup comes to 130 kcal and 200 g to 104, the figures the tests
        // assert.
        return new FoodItem("f1", "Apple", "", 1, 0, 52, 0.3, 14, 2.4, 10, 0.2, 0, 0, 0, 0, 0, 1, 107, 0.1, 6,
                new ArrayList<>(Arrays.asList(new FoodUnit(5, "cup", 250), new FoodUnit(1, "g", 1))));
    }
}
