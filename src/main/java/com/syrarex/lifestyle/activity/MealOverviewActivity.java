/*
 * Shows one meal's logged foods for a single day, with a calorie total, a recommended range, a
 * macronutrient pie chart and a nutrition facts table. onCreate binds every view, reads the meal
 * id and date from the launching intent, and loads the calorie budget. onResume then calls
 * refreshMeal, which runs setupRecycler (which calls loadMealLogs), computeTotals,
 * updateMacroChart and updateVisibility in that order. These methods share state through fields:
 * foodReports feeds the totals, the totals feed the chart percentages, and calorieGoal caps the
 * progress bar animation. Tapping add food opens FoodActivity for the same meal and date, and the
 * next onResume redraws everything.
 */
package com.syrarex.lifestyle.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FoodLogAdapter;
import app.database.BudgetProvider;
import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import app.database.UserSession;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import app.session.AppConstants;
import app.session.PreferenceStore;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.Model.Budget;
import com.syrarex.lifestyle.Model.LogFoodReport;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements View.OnClickListener so that updateVisibility can register the activity itself as the
 * click handler of the eleven vipLayout rows.
 */
public class MealOverviewActivity extends AppCompatActivity implements View.OnClickListener {
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;

    private ImageView backButton, reminderButton, emptyCircle;
    private TextView exerciseDate, toolbarTitle, mealOverviewTitle, mealRecommendation, calorieValue, calorieLabel,
            macronutrientsLabel,nutritionFactsLabel,mealAboutTitle,mealAboutDesc;

    private TextView carbLabel, proteinLabel, fatLabel, carbValue, proteinValue, fatValue;
    private TextView factCalLabel, factProtLabel, factCarbLabel, factFiberLabel, factSugarLabel, factFatLabel, factFatTransLabel, factFatSatLabel,
            factFatPolyLabel, factFatMonoLabel, factOtherLabel, factCholLabel, factSodLabel, factPotLabel, factIronLabel, factCalcLabel;
    private TextView factCalValue, factProtValue, factCarbValue, factFiberValue, factSugarValue, factFatValue, factFatTransValue, factFatSatValue,
            factFatPolyValue, factFatMonoValue, factCholValue, factSodValue, factPotValue, factIronValue, factCalcValue;
    private TextView vipLabel1, vipLabel2, vipLabel3, vipLabel4, vipLabel5, vipLabel6, vipLabel7, vipLabel8, vipLabel9, vipLabel10, vipLabel11;
    private LinearLayout vipLayout1, vipLayout2, vipLayout3, vipLayout4, vipLayout5, vipLayout6, vipLayout7, vipLayout8, vipLayout9, vipLayout10, vipLayout11;

    private ProgressBar yellowBar, blueBar;
    private PieChart macroPieChart;
    private LinearLayout infoLayout;
    private RelativeLayout emptyLayout;
    private Button addFoodButton;
    private RecyclerView foodRecycler;

    private Typeface lightFont, boldFont, mediumFont;
    private RecyclerView.LayoutManager foodLayoutManager;
    private FoodLogAdapter foodAdapter;

    private LifestyleDatabase foodLogStore;

    /**
     * mealId comes from the "mealId" extra, and 1 to 4 pick the meal name and calorie share; any
     * other value leaves both empty or zero. calorieGoal is set to the low end of the recommended
     * range in refreshMeal.
     */
    private int mealId = 0, selectedIndex = 0, calorieGoal;
    private float macroCarbPercent, macroProteinPercent, macroFatPercent;
    /**
     * Sums over foodReports, rebuilt from zero on each computeTotals call; updateMacroChart reads
     * the carb, protein and fat sums afterwards, so it must run after computeTotals.
     */
    private double totalCalories, totalProtein, totalCarbs, totalFat, totalTransFat, totalSatFat, totalPolyFat,
            totalMonoFat, totalFiber, totalSugar, totalCholesterol, totalSodium, totalPotassium, totalIron, totalCalcium;
    private String date = "";
    /**
     * Chooses between showing the detailed nutrient values and showing the vipLayout rows; it is
     * set from sessionPrefs.isVip() in onCreate.
     */
    private boolean hasLogs = false;
    private UserSession sessionPrefs = new UserSession();
    /**
     * End values for the two progress bar animations, stored in fields so the delayed Runnables in
     * computeTotals can read them.
     */
    private int blueTarget = 0, yellowTarget = 0;

