/*
 * Draws one chart at a time from the log reports and keeps the type strip, period chips, body
 * picker and summary text in step with it. Every change of type, period or measure ends in
 * loadChart. loadChart fills the points list through addPoint or loadChartBars and reverses it
 * with finishPoints so that x runs oldest to newest. It then hands the points to the bar,
 * stacked-bar, line or candle drawer, and prepare shows only the chart in use with its labels and
 * limit lines. The summary and the tap read-out reuse the same points and unitLabel. BodyActivity
 * shares the static date helpers.
 */
package com.syrarex.lifestyle.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BodyAdapter2;
import app.adapter.ChartTypeAdapter;
import app.adapter.ChartTypeSelectAdapter;
import app.adapter.FoodCatAdapter;
import app.database.BudgetProvider;
import app.database.ChartMarkerView;
import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import app.database.UserSession;
import app.session.AppConstants;
import app.session.PreferenceStore;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.syrarex.lifestyle.Model.BPReport;
import com.syrarex.lifestyle.Model.CBFReport;
import com.syrarex.lifestyle.Model.CalorieReport;
import com.syrarex.lifestyle.Model.ChartBar;
import com.syrarex.lifestyle.Model.ChartItem;
import com.syrarex.lifestyle.Model.ChartPeriod;
import com.syrarex.lifestyle.Model.ChartTypeItem;
import com.syrarex.lifestyle.Model.FoodCat;
import com.syrarex.lifestyle.Model.Goal;
import com.syrarex.lifestyle.Model.OtherReport;
import com.syrarex.lifestyle.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Charts of the logs, read through LifestyleDatabase's report methods: calories eaten and burned
 * against the budget, macros, weight, BMI, body measurements, blood pressure, blood glucose, water,
 * exercise and steps. The chart type is picked in a strip (ChartTypeSelectAdapter) or in the "all
 * charts" dialog with descriptions (ChartTypeAdapter); the first type is free, the others need a
 * subscription (the adapters send other users to AccountActivity). The period chips
 * (FoodCatAdapter mode 9) choose days (the last 90 days, or the latest 90 entries for weight and
 * body), weekly or monthly averages. Body measurements pick their measure in a row of body items
 * (BodyAdapter2). Tapping a point shows its value in a ChartMarkerView and under the chart.
 * Optional extras: int "chartType" (TYPE_*), "bodyId" (BodyActivity's ids) and "period" (1-3).
 */
public class ChartActivity extends AppCompatActivity {

    /**
     * Type ids are 1-based and index TYPE_NAMES, TYPE_DESCS, TYPE_IMAGES and TYPE_COLORS as type -
     * 1, so the constants and all four arrays must stay in the same order.
     */
    public static final int TYPE_CALORIE = 1;
    public static final int TYPE_MACRO = 2;
    public static final int TYPE_WEIGHT = 3;
    public static final int TYPE_BMI = 4;
    public static final int TYPE_BODY = 5;
    public static final int TYPE_PRESSURE = 6;
    public static final int TYPE_GLUCOSE = 7;
    public static final int TYPE_WATER = 8;
    public static final int TYPE_EXERCISE = 9;
    public static final int TYPE_STEPS = 10;

    private static final int[] TYPE_NAMES = {R.string.chart_type_calorie, R.string.chart_type_macro,
            R.string.chart_type_weight, R.string.chart_type_bmi, R.string.chart_type_body,
            R.string.chart_type_pressure, R.string.chart_type_glucose, R.string.chart_type_water,
            R.string.chart_type_exercise, R.string.chart_type_steps};
    private static final int[] TYPE_DESCS = {R.string.chart_desc_calorie, R.string.chart_desc_macro,
            R.string.chart_desc_weight, R.string.chart_desc_bmi, R.string.chart_desc_body,
            R.string.chart_desc_pressure, R.string.chart_desc_glucose, R.string.chart_desc_water,
            R.string.chart_desc_exercise, R.string.chart_desc_steps};
    /** Preview images of the "all charts" dialog. */
    private static final int[] TYPE_IMAGES = {R.drawable.chart_img_calorie, R.drawable.chart_img_macro,
            R.drawable.chart_img_weight, R.drawable.chart_img_bmi, R.drawable.chart_img_body,
            R.drawable.chart_img_pressure, R.drawable.chart_img_glucose, R.drawable.chart_img_water,
            R.drawable.chart_img_exercise, R.drawable.chart_img_steps};
    /** Colours of the strip's icons and of each type's chart. */
    private static final int[] TYPE_COLORS = {R.color.orange, R.color.purple_500, R.color.blue,
            R.color.teal_200, R.color.papaya, R.color.chart_red, R.color.pink, R.color.blue1,
            R.color.chart_green, R.color.purple_200};

    private ImageView backButton;
    private TextView titleText, allChartsButton, chartTitle, chartDesc, summaryText, selectedText, bodyLogButton;
    private RecyclerView typeRecycler, periodRecycler, bodyRecycler;
    private BarChart barChart;
    private LineChart lineChart;
    private CandleStickChart candleChart;

    private final List<ChartTypeItem> typeItems = new ArrayList<>();
    private final List<ChartTypeItem> dialogTypeItems = new ArrayList<>();
    private final List<FoodCat> periods = new ArrayList<>();
    private final List<ChartItem> bodyItems = new ArrayList<>();
    private ChartTypeSelectAdapter typeAdapter;
    private ChartTypeAdapter dialogTypeAdapter;
    private FoodCatAdapter periodAdapter;
    private BodyAdapter2 bodyAdapter;
    private AlertDialog typeDialog;

    private LifestyleDatabase database;
    /**
     * Whether types beyond the first may be shown; read from UserSession in onCreate and refreshed
     * in onResume.
     */
    private boolean unlocked;
    private int chartType = TYPE_CALORIE;
    /** 1 days (or the latest 90 entries), 2 weekly averages, 3 monthly averages. */
    private int period = 1;
    /**
     * The measure charted by the body type; onCreate moves it off BODY_WEIGHT because weight has
     * its own type.
     */
    private int bodyId = BodyActivity.BODY_WEIGHT;

    /** The shown points, oldest first; x of point i is i. */
    private final List<Point> points = new ArrayList<>();
    /**
     * Unit appended to values in the summary and the tap read-out; every branch of loadChart sets
     * it, and an empty label, as for BMI, shows no unit.
     */
    private String unitLabel = "";

    /** One x position of the chart: its label and its values (one per series, or stack part). */
    private static class Point {
        /**
         * Group key from periodKey, or the running index for period 1 weight and body points;
         * addPoint merges a row into the last point only when the keys are equal.
         */
        final String key;
        String label;
        /**
         * Running averages per series or stack part, updated in place by addPoint.
         */
        final float[] values;
        /**
         * Rows merged into this point so far, which weights the running average.
         */
        int count = 1;

        Point(String key, String label, float[] values) {
            this.key = key;
            this.label = label;
            this.values = values;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(newBase)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);

        backButton = findViewById(R.id.back_btn);
        titleText = findViewById(R.id.page_title);
        allChartsButton = findViewById(R.id.all_charts_btn);
        chartTitle = findViewById(R.id.chart_title);
        chartDesc = findViewById(R.id.chart_desc);
        summaryText = findViewById(R.id.summary_txt);
        selectedText = findViewById(R.id.selected_txt);
        bodyLogButton = findViewById(R.id.body_log_btn);
        typeRecycler = findViewById(R.id.chart_type_recycler);
        periodRecycler = findViewById(R.id.period_recycler);
        bodyRecycler = findViewById(R.id.body_recycler);
        barChart = findViewById(R.id.bar_chart);
        lineChart = findViewById(R.id.line_chart);
        candleChart = findViewById(R.id.candle_chart);

        Typeface boldFont = ResourcesCompat.getFont(this, R.font.bold);
        Typeface mediumFont = ResourcesCompat.getFont(this, R.font.medium);
        Typeface lightFont = ResourcesCompat.getFont(this, R.font.light);
        titleText.setTypeface(boldFont);
        chartTitle.setTypeface(boldFont);
        chartDesc.setTypeface(lightFont);
        summaryText.setTypeface(mediumFont);
        selectedText.setTypeface(boldFont);
        allChartsButton.setTypeface(mediumFont);
        bodyLogButton.setTypeface(mediumFont);

        database = new LifestyleDatabase(this);
        unlocked = new UserSession().isVip();

        // A missing extra keeps its default; the values are checked just below.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            chartType = extras.getInt("chartType", TYPE_CALORIE);
            bodyId = extras.getInt("bodyId", BodyActivity.BODY_WEIGHT);
            period = extras.getInt("period", 1);
        }
        // An unknown type, or any type beyond the first without a subscription, falls back to the
        // calorie chart.
        if (chartType < TYPE_CALORIE || chartType > TYPE_STEPS || (chartType > TYPE_CALORIE && !unlocked)) {
            chartType = TYPE_CALORIE;
        }
        if (period < 1 || period > 3) {
            period = 1;
        }

        backButton.setOnClickListener(v -> finish());
        allChartsButton.setOnClickListener(v -> showTypeDialog());
        // The body log opens on the charted measure for the body type, and on weight for the
        // weight and BMI types.
        bodyLogButton.setOnClickListener(v -> {
            Intent intent = new Intent(ChartActivity.this, BodyActivity.class);
            intent.putExtra("bodyId", chartType == TYPE_BODY ? bodyId : BodyActivity.BODY_WEIGHT);
            startActivity(intent);
        });

        // Strip items carry the type colours; the dialog builds its own copy with preview images.
        loadTypeItems(typeItems, false);
        typeRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // unlocked lets the adapter tell the locked types apart and route them to AccountActivity.
        typeAdapter = new ChartTypeSelectAdapter(typeItems, this, 2, unlocked);
        typeRecycler.setAdapter(typeAdapter);

        BodyActivity.loadPeriods(this, periods, period);
        periodRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Mode 9 routes chip taps to this activity's selectCategory.
        periodAdapter = new FoodCatAdapter(periods, this, 9);
        periodRecycler.setAdapter(periodAdapter);

        BodyActivity.loadBodyItems(this, bodyItems, bodyId);
        // Weight has its own chart type, so the body picker lists the other measures.
        for (int i = bodyItems.size() - 1; i >= 0; i--) {
            if (bodyItems.get(i).getBodyId() == BodyActivity.BODY_WEIGHT) {
                bodyItems.remove(i);
            }
        }
        // When the incoming measure was weight, its marked item is gone, so the first remaining
        // measure, body fat, is charted and marked instead.
        if (bodyId == BodyActivity.BODY_WEIGHT) {
            bodyId = bodyItems.get(0).getBodyId();
            bodyItems.get(0).setBodySel(1);
        }
        bodyRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bodyAdapter = new BodyAdapter2(bodyItems, this);
        bodyRecycler.setAdapter(bodyAdapter);

        // One marker and one selection listener serve all three charts, since only one chart is
        // visible at a time.
        ChartMarkerView marker = new ChartMarkerView(this, R.layout.chart_marker_layout);
        OnChartValueSelectedListener selectionListener = new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                showSelected(e);
            }

            @Override
            public void onNothingSelected() {
                selectedText.setText("");
            }
        };
        // Common setup for all three charts: no description, legend or zoom, x labels at the
        // bottom and only the left axis.
        for (BarLineChartBase<?> chart : new BarLineChartBase<?>[]{barChart, lineChart, candleChart}) {
            chart.getDescription().setEnabled(false);
            chart.getLegend().setEnabled(false);
            chart.setScaleEnabled(false);
            chart.setNoDataText(getString(R.string.chart_no_data));
            chart.setMarker(marker);
            chart.setOnChartValueSelectedListener(selectionListener);
            chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            chart.getXAxis().setDrawGridLines(false);
            // Granularity 1 keeps one label per point, since x is the point index.
            chart.getXAxis().setGranularity(1f);
            chart.getAxisRight().setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A subscription bought from the locked types' AccountActivity unlocks them on return.
        boolean nowUnlocked = new UserSession().isVip();
        // The strip adapter is rebuilt only when the subscription state changed.
        if (nowUnlocked != unlocked) {
            unlocked = nowUnlocked;
            typeAdapter = new ChartTypeSelectAdapter(typeItems, this, 2, unlocked);
            typeRecycler.setAdapter(typeAdapter);
        }
        // Always redraws on resume, which also draws the first chart after onCreate and picks up
        // entries added on other screens.
        showChartType();
    }

    private void loadTypeItems(List<ChartTypeItem> items, boolean withImages) {
        items.clear();
        for (int i = 0; i < TYPE_NAMES.length; i++) {
            // withImages fills the same field with the dialog's preview image instead of the
            // strip's colour; the item matching chartType is marked.
            items.add(new ChartTypeItem(i + 1, getString(TYPE_NAMES[i]), getString(TYPE_DESCS[i]),
                    withImages ? TYPE_IMAGES[i] : TYPE_COLORS[i], i + 1 == chartType));
        }
    }

    /** The "all charts" dialog: every chart type with its preview and description. */
    public void showTypeDialog() {
        // Each call inflates a new dialog and keeps it in typeDialog so selectChartType can close
        // it.
        View layout = LayoutInflater.from(this).inflate(R.layout.alert_chart_type_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setCancelable(true);
        typeDialog = builder.create();
        typeDialog.show();
        if (typeDialog.getWindow() != null) {
            // A transparent window background leaves only the inflated layout's own background
            // visible.
            typeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        TextView title = layout.findViewById(R.id.alert_title);
        title.setTypeface(ResourcesCompat.getFont(this, R.font.bold));
        RecyclerView list = layout.findViewById(R.id.chart_type_list);
        loadTypeItems(dialogTypeItems, true);
        list.setLayoutManager(new LinearLayoutManager(this));
        dialogTypeAdapter = new ChartTypeAdapter(dialogTypeItems, this, unlocked);
        list.setAdapter(dialogTypeAdapter);
        layout.findViewById(R.id.cancel_btn).setOnClickListener(v -> typeDialog.dismiss());
    }

    /** Called by the chart type lists with the 1-based type (TYPE_*). */
    public void selectChartType(int type) {
        // Out-of-range types are ignored, as every array is indexed by type - 1.
        if (type < TYPE_CALORIE || type > TYPE_STEPS) {
            return;
        }
        chartType = type;
        for (ChartTypeItem item : typeItems) {
            item.setChartSel(item.getChartId() == type);
        }
        typeAdapter.notifyDataSetChanged();
        // The strip lists types in id order, so type - 1 is its position.
        typeRecycler.smoothScrollToPosition(type - 1);
        // When the type was picked in the dialog, the dialog closes before the chart redraws.
        if (typeDialog != null && typeDialog.isShowing()) {
            typeDialog.dismiss();
        }
        showChartType();
    }

    /** Called by the period chips (FoodCatAdapter mode 9): 0 days, 1 weeks, 2 months. */
    public void selectCategory(int position) {
        for (int i = 0; i < periods.size(); i++) {
            periods.get(i).setCatSel(i == position);
        }
        periodAdapter.notifyDataSetChanged();
        // e.g. the months chip at position 2 gives period 3.
        period = position + 1;
        loadChart();
    }

    /** Called by BodyAdapter2 with the measure to chart (AddBodySize's sizeType ids). */
    public void onBodySelected(int bodyId) {
        // Only the chart is redrawn; the type, title and description stay as they are.
        this.bodyId = bodyId;
        loadChart();
    }

    private void showChartType() {
        chartTitle.setText(getString(TYPE_NAMES[chartType - 1]));
        chartDesc.setText(getString(TYPE_DESCS[chartType - 1]));
        bodyRecycler.setVisibility(chartType == TYPE_BODY ? View.VISIBLE : View.GONE);
        // The body log button shows only for the types that chart its data: weight, BMI and body
        // measures.
        bodyLogButton.setVisibility(chartType == TYPE_WEIGHT || chartType == TYPE_BMI || chartType == TYPE_BODY
                ? View.VISIBLE : View.GONE);
        loadChart();
    }

    // ---- data ----

    /** Reads the chosen type and period through the database's report methods and draws it. */
    public void loadChart() {
        // Every load starts from empty points and blank texts, so a branch that finds no rows
        // leaves a blank summary and a no-data chart.
        points.clear();
        selectedText.setText("");
        summaryText.setText("");
        switch (chartType) {
            case TYPE_CALORIE:
                loadCalories();
                break;
            case TYPE_MACRO:
                // Each point holds carb, protein and fat in that order, which the stacked colours,
                // part names and showSelected all follow.
                for (CBFReport r : database.getCbfReports(period)) {
                    addPoint(r.getReportDate(), new float[]{r.getCarb(), r.getProtein(), r.getFat()});
                }
                unitLabel = "g";
                finishPoints();
                showStackedBars(new int[]{R.color.orange, R.color.blue, R.color.papaya},
                        new String[]{getString(R.string.carb), getString(R.string.protein), getString(R.string.fat)});
                showAverageSummary();
                break;
            case TYPE_WEIGHT:
                // Weight is converted to the user's unit before charting; every unit other than
                // kg, stones included, is charted in pounds.
                loadChartBars(database.getWeightChartBars(1, period), true);
                unitLabel = PreferenceStore.peekInstance().getWeightUnit() == 1
                        ? getString(R.string.weight_txt2) : getString(R.string.weight_txt1);
                Goal goal = database.getGoal();
                List<LimitLine> goalLine = new ArrayList<>();
                // The goal line is drawn only for a positive goal weight, converted to the same
                // unit as the points.
                if (goal != null && goal.getGoalWeight() > 0) {
                    goalLine.add(new LimitLine(toWeightUnit(goal.getGoalWeight()), getString(R.string.chart_goal)));
                }
                showLine(goalLine);
                showAverageSummary();
                break;
            case TYPE_BMI:
                loadChartBars(database.getWeightChartBars(2, period), false);
                unitLabel = "";
                List<LimitLine> bmiLines = new ArrayList<>();
                // Fixed reference lines at 18.5 and 25 on the BMI scale.
                bmiLines.add(new LimitLine(18.5f, "18.5"));
                bmiLines.add(new LimitLine(25f, "25"));
                showLine(bmiLines);
                showAverageSummary();
                break;
            case TYPE_BODY:
                loadChartBars(database.getChartBars(bodyId, period), false);
                // Body fat is in percent; the sizes use size_txt1 for body unit 1 and size_txt2
                // otherwise.
                if (bodyId == BodyActivity.BODY_FAT) {
                    unitLabel = "%";
                } else {
                    unitLabel = PreferenceStore.peekInstance().getBodyUnit() == 1
                            ? getString(R.string.size_txt1) : getString(R.string.size_txt2);
                }
                showLine(new ArrayList<LimitLine>());
                showAverageSummary();
                break;
            case TYPE_PRESSURE:
                // Each point keeps systolic then diastolic, the order that showCandles and
                // showSelected read.
                for (BPReport r : database.getBloodPressureReports(period)) {
                    addPoint(r.getReportDate(), new float[]{r.getSysVal(), r.getDiaVal()});
                }
                unitLabel = PreferenceStore.peekInstance().getPressureUnit() == 1
                        ? getString(R.string.mmhg) : getString(R.string.kpa);
                finishPoints();
                showCandles();
                showAverageSummary();
                break;
            case TYPE_GLUCOSE:
                // getBPReports reads the glucose log (value in the user's glucose unit).
                for (BPReport r : database.getBPReports(period)) {
                    // Only the first value of each glucose report is charted.
                    addPoint(r.getReportDate(), new float[]{r.getSysVal()});
                }
                unitLabel = PreferenceStore.peekInstance().getGlucoseUnit() == 1
                        ? getString(R.string.mgdl) : getString(R.string.mmol);
                finishPoints();
                showLine(new ArrayList<LimitLine>());
                showAverageSummary();
                break;
            case TYPE_WATER:
                // Water, exercise and steps share loadOther and differ only in the report type
                // passed to getOtherReports and in the unit.
                loadOther(0, getString(R.string.liter0));
                break;
            case TYPE_EXERCISE:
                loadOther(50, energyLabel());
                break;
            case TYPE_STEPS:
                loadOther(52, getString(R.string.steps));
                break;
            default:
                break;
        }
    }

    private void loadOther(int reportType, String unit) {
        // One value per point, drawn as single-colour bars in the type's colour with no limit
        // lines.
        for (OtherReport r : database.getOtherReports(period, reportType)) {
            addPoint(r.getReportDate(), new float[]{r.getOtherVal()});
        }
        unitLabel = unit;
        finishPoints();
        showBars(new int[]{TYPE_COLORS[chartType - 1]}, null, new ArrayList<LimitLine>());
        showAverageSummary();
    }

    /**
     * Calories eaten and burned per day (or weekly/monthly daily averages) against the budget, and
     * the days under budget, over it and not recorded in the period.
     */
    private void loadCalories() {
        List<CalorieReport> reports = database.getCalorieReports(period);
        // The budget comes from BudgetProvider scaled by AppConstants.scale; a budget of 0 or less
        // draws no budget line.
        float budget = (float) (new BudgetProvider().getBudget(this).getCalorie() * AppConstants.scale);
        for (CalorieReport r : reports) {
            // Eaten and burned are drawn as two side-by-side bars per point.
            addPoint(r.getReportDate(), new float[]{r.getCalorieGet(), r.getCalorieBurned()});
        }
        unitLabel = energyLabel();
        finishPoints();
        List<LimitLine> lines = new ArrayList<>();
        if (budget > 0) {
            lines.add(new LimitLine(budget, getString(R.string.chart_budget)));
        }
        showBars(new int[]{R.color.orange, R.color.chart_green},
                new String[]{getString(R.string.chart_eaten), getString(R.string.chart_burned)}, lines);

        // The day counts come from the raw reports, not the averaged points, so weeks and months
        // still count single days.
        ChartPeriod summary = countDays(reports, budget);
        summaryText.setText(getString(R.string.chart_under_budget) + " " + summary.getLess() + "   "
                + getString(R.string.chart_over_budget) + " " + summary.getMore() + "   "
                + getString(R.string.chart_not_recorded) + " " + summary.getNotRec());
    }

    /**
     * Days of the reports' range (the oldest report up to today) whose net calories are within the
     * budget (less), above it (more), and the days without a report (notRec).
     */
    private ChartPeriod countDays(List<CalorieReport> reports, float budget) {
        int less = 0;
        int more = 0;
        Set<String> days = new HashSet<>();
        Date oldest = null;
        for (CalorieReport r : reports) {
            Date date = parseDay(r.getReportDate());
            // Each day is counted once: its first report decides it and later reports of that day
            // are skipped, as are reports whose date does not parse.
            if (date == null || !days.add(dayKey(date))) {
                continue;
            }
            if (oldest == null || date.before(oldest)) {
                oldest = date;
            }
            // Net calories equal to the budget count as under budget.
            if (r.getCalorieSum() <= budget) {
                less++;
            } else {
                more++;
            }
        }
        // Counts every day from the oldest report through today that has no report, e.g. reports
        // on the 1st and 3rd with today the 4th leave the 2nd and 4th, so 2; no reports gives 0.
        int notRec = 0;
        if (oldest != null) {
            Calendar day = Calendar.getInstance();
            day.setTime(oldest);
            Calendar today = Calendar.getInstance();
            // The oldest day starts at midnight, and today's midnight is not after the current
            // time, so today itself is checked.
            while (!day.after(today)) {
                if (!days.contains(dayKey(day.getTime()))) {
                    notRec++;
                }
                day.add(Calendar.DATE, 1);
            }
        }
        return new ChartPeriod(less, more, notRec);
    }

    /**
     * ChartBars of weight or body (newest first). Period 1 rows carry display dates and are shown
     * one point each; periods 2 and 3 carry raw dates and are averaged per week or month.
     */
    private void loadChartBars(List<ChartBar> bars, boolean weight) {
        for (ChartBar bar : bars) {
            float value = weight ? toWeightUnit(bar.getChartVal()) : bar.getChartVal();
            // Period 1 points use the running index as key, so two entries with the same label are
            // never merged; other periods group by date.
            if (period == 1) {
                // The database's display date is two lines ("Tue15" over "Dec26"); one line here.
                String label = bar.getAddDate() == null ? "" : bar.getAddDate().replace('\n', ' ');
                points.add(new Point(String.valueOf(points.size()), label, new float[]{value}));
            } else {
                addPoint(bar.getAddDate(), new float[]{value});
            }
        }
        finishPoints();
    }

    /** Adds a raw-dated row (reports come newest first), averaging it into its day, week or month. */
    private void addPoint(String rawDate, float[] values) {
        // Merges only into the last point, so rows of one group must be adjacent, which
        // newest-first order gives.
        String key = periodKey(rawDate, period);
        Point last = points.isEmpty() ? null : points.get(points.size() - 1);
        if (last != null && last.key.equals(key)) {
            for (int i = 0; i < values.length; i++) {
                // Running mean, e.g. two rows averaging 80 plus a new 83 gives (80 × 2 + 83) / 3 =
                // 81.
                last.values[i] = (last.values[i] * last.count + values[i]) / (last.count + 1);
            }
            last.count++;
            return;
        }
        // The values are cloned so later merging does not write into the caller's array.
        points.add(new Point(key, periodLabel(key, period), values.clone()));
    }

    /** Puts the points oldest first (x = index). */
    private void finishPoints() {
        // Reports arrive newest first, so after this x = index runs oldest to newest; it must run
        // exactly once per load, after all points are added.
        Collections.reverse(points);
    }

    private float toWeightUnit(float kg) {
        // Anything but kg is charted in pounds, e.g. 80 kg gives 176.4.
        return PreferenceStore.peekInstance().getWeightUnit() == 1 ? kg : kg * 2.205f;
    }

    private String energyLabel() {
        // Energy unit 2 gives the kJ label and any other unit kcal; the values are not converted
        // here.
        return PreferenceStore.peekInstance().getEnergyUnit() == 2 ? getString(R.string.kj) : getString(R.string.kcal);
    }

    // ---- drawing ----

    private List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (Point p : points) {
            labels.add(p.label);
        }
        return labels;
    }

    /**
     * Every drawer calls this first, even with no points, so the right chart is visible and shows
     * its no-data text.
     */
    private void prepare(BarLineChartBase<?> shown, List<LimitLine> limits) {
        barChart.setVisibility(shown == barChart ? View.VISIBLE : View.GONE);
        lineChart.setVisibility(shown == lineChart ? View.VISIBLE : View.GONE);
        candleChart.setVisibility(shown == candleChart ? View.VISIBLE : View.GONE);
        // Clears the previous highlight so the marker does not stay at an x from the old data.
        shown.highlightValues(null);
        // The labels follow the points' order, so this must run after finishPoints.
        shown.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels()));
        shown.getAxisLeft().removeAllLimitLines();
        for (LimitLine line : limits) {
            line.setLineColor(ContextCompat.getColor(this, R.color.red));
            shown.getAxisLeft().addLimitLine(line);
        }
        // Measures whose values sit far from zero let the library fit the axis; the remaining
        // types start at 0.
        if (chartType == TYPE_WEIGHT || chartType == TYPE_BMI || chartType == TYPE_BODY
                || chartType == TYPE_PRESSURE || chartType == TYPE_GLUCOSE) {
            shown.getAxisLeft().resetAxisMinimum();
        } else {
            shown.getAxisLeft().setAxisMinimum(0f);
        }
    }

    /** Shows the newest points: at most 10 at once, the older ones by dragging. */
    private void showNewest(BarLineChartBase<?> chart) {
        // e.g. with 25 points the view starts at x 15, showing the newest ten.
        chart.setVisibleXRangeMaximum(10f);
        chart.moveViewToX(Math.max(0, points.size() - 10));
        chart.animateY(600);
    }

    private void showBars(int[] colorRes, String[] seriesNames, List<LimitLine> limits) {
        prepare(barChart, limits);
        if (points.isEmpty()) {
            barChart.clear();
            return;
        }
        List<IBarDataSet> sets = new ArrayList<>();
        for (int s = 0; s < colorRes.length; s++) {
            List<BarEntry> entries = new ArrayList<>();
            for (int i = 0; i < points.size(); i++) {
                entries.add(new BarEntry(i, points.get(i).values[s], points.get(i)));
            }
            BarDataSet set = new BarDataSet(entries, seriesNames == null ? "" : seriesNames[s]);
            set.setColor(ContextCompat.getColor(this, colorRes[s]));
            set.setDrawValues(false);
            sets.add(set);
        }
        BarData data = new BarData(sets);
        if (sets.size() > 1) {
            // Side by side within each x position, centred on its index.
            float groupSpace = 0.2f;
            float barSpace = 0.04f;
            // With two sets each bar is (1 - 0.2) / 2 - 0.04 = 0.36 wide, so 2 × (0.36 + 0.04) +
            // 0.2 = 1, one x unit per group; grouping from -0.5 centres group i on i.
            data.setBarWidth((1f - groupSpace) / sets.size() - barSpace);
            data.groupBars(-0.5f, groupSpace, barSpace);
        } else {
            data.setBarWidth(0.7f);
        }
        barChart.setData(data);
        showNewest(barChart);
    }

    private void showStackedBars(int[] colorRes, String[] partNames) {
        prepare(barChart, new ArrayList<LimitLine>());
        if (points.isEmpty()) {
            barChart.clear();
            return;
        }
        List<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            // Each entry carries the point's values as stack parts, cloned so the chart does not
            // share the point's array.
            entries.add(new BarEntry(i, points.get(i).values.clone(), points.get(i)));
        }
        BarDataSet set = new BarDataSet(entries, "");
        int[] colors = new int[colorRes.length];
        for (int i = 0; i < colorRes.length; i++) {
            colors[i] = ContextCompat.getColor(this, colorRes[i]);
        }
        set.setColors(colors);
        set.setStackLabels(partNames);
        set.setDrawValues(false);
        BarData data = new BarData(set);
        data.setBarWidth(0.7f);
        barChart.setData(data);
        showNewest(barChart);
    }

    private void showLine(List<LimitLine> limits) {
        prepare(lineChart, limits);
        if (points.isEmpty()) {
            lineChart.clear();
            return;
        }
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            // Each entry carries its Point so showSelected can print the label and every value.
            entries.add(new Entry(i, points.get(i).values[0], points.get(i)));
        }
        int color = ContextCompat.getColor(this, TYPE_COLORS[chartType - 1]);
        LineDataSet set = new LineDataSet(entries, "");
        set.setColor(color);
        set.setCircleColor(color);
        set.setLineWidth(2f);
        set.setCircleRadius(3.5f);
        set.setDrawFilled(true);
        set.setFillColor(color);
        set.setValueTextSize(9f);
        set.setDrawValues(true);
        lineChart.setData(new LineData(set));
        showNewest(lineChart);
    }

    /** Blood pressure: one candle per point from diastolic (low) to systolic (high). */
    private void showCandles() {
        prepare(candleChart, new ArrayList<LimitLine>());
        if (points.isEmpty()) {
            candleChart.clear();
            return;
        }
        List<CandleEntry> entries = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            float sys = points.get(i).values[0];
            float dia = points.get(i).values[1];
            // CandleEntry takes x, high, low, open and close, so each candle spans from diastolic
            // to systolic.
            entries.add(new CandleEntry(i, sys, dia, sys, dia, points.get(i)));
        }
        CandleDataSet set = new CandleDataSet(entries, "");
        set.setColor(ContextCompat.getColor(this, TYPE_COLORS[chartType - 1]));
        set.setShadowWidth(2f);
        set.setDrawValues(false);
        candleChart.setData(new CandleData(set));
        showNewest(candleChart);
    }

    /** Average, lowest and highest of the first series over the shown points. */
    private void showAverageSummary() {
        if (points.isEmpty()) {
            summaryText.setText("");
            return;
        }
        float sum = 0f;
        // min starts at the largest float and max at its negative, so the first value sets both.
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (Point p : points) {
            float total = 0f;
            for (float v : p.values) {
                total += v;
            }
            // Stacked macros sum their parts; the other types chart one value (pressure its systolic).
            float value = chartType == TYPE_MACRO ? total : p.values[0];
            sum += value;
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        String unit = unitLabel.isEmpty() ? "" : " " + unitLabel;
        // e.g. points of 80, 82 and 84 kg give an average of 82 kg, a minimum of 80 kg and a
        // maximum of 84 kg.
        summaryText.setText(getString(R.string.chart_average) + " " + BodyActivity.formatNumber(sum / points.size()) + unit
                + "   " + getString(R.string.chart_min) + " " + BodyActivity.formatNumber(min) + unit
                + "   " + getString(R.string.chart_max) + " " + BodyActivity.formatNumber(max) + unit);
    }

    /** The tapped point's label and values under the chart. */
    private void showSelected(Entry e) {
        // An entry without a Point shows only its y value.
        if (!(e.getData() instanceof Point)) {
            selectedText.setText(BodyActivity.formatNumber(e.getY()) + " " + unitLabel);
            return;
        }
        Point p = (Point) e.getData();
        StringBuilder text = new StringBuilder(p.label).append(": ");
        if (chartType == TYPE_PRESSURE) {
            text.append(BodyActivity.formatNumber(p.values[0])).append("/").append(BodyActivity.formatNumber(p.values[1]));
        } else if (chartType == TYPE_CALORIE) {
            text.append(getString(R.string.chart_eaten)).append(" ").append(BodyActivity.formatNumber(p.values[0]))
                    .append(", ").append(getString(R.string.chart_burned)).append(" ")
                    .append(BodyActivity.formatNumber(p.values[1]));
        } else if (chartType == TYPE_MACRO) {
            text.append(getString(R.string.carb)).append(" ").append(BodyActivity.formatNumber(p.values[0]))
                    .append(", ").append(getString(R.string.protein)).append(" ").append(BodyActivity.formatNumber(p.values[1]))
                    .append(", ").append(getString(R.string.fat)).append(" ").append(BodyActivity.formatNumber(p.values[2]));
        } else {
            text.append(BodyActivity.formatNumber(p.values[0]));
        }
        if (!unitLabel.isEmpty()) {
            text.append(" ").append(unitLabel);
        }
        selectedText.setText(text.toString());
    }

    // ---- dates ----

    /** Parses the day of "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss"; null when it is not a date. */
    public static Date parseDay(String raw) {
        // Needs at least the ten characters of yyyy-MM-dd; only that prefix is parsed, so any time
        // part is ignored.
        if (raw == null || raw.length() < 10) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Strict parsing rejects impossible dates such as month 13 instead of rolling them
            // over.
            format.setLenient(false);
            return format.parse(raw.substring(0, 10));
        } catch (ParseException e) {
            return null;
        }
    }

    private static String dayKey(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * The group of a raw date: the day itself (period 1), the Sunday starting its week (2) or the
     * first of its month (3), as "yyyy-MM-dd". Text that is not a date is its own group.
     */
    public static String periodKey(String rawDate, int period) {
        Date date = parseDay(rawDate);
        if (date == null) {
            // Text that does not parse is its own key, and null becomes the empty string.
            return rawDate == null ? "" : rawDate;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        if (period == 2) {
            // Moves back to Sunday: DAY_OF_WEEK runs from 1 (Sunday) to 7, so a Wednesday (4)
            // moves 1 - 4 = -3 days.
            cal.add(Calendar.DATE, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK));
        } else if (period == 3) {
            cal.set(Calendar.DAY_OF_MONTH, 1);
        }
        return dayKey(cal.getTime());
    }

    /** A group key as shown under the chart: "5 Mar" for days and weeks, "Mar 2025" for months. */
    public static String periodLabel(String key, int period) {
        Date date = parseDay(key);
        if (date == null) {
            return key;
        }
        if (period == 3) {
            // Labels use the device locale, while the keys stay in US-formatted yyyy-MM-dd.
            return new SimpleDateFormat("MMM yyyy", Locale.getDefault()).format(date);
        }
        return new SimpleDateFormat("d MMM", Locale.getDefault()).format(date);
    }
}
