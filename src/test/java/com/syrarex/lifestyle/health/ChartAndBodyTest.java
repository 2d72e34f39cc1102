/*
 * Covers ChartActivity summaries and the BodyActivity log against a per-test database from
 * Screens.open(), which also makes user-a the current user. Readings are written directly through
 * LifestyleDatabase with dates relative to now (daysAgo, the current month), so the chart periods
 * and month chips see them whatever day the tests run. The tests check glucose averaging per user
 * and in mmol, exercise calories, the free calorie fallback without a subscription, month
 * averaging of weights, unit conversion of shown values and which add screen each body type opens.
 */
package com.syrarex.lifestyle.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.syrarex.lifestyle.health.Screens.start;
import static com.syrarex.lifestyle.health.Screens.text;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.syrarex.lifestyle.Model.GlucoseItem;
import com.syrarex.lifestyle.Model.LogExercise;
import com.syrarex.lifestyle.Model.SizeItem;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.AddBodySize;
import com.syrarex.lifestyle.activity.AddBodySize2;
import com.syrarex.lifestyle.activity.BodyActivity;
import com.syrarex.lifestyle.activity.ChartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.database.LifestyleDatabase;
import app.session.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class ChartAndBodyTest {

    private LifestyleDatabase db;
    /**
     * The singleton is the same store the screens read, so units, identifier and expiry set here
     * are what they see.
     */
    private final PreferenceStore prefs = PreferenceStore.getInstance();

    @Before
    public void freshDatabase() {
        db = Screens.open();
    }

    private static String daysAgo(int days, String pattern) {
        // days * 86400000L is long arithmetic, so large day counts do not overflow int; daysAgo(1)
        // is exactly 24 hours before now, formatted with US digits.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    private ChartActivity chart(int type) {
        // The chartType extra picks the chart; a locked type without a subscription falls back to
        // the calorie chart (third test).
        return start(ChartActivity.class, new Intent().putExtra("chartType", type));
    }

    @Test
    public void theGlucoseChartSummarisesTheUsersReadingsInTheirUnit() {
        prefs.setExpireDate("2999-01-01 00:00:00");
        // Glucose unit 2 is shown as mmol; readings are stored in mg/dL, so 5 / 0.0555 ≈ 90.1 is
        // stored and shown back as 5.
        prefs.setGlucoseUnit(2);
        db.insertGlucose(new GlucoseItem(0, 5 / 0.0555f, daysAgo(1, "yyyy-MM-dd HH:mm:ss")));
        db.insertGlucose(new GlucoseItem(0, 7 / 0.0555f, daysAgo(0, "yyyy-MM-dd HH:mm:ss")));
        // The 300 reading is stored while user-b is current. Switching back to user-a before
        // opening means it must be left out, or the average would not be 6.
        prefs.setIdentifier("user-b");
        db.insertGlucose(new GlucoseItem(0, 300, daysAgo(0, "yyyy-MM-dd HH:mm:ss")));
        prefs.setIdentifier("user-a");

        ChartActivity chart = chart(ChartActivity.TYPE_GLUCOSE);
        String summary = text(chart, R.id.summary_txt);
        String unit = chart.getString(R.string.mmol);
        // (5 + 7) / 2 = 6 mmol is the average, and the summary also lists both readings.
        assertTrue(summary, summary.startsWith(chart.getString(R.string.chart_average) + " 6 " + unit));
        assertTrue(summary, summary.contains(" 5 " + unit) && summary.contains(" 7 " + unit));
    }

    @Test
    public void theExerciseChartShowsTheBurnedCaloriesOfTheLoggedDay() {
        prefs.setExpireDate("2999-01-01 00:00:00");
        // A logged exercise with 294 as its burned calories; the exercise chart summary must show
        // it as kcal.
        db.saveLogExercise(new LogExercise(0, "12", 30, 294, "", 0));
        String summary = text(chart(ChartActivity.TYPE_EXERCISE), R.id.summary_txt);
        assertTrue(summary, summary.contains(" 294 kcal"));
    }

    @Test
    public void withoutASubscriptionALockedChartTypeOpensOnTheFreeCalorieChart() {
        // No expiry date is set here, so the glucose chart is locked and the title shows the
        // calorie chart.
        ChartActivity chart = chart(ChartActivity.TYPE_GLUCOSE);
        assertEquals(chart.getString(R.string.chart_type_calorie), text(chart, R.id.chart_title));
    }

    @Test
    public void theBodyLogsMonthChipAveragesEachMonthsWeights() {
        Calendar day = Calendar.getInstance();
        // Day 1 of this month, then the same calendar moved back a month gives the previous
        // month's "yyyy-MM-" prefix.
        day.set(Calendar.DAY_OF_MONTH, 1);
        String thisMonth = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        day.add(Calendar.MONTH, -1);
        String lastMonth = new SimpleDateFormat("yyyy-MM-", Locale.US).format(day.getTime());
        db.saveWeight(new SizeItem(0, 80f, lastMonth + "05"));
        db.saveWeight(new SizeItem(0, 84f, lastMonth + "15"));
        // Last month averages (80 + 84) / 2 = 82 kg; this month has only 86 kg.
        db.saveWeight(new SizeItem(0, 86f, thisMonth));

        BodyActivity body = start(BodyActivity.class, new Intent());
        String kg = " " + body.getString(R.string.weight_txt2);
        // Before a chip is chosen, the change spans the single weights: 86 - 80 = +6.
        assertEquals(body.getString(R.string.body_change) + " +6" + kg, text(body, R.id.change_txt));
        RecyclerView chips = body.findViewById(R.id.period_recycler);
        // Scrolls chip 2 into range; Screens.row then lays the list out so that position has a
        // bound holder.
        chips.scrollToPosition(2);
        Screens.row(chips, 2).findViewById(R.id.cat_item_layout).performClick();
        assertEquals("86" + kg, text(body, R.id.last_value_txt));
        // On the month chip the change compares monthly averages: 86 - 82 = +4.
        assertEquals(body.getString(R.string.body_change) + " +4" + kg, text(body, R.id.change_txt));
    }

    @Test
    public void theBodyLogShowsTheLatestValuesInTheUsersUnitsAndOpensTheRightAddScreen() {
        // Unit 2 for weight and body means pounds and inches, as the 2.205 and 25.4 factors below
        // show.
        prefs.setWeightUnit(2);
        prefs.setBodyUnit(2);
        // 25.4 cm stored as type 4 (waist) is expected back as 10 inches.
        db.saveBodySize(4, new SizeItem(0, 25.4f, daysAgo(1, "yyyy-MM-dd")));
        db.saveWeight(new SizeItem(0, 80f, daysAgo(10, "yyyy-MM-dd")));
        db.saveWeight(new SizeItem(0, 82f, daysAgo(2, "yyyy-MM-dd")));

        BodyActivity body = start(BodyActivity.class, new Intent());
        // The latest weight of 82 kg is shown in pounds through BodyActivity.formatNumber, and the
        // change is (82 - 80) * 2.205.
        assertTrue(text(body, R.id.last_value_txt).startsWith(BodyActivity.formatNumber(82 * 2.205f) + " "));
        assertTrue(text(body, R.id.change_txt).contains("+" + BodyActivity.formatNumber(2 * 2.205f)));
        body.findViewById(R.id.add_btn_layout).performClick();
        // Without bodyId the screen is the weight log, and its add button passes sizeType 1.
        assertEquals(1, shadowOf(body).getNextStartedActivity().getIntExtra("sizeType", 0));

        BodyActivity waist = start(BodyActivity.class, new Intent().putExtra("bodyId", 4));
        assertEquals("10 " + waist.getString(R.string.size_txt2), text(waist, R.id.last_value_txt));
        waist.findViewById(R.id.add_btn_layout).performClick();
        Intent add = shadowOf(waist).getNextStartedActivity();
        assertEquals(AddBodySize.class.getName(), add.getComponent().getClassName());
        assertEquals(4, add.getIntExtra("sizeType", 0));

        // bodyId 3 opens AddBodySize2 rather than AddBodySize; HealthLogTest shows type 3 is the
        // body fat estimate.
        BodyActivity fat = start(BodyActivity.class, new Intent().putExtra("bodyId", 3));
        fat.findViewById(R.id.add_btn_layout).performClick();
        assertEquals(AddBodySize2.class.getName(), shadowOf(fat).getNextStartedActivity().getComponent().getClassName());
    }
}