    /**
     * Replaced wholesale by loadMealLogs; the adapter built in setupRecycler holds the list loaded
     * at that moment.
     */
    private List<LogFoodReport> foodReports = new ArrayList<>();
    private BudgetProvider budgetLoader = new BudgetProvider();
    private Budget budget;

    @Override
    protected void attachBaseContext(Context base) {
        // Applies the app locale to the base context first, then wraps it with ViewPump so
        // inflated views go through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(base)));
    }

    /**
     * Rebuilds the whole screen from the database and budget, so it relies on onCreate having
     * bound the views and loaded budget.
     */
    public void refreshMeal() {

        // An energy unit setting of 2 selects the kJ label; every other value shows kcal.
        if(PreferenceStore.peekInstance().getEnergyUnit() == 2){
            calorieLabel.setText(getString(R.string.kj_big));
        }else{
            calorieLabel.setText(getString(R.string.kcal_big));
        }

        // recommended calorie range for the meal as a share of the daily budget
        int low = 0, high = 0;
        // Each meal gets a fraction of the daily budget, truncated to int. With a budget of 2000
        // kcal, breakfast gives 400 to 600, cases 2 and 3 give 600 to 800, and the snack gives 100
        // to 200. An unknown mealId leaves both ends at 0.
        switch (mealId) {
            case 1: //breakfast
                low = (int) (budget.getCalorie() * 0.2f);
                high = (int) (budget.getCalorie() * 0.3f);
                break;
            case 2: // lunch
            case 3:
                low = (int) (budget.getCalorie() * 0.3f);
                high = (int) (budget.getCalorie() * 0.4f);
                break;
            case 4: // snack
                low = (int) (budget.getCalorie() * 0.05f);
                high = (int) (budget.getCalorie() * 0.1f);
                break;
        }

        // Both bars share a maximum of 4/3 of the goal, so a meal that exactly meets the goal
        // fills three quarters of the bar. For example, low = 400 gives 1600 / 3.0 = 533.3,
        // truncated to a max of 533.
        calorieGoal = low;
        yellowBar.setMax((int) (low * 4/3.f));
        blueBar.setMax((int) (calorieGoal * 4/3.f));

        // The range is in kcal; the text shows it in the chosen unit, like the meal total.
        String recommended = getString(R.string.recommended0) + " " + (int) (low * AppConstants.scale) + " - " + (int) (high * AppConstants.scale) + " " + AppConstants.energyUnitLabel;
        mealRecommendation.setText(recommended);
        // Resets the bars before computeTotals posts its animations, so each refresh animates from
        // empty.
        yellowBar.setProgress(0);
        blueBar.setProgress(0);

        setupRecycler();
        computeTotals();
        updateMacroChart();
        updateVisibility();
    }

    public void updateVisibility()
    {
        // With the flag set, the eleven detailed value views are shown and the vipLayout rows are
        // hidden; without it the reverse holds. The calorie, protein, carb and fat values are
        // never touched here.
        if(hasLogs) {
            factFiberValue.setVisibility(View.VISIBLE);
            factSugarValue.setVisibility(View.VISIBLE);
            factFatTransValue.setVisibility(View.VISIBLE);
            factFatSatValue.setVisibility(View.VISIBLE);
            factFatPolyValue.setVisibility(View.VISIBLE);
            factFatMonoValue.setVisibility(View.VISIBLE);
            factCholValue.setVisibility(View.VISIBLE);
            factSodValue.setVisibility(View.VISIBLE);
            factPotValue.setVisibility(View.VISIBLE);
            factIronValue.setVisibility(View.VISIBLE);
            factCalcValue.setVisibility(View.VISIBLE);

            vipLayout1.setVisibility(View.GONE);
            vipLayout2.setVisibility(View.GONE);
            vipLayout3.setVisibility(View.GONE);
            vipLayout4.setVisibility(View.GONE);
            vipLayout5.setVisibility(View.GONE);
            vipLayout6.setVisibility(View.GONE);
            vipLayout7.setVisibility(View.GONE);
            vipLayout8.setVisibility(View.GONE);
            vipLayout9.setVisibility(View.GONE);
            vipLayout10.setVisibility(View.GONE);
            vipLayout11.setVisibility(View.GONE);

        } else {
            factFiberValue.setVisibility(View.GONE);
            factSugarValue.setVisibility(View.GONE);
            factFatTransValue.setVisibility(View.GONE);
            factFatSatValue.setVisibility(View.GONE);
            factFatPolyValue.setVisibility(View.GONE);
            factFatMonoValue.setVisibility(View.GONE);
            factCholValue.setVisibility(View.GONE);
            factSodValue.setVisibility(View.GONE);
            factPotValue.setVisibility(View.GONE);
            factIronValue.setVisibility(View.GONE);
            factCalcValue.setVisibility(View.GONE);

            vipLayout1.setVisibility(View.VISIBLE);
            vipLayout2.setVisibility(View.VISIBLE);
            vipLayout3.setVisibility(View.VISIBLE);
            vipLayout4.setVisibility(View.VISIBLE);
            vipLayout5.setVisibility(View.VISIBLE);
            vipLayout6.setVisibility(View.VISIBLE);
            vipLayout7.setVisibility(View.VISIBLE);
            vipLayout8.setVisibility(View.VISIBLE);
            vipLayout9.setVisibility(View.VISIBLE);
            vipLayout10.setVisibility(View.VISIBLE);
            vipLayout11.setVisibility(View.VISIBLE);
        }

        // setOnClickListener replaces any earlier listener, so re-registering on every refresh
        // leaves one handler per row.
        vipLayout1.setOnClickListener(this);
        vipLayout2.setOnClickListener(this);
        vipLayout3.setOnClickListener(this);
        vipLayout4.setOnClickListener(this);
        vipLayout5.setOnClickListener(this);
        vipLayout6.setOnClickListener(this);
        vipLayout7.setOnClickListener(this);
        vipLayout8.setOnClickListener(this);
        vipLayout9.setOnClickListener(this);
        vipLayout10.setOnClickListener(this);
        vipLayout11.setOnClickListener(this);
    }

    /**
     * A new layout manager and adapter are built on each refresh, after loadMealLogs has replaced
     * foodReports, so the list shows the freshly loaded rows.
     */
    public void setupRecycler() {
        loadMealLogs();
        foodLayoutManager = new WrapContentLinearLayoutManager(this);
        foodRecycler.setLayoutManager(foodLayoutManager);
        foodAdapter = new FoodLogAdapter(foodReports, this, foodRecycler, false, 1, 0, mealId);
        foodRecycler.setAdapter(foodAdapter);
    }

    public void loadMealLogs() {
        // Queries by mealId only; the date shown on screen is not passed to the query. An empty
        // result swaps the info section for the empty state layout.
        foodReports = foodLogStore.getLogFoodReports(mealId);
        if (foodReports.isEmpty()) {
            infoLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }


    public void computeTotals() {
        totalCalories = 0;
        totalProtein = 0;
        totalCarbs = 0;
        totalFat = 0;
        totalTransFat = 0;
        totalSatFat = 0;
        totalPolyFat = 0;
        totalMonoFat = 0;
        totalFiber = 0;
        totalSugar = 0;
        totalSodium = 0;
        totalCholesterol = 0;
        totalPotassium = 0;
        totalIron = 0;
        totalCalcium = 0;

        // Each food's values are added as they are, so a negative value on one item lowers the sum
        // for that nutrient.
        for (int i = 0; i < foodReports.size(); i++) {
            LogFoodReport item = foodReports.get(i);
            totalCalories += item.getCalorie();
            totalProtein += item.getProtein();
            totalCarbs += item.getCarb();
            totalFat += item.getFat();
            totalTransFat += item.getTransFat();
            totalSatFat += item.getSatFat();
            totalPolyFat += item.getPolyFat();
            totalMonoFat += item.getMonoFat();
            totalFiber += item.getFiber();
            totalSugar += item.getSugar();
            totalSodium += item.getSodium();
            totalCholesterol += item.getCholesterol();
            totalPotassium += item.getPotassium();
            totalIron += item.getIron();
            totalCalcium += item.getCalcium();
        }

        // Energy is summed in kcal, then multiplied by AppConstants.scale for display and rounded
        // half-up to a whole number, for example 249.5 becomes 250.
        calorieValue.setText("" + (int)roundTo(totalCalories * AppConstants.scale,0));

        factCalValue.setText((int)roundTo(totalCalories * AppConstants.scale,0) + " " + AppConstants.energyUnitLabel);
        factProtValue.setText(formatValue(totalProtein) + " g");
        factCarbValue.setText(formatValue(totalCarbs) + " g");
        factFatValue.setText(formatValue(totalFat) + " g");

        // A negative total is shown as a dash followed by the unit instead of a number.
        if (totalTransFat < 0) factFatTransValue.setText("- g");
        else factFatTransValue.setText(formatValue(totalTransFat) + " g");
        if (totalFiber < 0) factFiberValue.setText("- g");
        else factFiberValue.setText(formatValue(totalFiber) + " g");
        if (totalSugar < 0) factSugarValue.setText("- g");
        else factSugarValue.setText(formatValue(totalSugar) + " g");
        if (totalSatFat < 0) factFatSatValue.setText("- g");
        else factFatSatValue.setText(formatValue(totalSatFat) + " g");
        if (totalPolyFat < 0) factFatPolyValue.setText("- g");
        else factFatPolyValue.setText(formatValue(totalPolyFat) + " g");
        if (totalMonoFat < 0) factFatMonoValue.setText("- g");
        else factFatMonoValue.setText(formatValue(totalMonoFat) + " g");
        // Milligram totals of 1000 or more switch to grams. For example, 1500 mg is passed to
        // formatValue as 1.5 and shown as "1.5 g", while 999 mg stays "999 mg".
        if (totalCholesterol < 0) factCholValue.setText("- mg");
        else if (totalCholesterol >= 1000) {
            factCholValue.setText(formatValue(totalCholesterol / 1000) + " g");
        } else factCholValue.setText(formatValue(totalCholesterol) + " mg");
        if (totalSodium < 0) factSodValue.setText("- mg");
        else if (totalSodium >= 1000) {
            factSodValue.setText(formatValue(totalSodium / 1000) + " g");
        } else factSodValue.setText(formatValue(totalSodium) + " mg");
        if (totalPotassium < 0) factPotValue.setText("- mg");
        else if (totalPotassium >= 1000) {
            factPotValue.setText(formatValue(totalPotassium / 1000) + " g");
        } else factPotValue.setText(formatValue(totalPotassium) + " mg");
        if (totalIron < 0) factIronValue.setText("- mg");
        else if (totalIron >= 1000) {
            factIronValue.setText(formatValue(totalIron / 1000) + " g");
        } else factIronValue.setText(formatValue(totalIron) + " mg");
        if (totalCalcium < 0) factCalcValue.setText("- mg");
        else if (totalCalcium >= 1000) {
            factCalcValue.setText(formatValue(totalCalcium / 1000) + " g");
        } else factCalcValue.setText(formatValue(totalCalcium) + " mg");

        blueTarget = 0;
        // The yellow target is the full total, while the blue target is capped at calorieGoal.
        // With a goal of 400 and 520 kcal eaten, blue stops at 400 and yellow runs on to 520.
        // Values above the bar maximum are clamped by ProgressBar.
        yellowTarget = (int)totalCalories;
        blueTarget = totalCalories > calorieGoal ? calorieGoal : (int)totalCalories;
        // After a 200 ms delay the blue bar animates from 0 over 700 ms. A second post fires 700
        // ms later and animates the yellow bar from wherever blue ended up to the full total, so
        // the two run one after the other.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int length = 700;
                ObjectAnimator animation = ObjectAnimator.ofInt(blueBar, "progress", 0, blueTarget);
                animation.setDuration(length);
                animation.setInterpolator(new LinearInterpolator());
                animation.start();

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ObjectAnimator animation = ObjectAnimator.ofInt(yellowBar, "progress", blueBar.getProgress(), yellowTarget);
                        animation.setDuration(length);
                        animation.setInterpolator(new LinearInterpolator());
                        animation.start();
                    }
                }, length);
            }
        }, 200);
    }

    public void updateMacroChart() {
        // Converts grams to kcal using 4 per gram for carbs and protein and 9 for fat. If the sum
        // is not positive, the chart falls back to all zeros and the empty circle is shown.
        float total = (float) (totalCarbs * 4.f) + (float) (totalProtein * 4.f) + (float) (totalFat * 9.f);
        if (total > 0) {
            macroCarbPercent = (float) (totalCarbs * 4.f) / total * 100.f;
            macroProteinPercent = (float) (totalProtein * 4.f) / total * 100.f;
            macroFatPercent = (float) (totalFat * 9.f) / total * 100.f;

            // Carb and protein shares are rounded half-up, and fat takes the remainder so the
            // three labels add to exactly 100. For 30 g carbs, 20 g protein and 10 g fat: total =
            // 290, carbs = 41.38 → 41, protein = 27.59 → 28, fat = 100 − 41 − 28 = 31.
            macroCarbPercent = (int)roundTo(macroCarbPercent, 0);
            macroProteinPercent = (int)roundTo(macroProteinPercent, 0);

            macroFatPercent = 100.f - macroCarbPercent - macroProteinPercent;
            emptyCircle.setVisibility(View.GONE);
        } else {
            macroCarbPercent = 0.f;
            macroProteinPercent = 0.f;
            macroFatPercent = 0.f;
            emptyCircle.setVisibility(View.VISIBLE);
        }

        carbValue.setText((int) macroCarbPercent + "%");
        proteinValue.setText((int) macroProteinPercent + "%");
        fatValue.setText((int) macroFatPercent + "%");

        float[] yData = {
                macroCarbPercent,
                macroProteinPercent,
                macroFatPercent};
        String[] xData = {
                getString(R.string.carb),
                getString(R.string.protein),
                getString(R.string.fat)};

        // Chart styling is reapplied on each call; slice sizes come from the three entries, and
        // setUsePercentValues makes the chart treat them as shares of their sum.
        macroPieChart.setRotationEnabled(true);
        macroPieChart.setUsePercentValues(true);
        macroPieChart.setTransparentCircleColor(getResources().getColor(R.color.white));
        macroPieChart.setTransparentCircleAlpha(110);
        macroPieChart.setHoleRadius(65f);
        macroPieChart.setHoleColor(getResources().getColor(R.color.white));
        macroPieChart.setTransparentCircleRadius(25f);
        macroPieChart.highlightValues(null);
        macroPieChart.setDrawMarkers(true);
        macroPieChart.setDrawEntryLabels(true);
        macroPieChart.setDrawCenterText(false);
        macroPieChart.setCenterTextSize(12f);

        ArrayList<PieEntry> yEntry = new ArrayList<>();
        ArrayList<String> xEntry = new ArrayList<>();

        for (int i = 0; i < yData.length; i++) {
            yEntry.add(new PieEntry(yData[i], i));
        }
        for (int i = 1; i < xData.length; i++) {
            xEntry.add(xData[i]);
        }

        PieDataSet pieDataSet = new PieDataSet(yEntry, "");
        pieDataSet.setSliceSpace(2f);
        pieDataSet.setSelectionShift(5f);
        pieDataSet.setValueTextSize(12f);
        pieDataSet.setDrawValues(false);
        pieDataSet.setValueTypeface(lightFont);
        pieDataSet.setValueTextColor(getResources().getColor(R.color.white));
        // Colors are given as resource ids resolved through this context and follow entry order:
        // carbs red, protein orange, fat blue.
        pieDataSet.setColors(new int[]{R.color.red, R.color.orange, R.color.blue}, this);

        PieData pieData = new PieData(pieDataSet);
        macroPieChart.setData(pieData);

        Legend legend = macroPieChart.getLegend();
        legend.setEnabled(false);
        Description description = macroPieChart.getDescription();
        description.setEnabled(false);
        // Highlights are cleared again after setting the data, and invalidate forces a redraw with
        // the new data.
        macroPieChart.animateY(1400, Easing.EaseInOutQuad);
        macroPieChart.highlightValues(null);
        macroPieChart.invalidate();
    }

    /**
     * Formats to one decimal place and drops a trailing ".0". For example, 12.04 becomes "12.0",
     * parses to 12.0, and is returned as "12", while 7.46 returns "7.5".
     */
    public String formatValue(double value) {
        // Locale.US keeps the decimal separator a dot, so Float.parseFloat can read the string
        // back on any device locale.
        java.lang.String formatted = String.format(Locale.US, "%.1f", value);
        float valueFloat = parseFloatSafe(formatted);


        int valueInt = (int) valueFloat;
        if (valueFloat == valueInt) return "" + valueInt;
        else return "" + valueFloat;
    }

    /**
     * Redraws from the list already in foodReports without querying the database. When the list is
     * empty, only computeTotals runs, which zeroes the fact texts and bars but leaves the pie
     * chart and row visibility as they were.
     */
    public void reloadData() {
        yellowBar.setProgress(0);
        blueBar.setProgress(0);

        if (foodReports.isEmpty()) {
            infoLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

            computeTotals();
        } else {
            infoLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            computeTotals();
            updateMacroChart();
            updateVisibility();
        }
    }

    public double roundTo(double value, int places) {
        // A negative place count throws. new BigDecimal(double) takes the exact binary value, and
        // a NaN or infinite input makes that constructor throw NumberFormatException.
        if (places < 0) throw new IllegalArgumentException();
        BigDecimal val = new BigDecimal(value);
        val = val.setScale(places, RoundingMode.HALF_UP);
        return val.doubleValue();
    }
    /**
     * Returns 0 instead of propagating NumberFormatException when the string cannot be parsed.
     */
    public float parseFloatSafe(String value) {
        float parsedValue;
        try {
            parsedValue = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            parsedValue = 0.f;
        }
        return parsedValue;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Any view registered with this listener, which here is each vipLayout row, opens
        // AccountActivity.
        Intent intent = new Intent(this, AccountActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meal_overview);
        // Locks the screen to portrait on every API level except 26 (Android O), where the
        // manifest orientation is left in effect.
        if(Build.VERSION.SDK_INT!=android.os.Build.VERSION_CODES.O)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        appBarLayout = findViewById(R.id.appbar_layout);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar_layout);

        exerciseDate = findViewById(R.id.exercise_date);
        toolbarTitle = findViewById(R.id.meal_overview_toolbar);
        mealOverviewTitle = findViewById(R.id.meal_overview);
        calorieValue = findViewById(R.id.calorie_val);
        calorieLabel = findViewById(R.id.calorie_txt);
        mealRecommendation = findViewById(R.id.meal_recom);
        macronutrientsLabel = findViewById(R.id.macronutrients);
        nutritionFactsLabel = findViewById(R.id.nutrition_facts);
        backButton = findViewById(R.id.back_btn);
        reminderButton = findViewById(R.id.remdr_btn);
        emptyCircle = findViewById(R.id.empty_circle);
        addFoodButton = findViewById(R.id.add_exercise_btn);
        foodRecycler = findViewById(R.id.food_recycler);
        carbLabel = findViewById(R.id.carb_txt);
        proteinLabel = findViewById(R.id.protein_txt);
        fatLabel = findViewById(R.id.fat_txt);
        carbValue = findViewById(R.id.carb_val);
        proteinValue = findViewById(R.id.protein_val);
        fatValue = findViewById(R.id.fat_val);

        macroPieChart = findViewById(R.id.pie_macro);
        infoLayout = findViewById(R.id.info_layout);
        emptyLayout = findViewById(R.id.empty_layout);
        mealAboutTitle = findViewById(R.id.meal_about);
        mealAboutDesc = findViewById(R.id.meal_about_desc);

        yellowBar = findViewById(R.id.progressbar_yellow);
        blueBar = findViewById(R.id.progressbar_blue);

        factCalLabel = findViewById(R.id.fact_cal);
        factProtLabel = findViewById(R.id.fact_prot);
        factCarbLabel = findViewById(R.id.fact_carb);
        factFiberLabel = findViewById(R.id.fact_fiber);
        factSugarLabel = findViewById(R.id.fact_sugar);
        factFatLabel = findViewById(R.id.fact_fat);
        factFatTransLabel = findViewById(R.id.fact_fat_trans);
        factFatSatLabel = findViewById(R.id.fact_fat_sat);
        factFatPolyLabel = findViewById(R.id.fact_fat_poly);
        factFatMonoLabel = findViewById(R.id.fact_fat_mono);
        factOtherLabel = findViewById(R.id.fact_other);
        factCholLabel = findViewById(R.id.fact_chol);
        factSodLabel = findViewById(R.id.fact_sod);
        factPotLabel = findViewById(R.id.fact_pot);
        factIronLabel = findViewById(R.id.fact_iron);
        factCalcLabel = findViewById(R.id.fact_calc);

        factCalValue = findViewById(R.id.fact_cal_val);
        factProtValue = findViewById(R.id.fact_prot_val);
        factCarbValue = findViewById(R.id.fact_carb_val);
        factFiberValue = findViewById(R.id.fact_fiber_val);
        factSugarValue = findViewById(R.id.fact_sugar_val);
        factFatValue = findViewById(R.id.fact_fat_val);
        factFatTransValue = findViewById(R.id.fact_fat_trans_val);
        factFatSatValue = findViewById(R.id.fact_fat_sat_val);
        factFatPolyValue = findViewById(R.id.fact_fat_poly_val);
        factFatMonoValue = findViewById(R.id.fact_fat_mono_val);
        factCholValue = findViewById(R.id.fact_chol_val);
        factSodValue = findViewById(R.id.fact_sod_val);
        factPotValue = findViewById(R.id.fact_pot_val);
        factIronValue = findViewById(R.id.fact_iron_val);
        factCalcValue = findViewById(R.id.fact_calc_val);

        vipLabel1 = findViewById(R.id.vip1);
        vipLabel2 = findViewById(R.id.vip2);
        vipLabel3 = findViewById(R.id.vip3);
        vipLabel4 = findViewById(R.id.vip4);
        vipLabel5 = findViewById(R.id.vip5);
        vipLabel6 = findViewById(R.id.vip6);
        vipLabel7 = findViewById(R.id.vip7);
        vipLabel8 = findViewById(R.id.vip8);
        vipLabel9 = findViewById(R.id.vip9);
        vipLabel10 = findViewById(R.id.vip10);
        vipLabel11 = findViewById(R.id.vip11);

        vipLayout1 = findViewById(R.id.vip1_layout);
        vipLayout2 = findViewById(R.id.vip2_layout);
        vipLayout3 = findViewById(R.id.vip3_layout);
        vipLayout4 = findViewById(R.id.vip4_layout);
        vipLayout5 = findViewById(R.id.vip5_layout);
        vipLayout6 = findViewById(R.id.vip6_layout);
        vipLayout7 = findViewById(R.id.vip7_layout);
        vipLayout8 = findViewById(R.id.vip8_layout);
        vipLayout9 = findViewById(R.id.vip9_layout);
        vipLayout10 = findViewById(R.id.vip10_layout);
        vipLayout11 = findViewById(R.id.vip11_layout);

        // The budget is loaded once per creation; refreshMeal reads it on every resume, so budget
        // changes made while this activity stays alive are not picked up.
        foodLogStore = new LifestyleDatabase(this);
        budget = budgetLoader.getBudget(this);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        reminderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MealOverviewActivity.this, ReminderMealActivity.class);
                startActivity(intent);
            }
        });

        // Read once in onCreate; the flag does not change until the activity is recreated.
        hasLogs = sessionPrefs.isVip();

        lightFont = ResourcesCompat.getFont(this, R.font.light);
        boldFont = ResourcesCompat.getFont(this, R.font.bold);
        mediumFont = ResourcesCompat.getFont(this, R.font.medium);


        exerciseDate.setTypeface(mediumFont);
        mealRecommendation.setTypeface(lightFont);
        toolbarTitle.setTypeface(boldFont);
        mealOverviewTitle.setTypeface(boldFont);
        calorieValue.setTypeface(boldFont);
        calorieLabel.setTypeface(boldFont);
        macronutrientsLabel.setTypeface(mediumFont);
        nutritionFactsLabel.setTypeface(mediumFont);
        carbLabel.setTypeface(mediumFont);
        proteinLabel.setTypeface(mediumFont);
        fatLabel.setTypeface(mediumFont);
        carbValue.setTypeface(mediumFont);
        proteinValue.setTypeface(mediumFont);
        fatValue.setTypeface(mediumFont);
        mealAboutTitle.setTypeface(boldFont);
        mealAboutDesc.setTypeface(mediumFont);
        addFoodButton.setTypeface(mediumFont);

        factCalLabel.setTypeface(boldFont);
        factProtLabel.setTypeface(boldFont);
        factCarbLabel.setTypeface(boldFont);
        factFiberLabel.setTypeface(lightFont);
        factSugarLabel.setTypeface(lightFont);
        factFatLabel.setTypeface(boldFont);
        factFatTransLabel.setTypeface(lightFont);
        factFatSatLabel.setTypeface(lightFont);
        factFatPolyLabel.setTypeface(lightFont);
        factFatMonoLabel.setTypeface(lightFont);
        factOtherLabel.setTypeface(boldFont);
        factCholLabel.setTypeface(lightFont);
        factSodLabel.setTypeface(lightFont);
        factPotLabel.setTypeface(lightFont);
        factIronLabel.setTypeface(lightFont);
        factCalcLabel.setTypeface(lightFont);

        factCalValue.setTypeface(boldFont);
        factProtValue.setTypeface(boldFont);
        factCarbValue.setTypeface(boldFont);
        factFiberValue.setTypeface(lightFont);
        factSugarValue.setTypeface(lightFont);
        factFatValue.setTypeface(boldFont);
        factFatTransValue.setTypeface(lightFont);
        factFatSatValue.setTypeface(lightFont);
        factFatPolyValue.setTypeface(lightFont);
        factFatMonoValue.setTypeface(lightFont);
        factCholValue.setTypeface(lightFont);
        factSodValue.setTypeface(lightFont);
        factPotValue.setTypeface(lightFont);
        factIronValue.setTypeface(lightFont);
        factCalcValue.setTypeface(lightFont);

        vipLabel1.setTypeface(mediumFont);
        vipLabel2.setTypeface(mediumFont);
        vipLabel3.setTypeface(mediumFont);
        vipLabel4.setTypeface(mediumFont);
        vipLabel5.setTypeface(mediumFont);
        vipLabel6.setTypeface(mediumFont);
        vipLabel7.setTypeface(mediumFont);
        vipLabel8.setTypeface(mediumFont);
        vipLabel9.setTypeface(mediumFont);
        vipLabel10.setTypeface(mediumFont);
        vipLabel11.setTypeface(mediumFont);

        String mealName = "";
        date = "";
        mealId = 0;
        selectedIndex = 0;
        Bundle bundle = getIntent().getExtras();

        // Without extras, mealId stays 0 and date stays empty, so the title and recommended range
        // are blank or zero.
        if (bundle != null) {
            mealId = bundle.getInt("mealId");
            date = bundle.getString("date");
        }
        exerciseDate.setText(date);
        switch (mealId) {
            case 1:
                mealName = getString(R.string.breakfast);
                break;
            case 2:
                mealName = getString(R.string.lunch);
                break;
            case 3:
                mealName = getString(R.string.dinner);
                break;
            case 4:
                mealName = getString(R.string.snack);
                break;
        }

        toolbarTitle.setText(mealName + " (" + date + ")");
        mealOverviewTitle.setText(mealName);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Turns the collapse offset into a fraction from 0 to 1. The toolbar title stays
                // invisible until the bar is half collapsed, then its alpha follows the fraction;
                // for example, an offset of −150 with a 300 px range gives an alpha of 0.5.
                float scrollRange = (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange();

                if (scrollRange >= 0.5) {
                    toolbarTitle.setAlpha(scrollRange);

                } else {
                    toolbarTitle.setAlpha(0f);
                }

            }
        });

        addFoodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the same meal id and date so the added food lands in this meal; returning
                // to this screen triggers onResume, which reloads the list.
                Intent intent = new Intent(MealOverviewActivity.this, FoodActivity.class);
                intent.putExtra("mealId", mealId);
                intent.putExtra("date", date);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, so foods added or removed in other screens show
        // up without recreating the activity.
        refreshMeal();
        super.onResume();
    }
}
