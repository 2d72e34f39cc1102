/*
 * Shows one user-created food loaded from LifestyleDatabase by the id in the launching intent. The
 * user picks an amount and a unit, then adds the food to the diary, hands it back for a meal or
 * recipe, or opens it for editing. Stored nutrient values are per 100 base units.
 * updateNutritionDisplay scales them by the amount and the selected unit, caches the totals in
 * fields, and refreshes the facts panel and burn times; it reruns on every edit of the amount
 * field and every unit choice. onCreate must set myFood before buildCategories and selectCategory,
 * because both the unit list and the scaling read it. The creation extra decides what the add
 * button does: modes 100 and 200 leave the food in AppConstants.selectedFood and close, and other
 * modes log it through addFoodToLog or DiaryMealDialog.
 */
package com.syrarex.lifestyle.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.Model.FoodCat;
import com.syrarex.lifestyle.Model.FoodContent;
import com.syrarex.lifestyle.Model.FoodItem;
import com.syrarex.lifestyle.Model.FoodUnit;
import com.syrarex.lifestyle.Model.LogFood;
import com.syrarex.lifestyle.Model.MyFood;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;
import com.github.library.bubbleview.BubbleTextView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.session.AppConstants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.adapter.FoodCatAdapter;

import app.database.UserSession;
import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import app.database.DiaryMealDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Activity that keeps all screen state in fields: view references bound once in onCreate, the
 * loaded food, the unit list with its selected index, and the last computed totals that
 * addFoodToLog writes to the log. It is also the click listener of the vip layouts, and onClick
 * sends any such click to AccountActivity.
 */
public class ViewMyFoodActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Minutes per burn row, filled by updateBurnTimes; -1 marks every row when the amount is not
     * positive and shows as "---".
     */
    private int minutes1;
    private int minutes2;
    private int minutes3;
    private int minutes4;
    private int minutes5;
    private int minutes6;
    /**
     * Labels built from minutes1 to minutes6 before being put on burnVal1Text to burnVal6Text.
     */
    private String minutesText1;
    private String minutesText2;
    private String minutesText3;
    private String minutesText4;
    private String minutesText5;
    private String minutesText6;
    /**
     * Amount-scaled nutrient totals from the last updateNutritionDisplay run. addFoodToLog saves
     * them as they stand, so they are current only if that method has run after the latest amount
     * or unit change.
     */
    private double totalCalories;
    private double totalProtein;
    private double totalCarb;
    private double totalFat;
    private double totalTransFat;
    private double totalSatFat;
    private double totalPolyFat;
    private double totalMonoFat;
    private double totalFiber;
    private double totalSugar;
    private double totalCholesterol;
    private double totalSodium;
    private double totalPotassium;
    private double totalIron;
    private double totalCalcium;
    /**
     * Read from database.getLastWeight in onCreate and used as a multiplier in every burn-time
     * divisor.
     */
    private double conversionFactor;

    /**
     * True while the report dialog shows its checkbox step and false on its description step;
     * showReportDialog resets it each time the dialog opens.
     */
    private boolean selectStep = true;

    private LifestyleDatabase database;
    private TextView foodNameText;
    private TextView foodBrandText;
    private ImageView backButton;
    private ImageView favButton;
    private TextView foodNameTitleText;
    private String foodName;
    private String foodCategory;
    private String foodId;
    /**
     * Shared by the unit picker and the report dialog, so it refers to whichever was opened last;
     * selectCategory dismisses it when set.
     */
    private AlertDialog alertDialog;
    private AlertDialog.Builder dialogBuilder;
    private MyFood myFood;
    private TextView foodCatText;
    private TextView foodCalText;
    private BubbleTextView addFoodText;
    private TextView challengeDescText;
    private TextView challengeSubText;
    private LinearLayout reportLayout;
    private TextView factCalLabel;
    private TextView factProtLabel;
    private TextView factCarbLabel;
    private TextView factFiberLabel;
    private TextView factSugarLabel;
    private TextView factFatLabel;
    private TextView factFatTransLabel;
    private TextView factFatSatLabel;
    private TextView factFatPolyLabel;
    private TextView factFatMonoLabel;
    private TextView factCholLabel;
    private TextView factSodLabel;
    private TextView factPotLabel;
    private TextView factIronLabel;
    private TextView factCalcLabel;
    private TextView factOtherLabel;
    private TextView calLevelText;

    private LinearLayout calLevelLayout;
    private TextView carbPercentText;
    private TextView proteinPercentText;
    private TextView fatPercentText;
    private Display display;
    /**
     * Message for showMessage, where empty means no toast. onCreate sets it to the update text in
     * creation mode 700, and addFoodToLog overwrites it for meal types 1 to 4.
     */
    private String toastMessage;
    private TextView carbLabel;
    private TextView proteinLabel;
    private TextView fatLabel;
    private TextView reportText;
    private TextView exerciseInfoText;
    private TextView burnAct1Text;
    private TextView burnAct2Text;
    private TextView burnAct3Text;
    private TextView burnAct4Text;
    private TextView burnAct5Text;
    private TextView burnAct6Text;
    private TextView burnAct10Text;
    private TextView burnAct20Text;
    private TextView burnAct30Text;
    private TextView burnAct40Text;
    private TextView burnAct50Text;
    private TextView burnAct60Text;
    private TextView foodCalLabel;
    private TextView servingNameText;
    private TextView alertTitleText;

    private TextView burnVal1Text;
    private TextView burnVal2Text;
    private TextView burnVal3Text;
    private TextView burnVal4Text;
    private TextView burnVal5Text;
    private TextView burnVal6Text;
    private TextView nutritionInfoText;

    private LinearLayout vip1Layout;
    private LinearLayout vip2Layout;
    private LinearLayout vip3Layout;
    private LinearLayout vip4Layout;

    private LinearLayout vip5Layout;
    private LinearLayout vip6Layout;
    private LinearLayout vip7Layout;
    private LinearLayout vip8Layout;
    private LinearLayout vip9Layout;
    private LinearLayout vip10Layout;
    private LinearLayout vip11Layout;
    private LinearLayout vip12Layout;
    private LinearLayout vip13Layout;
    private LinearLayout vip14Layout;
    private LinearLayout vip15Layout;
    private LinearLayout vip16Layout;
    private LinearLayout vip17Layout;
    private TextView vip1Text;
    private TextView vip2Text;
    private TextView vip3Text;
    private TextView vip4Text;
    private TextView vip5Text;
    private TextView vip6Text;
    private TextView vip7Text;
    private TextView vip8Text;
    private TextView vip9Text;
    private TextView vip10Text;
    private TextView vip11Text;
    private TextView vip12Text;
    private TextView vip13Text;
    private TextView vip14Text;
    private TextView vip15Text;
    private TextView vip16Text;
    private TextView vip17Text;

    private LinearLayout reportDescLayout;
    private LinearLayout selectReportLayout;
    private AppBarLayout appBarLayout;
    private View backColorView;
    private ProgressBar carbProgress;
    private ProgressBar proteinProgress;
    private ProgressBar fatProgress;
    private AppCompatEditText amountInput;
    /**
     * Macro shares in whole percent, set by updateMacroBars and read again by its delayed
     * animation runnable.
     */
    private float carbPercent;
    private float fatPercent;
    private TextView factCalValLabel;
    private TextView factProtValLabel;
    private TextView factCarbValLabel;
    private TextView factFiberValLabel;
    private TextView factSugarValLabel;
    private TextView factFatValLabel;
    private TextView factFatTransValLabel;
    private TextView factFatSatValLabel;
    private TextView factFatPolyValLabel;
    private TextView factFatMonoValLabel;
    private TextView factCholValLabel;
    private TextView factSodValLabel;
    private TextView factPotValLabel;
    private TextView factIronValLabel;
    private TextView factCalcValLabel;
    private ImageView catImage;

    private Typeface lightFont;
    private Typeface boldFont;
    private Typeface mediumFont;

    private FloatingActionButton addButton;

    private boolean isEdited = false;
    private float proteinPercent;
    private RecyclerView recycler;
    private RecyclerView.LayoutManager layoutManager;
    private FoodCatAdapter catAdapter;
    private Button nextButton;
    private Button cancelButton;
    private AppCompatCheckBox check1Box;
    private AppCompatCheckBox check2Box;
    private AppCompatCheckBox check3Box;
    private AppCompatCheckBox check4Box;
    private AppCompatCheckBox check5Box;
    private LinearLayout catLayout;
    private LinearLayout servingLayout;
    /**
     * Copied from helper.isVip() in onCreate; updateNutritionVisibility uses it to choose between
     * the value labels and the vip layouts.
     */
    private boolean showNutritionFacts = false;

    private LogFood logFood;
    /**
     * Value of the "creation" extra. onCreate and the add button act on 0, 100, 200 and 700; any
     * other value leaves the add text untouched and, on add, takes the same logging path as 0.
     */
    private int creationMode = 0;
    /**
     * Meal slot from the "mealId" extra or setMealId. Values 1 to 4 choose the meal-specific
     * texts, and 0 makes the add button open DiaryMealDialog instead of logging directly.
     */
    private int mealType = 0;
    private UserSession helper = new UserSession();
    /**
     * Calorie bounds for updateCalorieLevel: a value below 120 is low, below 310 is medium, and
     * anything else is high.
     */
    private int lowCalLimit = 120;
    private int highCalLimit = 310;

    /**
     * Unit choices rebuilt by buildCategories. Index 0 is always the base gram or milliliter unit,
     * and index 1 holds the food's own measure when it has one.
     */
    private List<FoodCat> foodCats = new ArrayList<>();
    /**
     * Index into foodCats of the chosen unit, -1 until selectCategory first runs;
     * updateNutritionDisplay, updateBurnTimes and both add paths read it.
     */
    private int selectedCatIndex = -1;

    /**
     * Closes the soft keyboard for any activity. It is static, so it needs no instance, and the
     * add button calls it before validating the amount.
     */
    public static void hideKeyboard(Activity activity) {

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    /**
     * Classifies the stored per-100 calorie value, not the amount-scaled total, so the badge stays
     * fixed while the amount changes. Example: 200 is not below 120 but is below 310, so it gets
     * the medium drawable and text.
     */
    public void updateCalorieLevel() {

        if (myFood.getCalorie() < lowCalLimit) {
            calLevelLayout.setBackground(getResources().getDrawable(R.drawable.cal_low));
            calLevelText.setText(getString(R.string.low_cal));
        } else if (myFood.getCalorie() < highCalLimit) {
            calLevelLayout.setBackground(getResources().getDrawable(R.drawable.cal_medium));
            calLevelText.setText(getString(R.string.medium_cal));
        } else {
            calLevelLayout.setBackground(getResources().getDrawable(R.drawable.cal_high));
            calLevelText.setText(getString(R.string.high_cal));
        }
    }

    /**
     * Only category ids 1 to 20 map to a drawable named "cat_" plus the id, looked up by name at
     * run time, so each such drawable must exist in the package. Any other id clears the image
     * with resource 0.
     */
    public void updateCatImage() {

        if ((myFood.getCatId() > 0) & (myFood.getCatId() <= 20)) {
            String imgName = "cat_" + myFood.getCatId();
            int catId = getResources().getIdentifier(imgName, "drawable", getPackageName());
            Drawable catImg = getResources().getDrawable(catId);
            catImage.setImageDrawable(catImg);
        } else {
            catImage.setImageResource(0);
        }
    }

    /**
     * Fills the exercise panel with a heading naming the amount, unit and food, and six minute
     * labels, one for each AppConstants divisor. calories is the amount-scaled total, already
     * truncated to int by the caller. When the amount parses to 0 or less, the heading drops the
     * amount and unit, and every row gets -1 and shows "---".
     */
    public void updateBurnTimes(int calories) {

        String str2;

        // A positive amount requires selectedCatIndex to point at a foodCats entry, because the
        // heading reads the unit name from it.
        if (parseDouble(amountInput.getText().toString()) > 0) {
            str2 = getString(R.string.challenge_desc1) + "\n" + amountInput.getText().toString() + " " + foodCats.get(selectedCatIndex).getCatName() + " " + foodNameText.getText().toString();
            // Each row divides calories times 200 by 3.5 times its AppConstants value times
            // conversionFactor, then rounds. Example: 150 calories gives 30000; if 3.5 times the
            // constant times conversionFactor came to 500, the row would show 60 minutes.
            int minutes = (int) (calories * 200);
            minutes1 = (int) Math.round(minutes / (3.5 * AppConstants.strideLength * conversionFactor));
            minutes2 = (int) Math.round(minutes / (3.5 * AppConstants.barWidth * conversionFactor));
            minutes3 = (int) Math.round(minutes / (3.5 * AppConstants.lineWidth * conversionFactor));
            minutes4 = (int) Math.round(minutes / (3.5 * AppConstants.ringWidth * conversionFactor));
            minutes5 = (int) Math.round(minutes / (3.5 * AppConstants.smallTextSize * conversionFactor));
            minutes6 = (int) Math.round(minutes / (3.5 * AppConstants.labelTextSize * conversionFactor));
        } else {
            str2 = getString(R.string.challenge_desc1) + " " + foodNameText.getText().toString();
            minutes1 = minutes2 = minutes3 = minutes4 = minutes5 = minutes6 = -1;
        }

        challengeDescText.setText(str2);

        // A row that rounds to 0, for example a quotient of 0.4, is shown as "1 >" plus the minute
        // word instead of zero. The same three cases repeat for every row.
        if (minutes1 > 0) minutesText1 = minutes1 + " " + getString(R.string.minute);
        else if (minutes1 == 0) minutesText1 = "1 > " + getString(R.string.minute);
        else minutesText1 = "---";

        if (minutes2 > 0) minutesText2 = minutes2 + " " + getString(R.string.minute);
        else if (minutes2 == 0) minutesText2 = "1 > " + getString(R.string.minute);
        else minutesText2 = "---";

        if (minutes3 > 0) minutesText3 = minutes3 + " " + getString(R.string.minute);
        else if (minutes3 == 0) minutesText3 = "1 > " + getString(R.string.minute);
        else minutesText3 = "---";

        if (minutes4 > 0) minutesText4 = minutes4 + " " + getString(R.string.minute);
        else if (minutes4 == 0) minutesText4 = "1 > " + getString(R.string.minute);
        else minutesText4 = "---";

        if (minutes5 > 0) minutesText5 = minutes5 + " " + getString(R.string.minute);
        else if (minutes5 == 0) minutesText5 = "1 > " + getString(R.string.minute);
        else minutesText5 = "---";

        if (minutes6 > 0) minutesText6 = minutes6 + " " + getString(R.string.minute);
        else if (minutes6 == 0) minutesText6 = "1 > " + getString(R.string.minute);
        else minutesText6 = "---";

        burnVal1Text.setText(minutesText1);
        burnVal2Text.setText(minutesText2);
        burnVal3Text.setText(minutesText3);
        burnVal4Text.setText(minutesText4);
        burnVal5Text.setText(minutesText5);
        burnVal6Text.setText(minutesText6);

    }

    /**
     * Recomputes every nutrient total from myFood, the amount text and selectedCatIndex, then
     * writes the calories, the macros and the detailed facts. selectCategory, the amount
     * TextWatcher and onCreate all call it.
     */
    public void updateNutritionDisplay() {

        totalCalories = 0;
        totalProtein = 0;
        totalCarb = 0;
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

        float foodUnitAmount;
        float totalAmount;

        // Empty or unparseable text counts as 0 through parseFloat, which zeroes all totals
        // instead of throwing.
        foodUnitAmount = parseFloat(amountInput.getText().toString());

        // Index 0 is the base unit, and stored values are per 100 of it, so 250 g gives a factor
        // of 2.5. The measure unit converts through its unitVal: 2 servings with a unitVal of 30
        // give 2 × 30 / 100 = 0.6.
        if (selectedCatIndex == 0) totalAmount = foodUnitAmount * 0.01f;
        else totalAmount = foodUnitAmount * ((float) myFood.getUnitVal() / 100f);

        // Burn times are refreshed first, using the same scaled calories as the totals below but
        // truncated to int.
        updateBurnTimes((int) (myFood.getCalorie() * totalAmount));

        totalCalories = myFood.getCalorie() * totalAmount;
        totalProtein = myFood.getProtein() * totalAmount;
        totalCarb = myFood.getCarb() * totalAmount;
        totalFat = myFood.getFat() * totalAmount;
        totalTransFat = myFood.getTransFat() * totalAmount;
        totalFiber = myFood.getFiber() * totalAmount;
        totalSugar = myFood.getSugar() * totalAmount;
        totalSatFat = myFood.getSatFat() * totalAmount;
        totalPolyFat = myFood.getPolyFat() * totalAmount;
        totalMonoFat = myFood.getMonoFat() * totalAmount;
        totalCholesterol = myFood.getCholesterol() * totalAmount;
        totalSodium = myFood.getSodium() * totalAmount;
        totalPotassium = myFood.getPotassium() * totalAmount;
        totalIron = myFood.getIron() * totalAmount;
        totalCalcium = myFood.getCalcium() * totalAmount;

        // Only calories go through AppConstants.scale and are rounded to a whole number; the other
        // values use formatNumber with one decimal.
        String totalCalString = "" + (int) roundTo(AppConstants.scale * totalCalories, 0);
        String totalProteinString = formatNumber(totalProtein);
        String totalCarbString = formatNumber(totalCarb);
        String totalFatString = formatNumber(totalFat);

        foodCalText.setText(totalCalString);

        // The calorie unit suffix is AppConstants.energyUnitLabel, the same value onCreate puts on the
        // calorie label.
        factCalValLabel.setText(totalCalString + " " + AppConstants.energyUnitLabel);
        factProtValLabel.setText(totalProteinString + " g");
        factCarbValLabel.setText(totalCarbString + " g");
        factFatValLabel.setText(totalFatString + " g");

        // A negative total marks a nutrient with no stored value. That holds only while the factor
        // is positive, because the product keeps the stored sign.
        if (totalTransFat < 0) factFatTransValLabel.setText("- g");
        else factFatTransValLabel.setText(formatNumber(totalTransFat) + " g");

        if (totalFiber < 0) factFiberValLabel.setText("- g");
        else factFiberValLabel.setText(formatNumber(totalFiber) + " g");

        if (totalSugar < 0) factSugarValLabel.setText("- g");
        else factSugarValLabel.setText(formatNumber(totalSugar) + " g");

        if (totalSatFat < 0) factFatSatValLabel.setText("- g");
        else factFatSatValLabel.setText(formatNumber(totalSatFat) + " g");

        if (totalPolyFat < 0) factFatPolyValLabel.setText("- g");
        else factFatPolyValLabel.setText(formatNumber(totalPolyFat) + " g");

        if (totalMonoFat < 0) factFatMonoValLabel.setText("- g");
        else factFatMonoValLabel.setText(formatNumber(totalMonoFat) + " g");

        // Milligram values of 1000 or more switch to grams, so 1500 mg shows as "1.5 g". The same
        // rule applies to sodium, potassium, iron and calcium.
        if (totalCholesterol < 0) factCholValLabel.setText("- mg");
        else if (totalCholesterol >= 1000)
            factCholValLabel.setText(formatNumber(totalCholesterol / 1000.) + " g");
        else factCholValLabel.setText(formatNumber(totalCholesterol) + " mg");

        if (totalSodium < 0) factSodValLabel.setText("- mg");
        else if (totalSodium >= 1000)
            factSodValLabel.setText(formatNumber(totalSodium / 1000.) + " g");
        else factSodValLabel.setText(formatNumber(totalSodium) + " mg");

        if (totalPotassium < 0) factPotValLabel.setText("- mg");
        else if (totalPotassium >= 1000)
            factPotValLabel.setText(formatNumber(totalPotassium / 1000.) + " g");
        else factPotValLabel.setText(formatNumber(totalPotassium) + " mg");

        if (totalIron < 0) factIronValLabel.setText("- mg");
        else if (totalIron >= 1000) factIronValLabel.setText(formatNumber(totalIron / 1000.) + " g");
        else factIronValLabel.setText(formatNumber(totalIron) + " mg");

        if (totalCalcium < 0) factCalcValLabel.setText("- mg");
        else if (totalCalcium >= 1000)
            factCalcValLabel.setText(formatNumber(totalCalcium / 1000.) + " g");
        else factCalcValLabel.setText(formatNumber(totalCalcium) + " mg");

    }

    /**
     * Splits energy among carbs, protein and fat at 4, 4 and 9 calories per gram of the stored
     * per-100 values. The shares do not depend on the amount, so onCreate runs this only once.
     */
    public void updateMacroBars() {

        float carbCal = (float) (myFood.getCarb() * 4.0);
        float proteinCal = (float) (myFood.getProtein() * 4.0);
        float fatCal = (float) (myFood.getFat() * 9.0);
        float totalMacroCal = carbCal + proteinCal + fatCal;

        // With no macro energy, all shares are 0, which also avoids dividing by zero.
        if (totalMacroCal > 0) {
            carbPercent = carbCal / totalMacroCal * 100.f;
            proteinPercent = proteinCal / totalMacroCal * 100.f;
            fatPercent = fatCal / totalMacroCal * 100.f;
            // Carb and protein are rounded, and fat takes the remainder, so the three labels add
            // up to 100. Example: 20 g carb, 10 g protein and 5 g fat give 80, 40 and 45 calories
            // out of 165, which shows as 48%, 24% and 28%.
            carbPercent = (int) roundTo(carbPercent, 0);
            proteinPercent = (int) roundTo(proteinPercent, 0);
            fatPercent = 100 - carbPercent - proteinPercent;
        } else {
            carbPercent = 0;
            proteinPercent = 0;
            fatPercent = 0;
        }

        carbPercentText.setText((int) carbPercent + "%");
        proteinPercentText.setText((int) proteinPercent + "%");
        fatPercentText.setText((int) fatPercent + "%");

        // The bars fill from 0 over 500 ms, starting 500 ms later through a Handler on the calling
        // thread's looper. The runnable reads the percent fields when it runs, not when it is
        // posted.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ObjectAnimator animation = ObjectAnimator.ofInt(carbProgress, "progress", 0, (int) carbPercent);
                animation.setDuration(500);
                animation.setInterpolator(new LinearInterpolator());
                animation.start();
                ObjectAnimator animation1 = ObjectAnimator.ofInt(proteinProgress, "progress", 0, (int) proteinPercent);
                animation1.setDuration(500);
                animation1.setInterpolator(new LinearInterpolator());
                animation1.start();
                ObjectAnimator animation2 = ObjectAnimator.ofInt(fatProgress, "progress", 0, (int) fatPercent);
                animation2.setDuration(500);
                animation2.setInterpolator(new LinearInterpolator());
                animation2.start();
            }
        }, 500);

    }

    /**
     * Builds a fresh layout manager and adapter over the current foodCats each time the picker
     * opens. recycler must already point at the list inside the dialog, which showCategoryDialog
     * sets just before calling this.
     */
    public void setupCatRecycler() {

        layoutManager = new WrapContentLinearLayoutManager(ViewMyFoodActivity.this);
        recycler.setLayoutManager(layoutManager);

        catAdapter = new FoodCatAdapter(foodCats, ViewMyFoodActivity.this, 3);
        recycler.setAdapter(catAdapter);

    }

    /**
     * Rounds to one decimal and drops a trailing ".0": 2.36 gives "2.4" and 2.04 gives "2".
     * Locale.US keeps a dot as the separator, so parseFloat can read the formatted text back on
     * any device locale.
     */
    public String formatNumber(double no) {

        String formattedNumber;
        float roundedNumber = parseFloat(String.format(Locale.US, "%.1f", no));

        if ((int) (roundedNumber) == roundedNumber) {
            formattedNumber = "" + (int) roundedNumber;
        } else {
            formattedNumber = "" + roundedNumber;
        }

        return formattedNumber;
    }

    /**
     * Marks the unit at position as the only selected one, stores its index, recomputes the totals
     * and closes the open dialog. position must be a valid foodCats index.
     */
    public void selectCategory(int position) {

        servingNameText.setText(foodCats.get(position).getCatName());
        clearCategorySelection();
        foodCats.get(position).setCatSel(true);
        selectedCatIndex = position;
        updateNutritionDisplay();
        if (alertDialog != null) alertDialog.dismiss();
    }

    /**
     * Opens the unit picker in alertDialog and points recycler at the list inside it. Once a unit
     * has been chosen, the list scrolls to it.
     */
    public void showCategoryDialog() {

        View view = LayoutInflater.from(this).inflate(R.layout.alert_cat_sel_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(view);
        dialogBuilder.setCancelable(true);
        alertDialog = dialogBuilder.create();
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        recycler = view.findViewById(R.id.chart_recycler);

        setupCatRecycler();
        if (selectedCatIndex != -1) recycler.scrollToPosition(selectedCatIndex);

    }

    /**
     * Rounds half up to decimal places through BigDecimal. new BigDecimal(double) keeps the exact
     * binary value, so a value stored just below a half, such as 2.675, rounds down at two places.
     * A negative decimal throws IllegalArgumentException.
     */
    public double roundTo(double value, int decimal) {

        if (decimal < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(decimal, RoundingMode.HALF_UP);
        return bd.doubleValue();

    }

    /**
     * Sets the meal slot that addFoodToLog records and uses to pick its toast.
     */
    public void setMealId(int id) {
        mealType = id;
    }

    /**
     * Writes one log entry and one recent-food entry, then shows a toast and closes. It uses the
     * cached totals, so updateNutritionDisplay must have run for the current amount and unit. The
     * entry stores the raw amount with the unit's id: 1 for the base unit and 2 for the measure.
     */
    public void addFoodToLog() {

        double unitAmount = parseDouble(amountInput.getText().toString());
        int catId = foodCats.get(selectedCatIndex).getCatId();

        // Positional arguments: the meal slot, 1, the food id, the unit id and the amount, then
        // the scaled totals in this order, then an empty string. Reordering the totals here would
        // store them under the wrong nutrients.
        logFood = new LogFood(mealType, 1, myFood.getFoodId(), catId, unitAmount, totalCalories, totalProtein, totalCarb, totalFat, totalTransFat, totalSatFat, totalPolyFat, totalMonoFat, totalFiber, totalSugar, totalSodium, totalCholesterol, totalPotassium, totalIron, totalCalcium, "");

        // The recent-food copy keeps the unscaled per-100 values plus a unit list from
        // buildFoodUnits, whose ids match those of foodCats.
        FoodItem foodItem = new FoodItem(myFood.getFoodId(), myFood.getName(), "", 0, myFood.getCatId(), myFood.getCalorie(), myFood.getProtein(), myFood.getCarb(), myFood.getFiber(), myFood.getSugar(), myFood.getFat(), myFood.getTransFat(), myFood.getSatFat(), myFood.getPolyFat(), myFood.getMonoFat(), myFood.getCholesterol(), myFood.getSodium(), myFood.getPotassium(), myFood.getIron(), myFood.getCalcium(), buildFoodUnits());

        database.saveLogFood(logFood);
        database.saveRecentFood(foodItem);

        // For a meal slot outside 1 to 4, toastMessage keeps its earlier value, and showMessage
        // shows nothing if that value is empty.
        if (mealType == 1) {
            toastMessage = getString(R.string.food_added_breakfast);
        } else if (mealType == 2) {
            toastMessage = getString(R.string.food_added_lunch);
        } else if (mealType == 3) {
            toastMessage = getString(R.string.food_added_dinner);
        } else if (mealType == 4) {
            toastMessage = getString(R.string.food_added_snack);
        }
        showMessage();
        finish();

    }

    /**
     * Opens a two-step report dialog with a checkbox step and a description step. Next moves
     * forward, and on the description step it dismisses the dialog. Cancel steps back from the
     * description step and dismisses from the checkbox step.
     */
    public void showReportDialog() {

        View view = LayoutInflater.from(this).inflate(R.layout.alert_report_food_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(view);
        dialogBuilder.setCancelable(true);
        alertDialog = dialogBuilder.create();
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertTitleText = view.findViewById(R.id.alert_title);
        check1Box = view.findViewById(R.id.check1);
        check2Box = view.findViewById(R.id.check2);
        check3Box = view.findViewById(R.id.check3);
        check4Box = view.findViewById(R.id.check4);
        check5Box = view.findViewById(R.id.check5);
        nextButton = view.findViewById(R.id.next_btn);
        cancelButton = view.findViewById(R.id.cancel_btn);
        reportDescLayout = view.findViewById(R.id.report_desc_layout);
        selectReportLayout = view.findViewById(R.id.select_report_layout);

        alertTitleText.setTypeface(mediumFont);
        check1Box.setTypeface(lightFont);
        check2Box.setTypeface(lightFont);
        check3Box.setTypeface(lightFont);
        check4Box.setTypeface(lightFont);
        check5Box.setTypeface(lightFont);

        String alertTitle = getString(R.string.report_food_title) + foodName + "?";
        alertTitleText.setText(alertTitle);

        // Reset here so a reopened dialog always starts on the checkbox step, even if the last one
        // was closed on the description step.
        selectStep = true;

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectStep) {
                    reportDescLayout.setVisibility(View.VISIBLE);
                    selectReportLayout.setVisibility(View.GONE);
                    selectStep = false;
                    nextButton.setText(getString(R.string.report));
                } else {
                    alertDialog.dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectStep) {
                    reportDescLayout.setVisibility(View.GONE);
                    selectReportLayout.setVisibility(View.VISIBLE);
                    selectStep = true;
                    nextButton.setText(getString(R.string.next_btn));

                } else {
                    alertDialog.dismiss();
                }
            }
        });

    }

    /**
     * Shows toastMessage unless it is empty. toastMessage must not be null, which onCreate ensures
     * by starting it as an empty string.
     */
    public void showMessage() {
        if (!toastMessage.equals("")) Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();
    }

    public void showValueError() {
        Toast.makeText(this, getString(R.string.food_value_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns 0.0 for any text that Double.parseDouble rejects, such as "", "-" or ".", so callers
     * treat half-typed input as no amount.
     */
    public double parseDouble(String value) {
        double parsed;
        try {
            parsed = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            parsed = 0.0;
        }
        return parsed;
    }

    /**
     * Float counterpart of parseDouble, with the same fallback to 0.
     */
    public float parseFloat(String value) {
        float parsed;
        try {
            parsed = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            parsed = 0.0f;
        }
        return parsed;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Applies the app locale first and then the ViewPump wrapper, so both resources and
        // inflated views see the wrapped context.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(base)));
    }

    @Override
    public void onBackPressed() {
        // Closes the screen without setting a result.
        finish();
    }

    /**
     * Binds the views, reads the launch extras, loads the food and sets up the listeners, then
     * picks the default unit and draws every panel. Steps that read myFood come after the null
     * check that installs a placeholder.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_view);

        // Portrait orientation is locked on every SDK level except 26.
        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        backButton = findViewById(R.id.back_btn);
        appBarLayout = findViewById(R.id.appbar_layout);
        backColorView = findViewById(R.id.back_color);
        favButton = findViewById(R.id.fav_btn);
        catImage = findViewById(R.id.cat_img);
        addButton = findViewById(R.id.add_button);
        foodNameText = findViewById(R.id.food_name);
        foodBrandText = findViewById(R.id.food_brand);
        foodNameTitleText = findViewById(R.id.food_name_txt);
        foodCatText = findViewById(R.id.food_cat);
        foodCalText = findViewById(R.id.food_cal);
        catLayout = findViewById(R.id.cat_layout);
        foodCalLabel = findViewById(R.id.food_cal_txt);
        calLevelText = findViewById(R.id.cal_level);
        calLevelLayout = findViewById(R.id.level_layout);
        servingLayout = findViewById(R.id.serv_layout);
        amountInput = findViewById(R.id.input_val);
        servingNameText = findViewById(R.id.serv_name);
        nutritionInfoText = findViewById(R.id.nut_info_txt);
        exerciseInfoText = findViewById(R.id.ex_info_txt);
        reportText = findViewById(R.id.report_txt);
        challengeDescText = findViewById(R.id.challenge_desc);
        challengeSubText = findViewById(R.id.challenge_sub);
        reportLayout = findViewById(R.id.report_layout);
        addFoodText = findViewById(R.id.add_food_txt);
        carbPercentText = findViewById(R.id.carb_per);
        proteinPercentText = findViewById(R.id.protein_per);
        fatPercentText = findViewById(R.id.fat_per);
        carbLabel = findViewById(R.id.carb_txt);
        proteinLabel = findViewById(R.id.protein_txt);
        fatLabel = findViewById(R.id.fat_txt);
        carbProgress = findViewById(R.id.progressbar_carb);
        proteinProgress = findViewById(R.id.progressbar_protein);
        fatProgress = findViewById(R.id.progressbar_fat);
        burnAct1Text = findViewById(R.id.burn_act1);
        burnAct2Text = findViewById(R.id.burn_act2);
        burnAct3Text = findViewById(R.id.burn_act3);
        burnAct4Text = findViewById(R.id.burn_act4);
        burnAct5Text = findViewById(R.id.burn_act5);
        burnAct6Text = findViewById(R.id.burn_act6);
        burnAct10Text = findViewById(R.id.burn_act10);
        burnAct20Text = findViewById(R.id.burn_act20);
        burnAct30Text = findViewById(R.id.burn_act30);
        burnAct40Text = findViewById(R.id.burn_act40);
        burnAct50Text = findViewById(R.id.burn_act50);
        burnAct60Text = findViewById(R.id.burn_act60);
        burnVal1Text = findViewById(R.id.burn_val1);
        burnVal2Text = findViewById(R.id.burn_val2);
        burnVal3Text = findViewById(R.id.burn_val3);
        burnVal4Text = findViewById(R.id.burn_val4);
        burnVal5Text = findViewById(R.id.burn_val5);
        burnVal6Text = findViewById(R.id.burn_val6);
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
        factCalValLabel = findViewById(R.id.fact_cal_val);
        factProtValLabel = findViewById(R.id.fact_prot_val);
        factCarbValLabel = findViewById(R.id.fact_carb_val);
        factFiberValLabel = findViewById(R.id.fact_fiber_val);
        factSugarValLabel = findViewById(R.id.fact_sugar_val);
        factFatValLabel = findViewById(R.id.fact_fat_val);
        factFatTransValLabel = findViewById(R.id.fact_fat_trans_val);
        factFatSatValLabel = findViewById(R.id.fact_fat_sat_val);
        factFatPolyValLabel = findViewById(R.id.fact_fat_poly_val);
        factFatMonoValLabel = findViewById(R.id.fact_fat_mono_val);
        factCholValLabel = findViewById(R.id.fact_chol_val);
        factSodValLabel = findViewById(R.id.fact_sod_val);
        factPotValLabel = findViewById(R.id.fact_pot_val);
        factIronValLabel = findViewById(R.id.fact_iron_val);
        factCalcValLabel = findViewById(R.id.fact_calc_val);
        vip1Text = findViewById(R.id.vip1);
        vip2Text = findViewById(R.id.vip2);
        vip3Text = findViewById(R.id.vip3);
        vip4Text = findViewById(R.id.vip4);
        vip5Text = findViewById(R.id.vip5);
        vip6Text = findViewById(R.id.vip6);
        vip7Text = findViewById(R.id.vip7);
        vip8Text = findViewById(R.id.vip8);
        vip9Text = findViewById(R.id.vip9);
        vip10Text = findViewById(R.id.vip10);
        vip11Text = findViewById(R.id.vip11);
        vip12Text = findViewById(R.id.vip12);
        vip13Text = findViewById(R.id.vip13);
        vip14Text = findViewById(R.id.vip14);
        vip15Text = findViewById(R.id.vip15);
        vip16Text = findViewById(R.id.vip16);
        vip17Text = findViewById(R.id.vip17);
        vip1Layout = findViewById(R.id.vip1_layout);
        vip2Layout = findViewById(R.id.vip2_layout);
        vip3Layout = findViewById(R.id.vip3_layout);
        vip4Layout = findViewById(R.id.vip4_layout);
        vip5Layout = findViewById(R.id.vip5_layout);
        vip6Layout = findViewById(R.id.vip6_layout);
        vip7Layout = findViewById(R.id.vip7_layout);
        vip8Layout = findViewById(R.id.vip8_layout);
        vip9Layout = findViewById(R.id.vip9_layout);
        vip10Layout = findViewById(R.id.vip10_layout);
        vip11Layout = findViewById(R.id.vip11_layout);
        vip12Layout = findViewById(R.id.vip12_layout);
        vip13Layout = findViewById(R.id.vip13_layout);
        vip14Layout = findViewById(R.id.vip14_layout);
        vip15Layout = findViewById(R.id.vip15_layout);
        vip16Layout = findViewById(R.id.vip16_layout);
        vip17Layout = findViewById(R.id.vip17_layout);

        // Kept for DiaryMealDialog.show2 on the add path.
        display = getWindowManager().getDefaultDisplay();
        foodName = "";
        foodCategory = "";
        isEdited = false;
        foodId = "";
        creationMode = 0;
        mealType = 0;
        toastMessage = "";

        database = new LifestyleDatabase(this);
        // Loaded before any amount is entered, because updateBurnTimes uses it in every divisor.
        conversionFactor = database.getLastWeight();

        Bundle extras = getIntent().getExtras();

        // Missing extras keep the defaults set just above. getInt returns 0 for an absent key, so
        // a missing "creation" extra means mode 0 and a missing "mealId" means meal slot 0.
        if (extras != null) {

            foodName = extras.getString("foodName");
            foodCategory = extras.getString("foodCat");

            // foodId stays an empty string unless the extra is present.
            if (extras.getString("foodId") != null) foodId = extras.getString("foodId");

            creationMode = extras.getInt("creation");
            mealType = extras.getInt("mealId");
        }

        foodNameText.setText(foodName);
        foodNameTitleText.setText(foodName);

        favButton.setImageDrawable(getResources().getDrawable(R.drawable.menu_edit));

        // May return null when no food matches; the branch after the listeners replaces null with
        // a placeholder.
        myFood = database.getMyFood(foodId);

        reportLayout.setVisibility(View.GONE);

        // The mode decides the add label and whether the edit button stays. Mode 0 shows a
        // meal-specific label when mealType is 1 to 4 and a generic log label otherwise.
        if (creationMode == 0) {
            addFoodText.setVisibility(View.VISIBLE);
            addFoodText.setText(" " + getString(R.string.add_food_log) + " ");
            if (mealType == 1) {
                addFoodText.setText(getString(R.string.add_food_breakfast));
            } else if (mealType == 2) {
                addFoodText.setText(getString(R.string.add_food_lunch));
            } else if (mealType == 3) {
                addFoodText.setText(getString(R.string.add_food_dinner));
            } else if (mealType == 4) {
                addFoodText.setText(getString(R.string.add_food_snack));
            }
        } else if (creationMode == 700) {
            favButton.setVisibility(View.GONE);
            addFoodText.setVisibility(View.VISIBLE);
            addFoodText.setText(getString(R.string.update_food_log));
            toastMessage = getString(R.string.food_updated);
        } else if (creationMode == 100) {
            favButton.setVisibility(View.GONE);
            addFoodText.setVisibility(View.VISIBLE);
            addFoodText.setText(getString(R.string.add_food_to_meal));
        } else if (creationMode == 200) {
            favButton.setVisibility(View.GONE);
            addFoodText.setVisibility(View.VISIBLE);
            addFoodText.setText(getString(R.string.add_food_to_recipe));
        }

        // Opens CreateFoodActivity with this foodId and "edit" set to 1, then closes this screen.
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ViewMyFoodActivity.this, CreateFoodActivity.class);
                intent.putExtra("foodId", foodId);
                intent.putExtra("edit", 1);
                startActivity(intent);
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        lightFont = ResourcesCompat.getFont(this, R.font.light);
        boldFont = ResourcesCompat.getFont(this, R.font.bold);
        mediumFont = ResourcesCompat.getFont(this, R.font.medium);

        foodNameText.setTypeface(boldFont);
        foodBrandText.setTypeface(lightFont);
        foodNameTitleText.setTypeface(boldFont);
        foodCatText.setTypeface(mediumFont);
        foodCalText.setTypeface(boldFont);
        foodCalLabel.setTypeface(mediumFont);
        calLevelText.setTypeface(mediumFont);
        amountInput.setTypeface(mediumFont);
        servingNameText.setTypeface(mediumFont);
        nutritionInfoText.setTypeface(mediumFont);
        exerciseInfoText.setTypeface(mediumFont);

        addFoodText.setTypeface(mediumFont);

        carbPercentText.setTypeface(boldFont);
        proteinPercentText.setTypeface(boldFont);
        fatPercentText.setTypeface(boldFont);
        carbLabel.setTypeface(lightFont);
        proteinLabel.setTypeface(lightFont);
        fatLabel.setTypeface(lightFont);
        reportText.setTypeface(mediumFont);
        challengeDescText.setTypeface(mediumFont);
        challengeSubText.setTypeface(lightFont);

        burnAct1Text.setTypeface(boldFont);
        burnAct2Text.setTypeface(boldFont);
        burnAct3Text.setTypeface(boldFont);
        burnAct4Text.setTypeface(boldFont);
        burnAct5Text.setTypeface(boldFont);
        burnAct6Text.setTypeface(boldFont);
        burnAct10Text.setTypeface(mediumFont);
        burnAct20Text.setTypeface(mediumFont);
        burnAct30Text.setTypeface(mediumFont);
        burnAct40Text.setTypeface(mediumFont);
        burnAct50Text.setTypeface(mediumFont);
        burnAct60Text.setTypeface(mediumFont);

        burnVal1Text.setTypeface(lightFont);
        burnVal2Text.setTypeface(lightFont);
        burnVal3Text.setTypeface(lightFont);
        burnVal4Text.setTypeface(lightFont);
        burnVal5Text.setTypeface(lightFont);
        burnVal6Text.setTypeface(lightFont);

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

        factCalValLabel.setTypeface(boldFont);
        factProtValLabel.setTypeface(boldFont);
        factCarbValLabel.setTypeface(boldFont);
        factFiberValLabel.setTypeface(lightFont);
        factSugarValLabel.setTypeface(lightFont);
        factFatValLabel.setTypeface(boldFont);
        factFatTransValLabel.setTypeface(lightFont);
        factFatSatValLabel.setTypeface(lightFont);
        factFatPolyValLabel.setTypeface(lightFont);
        factFatMonoValLabel.setTypeface(lightFont);
        factCholValLabel.setTypeface(lightFont);
        factSodValLabel.setTypeface(lightFont);
        factPotValLabel.setTypeface(lightFont);
        factIronValLabel.setTypeface(lightFont);
        factCalcValLabel.setTypeface(lightFont);

        addFoodText.setTypeface(mediumFont);

        vip1Text.setTypeface(mediumFont);
        vip2Text.setTypeface(mediumFont);
        vip3Text.setTypeface(mediumFont);
        vip4Text.setTypeface(mediumFont);
        vip5Text.setTypeface(mediumFont);
        vip6Text.setTypeface(mediumFont);
        vip7Text.setTypeface(mediumFont);
        vip8Text.setTypeface(mediumFont);
        vip9Text.setTypeface(mediumFont);
        vip10Text.setTypeface(mediumFont);
        vip11Text.setTypeface(mediumFont);
        vip12Text.setTypeface(mediumFont);
        vip13Text.setTypeface(mediumFont);
        vip14Text.setTypeface(mediumFont);
        vip15Text.setTypeface(mediumFont);
        vip16Text.setTypeface(mediumFont);
        vip17Text.setTypeface(mediumFont);

        showNutritionFacts = helper.isVip();

        // Signed decimal input: the field accepts negative amounts, but validateAmount rejects
        // them.
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        amountInput.setMaxLines(1);
        // Recomputes on every edit. The watcher removes itself before clearing text that starts
        // with a space, so that setText does not re-enter it. It adds itself back on both the
        // normal path and the exception path, so later edits are still watched.
        amountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

                try {
                    amountInput.removeTextChangedListener(this);

                    String change = amountInput.getText().toString();

                    if (!change.equals("")) {
                        if (change.startsWith(" ")) {
                            amountInput.setText("");
                        }
                    }

                    updateNutritionDisplay();
                    amountInput.addTextChangedListener(this);

                } catch (Exception e1) {
                    e1.printStackTrace();
                    amountInput.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
        });

        servingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCategoryDialog();
            }
        });

        // Fades in the title bar background and the title once the bar is half collapsed. per is
        // the collapsed fraction, so an offset of -120 on a range of 200 gives an alpha of 0.6;
        // anything below 0.5 keeps both hidden.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                float per = (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange();

                if (per >= 0.5) {
                    backColorView.setAlpha(per);
                    foodNameTitleText.setAlpha(per);
                } else {
                    backColorView.setAlpha(0);
                    foodNameTitleText.setAlpha(0);
                }
            }
        });

        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog();
            }
        });

        // Add flow: hide the keyboard, reject amounts of 0 or less, set the static fields on
        // MyItemsActivity and FoodActivity, then hand the food back or log it, depending on
        // creationMode and mealType.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard(ViewMyFoodActivity.this);

                if (validateAmount()) {

                    try {
                        // Assignments to static fields of other activities, each with any
                        // exception ignored, so the add continues regardless.
                        MyItemsActivity.pendingRefreshTab = 1;
                    } catch (Exception e) {
                    }

                    try {
                        FoodActivity.refreshPosition = 1;
                    } catch (Exception e) {
                    }

                    // For meal and recipe building the food is not logged. The amount, the unit id
                    // and a FoodItem with per-100 values are left in the static
                    // AppConstants.selectedFood, and the activity closes.
                    if (creationMode == 100 | creationMode == 200) {

                        double unitAmount = parseDouble(amountInput.getText().toString());
                        int catId = foodCats.get(selectedCatIndex).getCatId();

                        FoodItem foodItem = new FoodItem(myFood.getFoodId(), myFood.getName(), "", 0, myFood.getCatId(), myFood.getCalorie(), myFood.getProtein(), myFood.getCarb(), myFood.getFiber(), myFood.getSugar(), myFood.getFat(), myFood.getTransFat(), myFood.getSatFat(), myFood.getPolyFat(), myFood.getMonoFat(), myFood.getCholesterol(), myFood.getSodium(), myFood.getPotassium(), myFood.getIron(), myFood.getCalcium(), buildFoodUnits());

                        AppConstants.selectedFood = new FoodContent(unitAmount, catId, foodItem);
                        finish();
                    } else {

                        try {
                            FoodActivity.micText = true;
                        } catch (Exception e) {
                        }

                        // With no meal slot, DiaryMealDialog.show2 opens with the display and 1;
                        // otherwise the food is logged straight away.
                        if (mealType == 0) {
                            new DiaryMealDialog().show2(ViewMyFoodActivity.this, display, 1);
                        } else {
                            addFoodToLog();
                        }
                    }
                }
            }
        });

        // A found food overrides the name from the extras. Its category row is hidden when the
        // category name is empty or is the text "null".
        if (myFood != null) {
            foodNameText.setText(myFood.getName());
            foodNameTitleText.setText(myFood.getName());
            if (myFood.getCatName().equals("") | myFood.getCatName().equals("null")) {
                catLayout.setVisibility(View.GONE);
            } else {
                foodCatText.setText(myFood.getCatName());
                catLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Placeholder used when getMyFood returns null, so later calls on myFood always have
            // an object to read.
            myFood = new MyFood("", "", "", "", 1, 0, "", 0, "", 0, 1, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, "");
        }

        foodCalLabel.setText(AppConstants.energyUnitLabel);

        // The unit list needs myFood. The food's own measure at index 1 becomes the default when
        // it exists; otherwise the base unit does.
        buildCategories();
        if (foodCats.size() > 1) selectCategory(1);
        else selectCategory(0);

        if (!myFood.getBrand().equals("") & !myFood.getBrand().equals("null")) {
            foodBrandText.setText(myFood.getBrand());
            foodBrandText.setVisibility(View.VISIBLE);
        }

        // updateNutritionDisplay has already run inside selectCategory, so this second call
        // produces the same result.
        updateMacroBars();
        updateNutritionDisplay();
        updateCalorieLevel();
        updateNutritionVisibility();
        updateCatImage();
    }

    /**
     * Toggles between the detailed values with burn times and the 17 vip layouts; the layouts are
     * visible exactly when showNutritionFacts is false. Every vip layout sends its clicks to
     * onClick.
     */
    public void updateNutritionVisibility() {

        if (showNutritionFacts) {
            factFiberValLabel.setVisibility(View.VISIBLE);
            factSugarValLabel.setVisibility(View.VISIBLE);
            factFatTransValLabel.setVisibility(View.VISIBLE);
            factFatSatValLabel.setVisibility(View.VISIBLE);
            factFatPolyValLabel.setVisibility(View.VISIBLE);
            factFatMonoValLabel.setVisibility(View.VISIBLE);
            factCholValLabel.setVisibility(View.VISIBLE);
            factSodValLabel.setVisibility(View.VISIBLE);
            factPotValLabel.setVisibility(View.VISIBLE);
            factIronValLabel.setVisibility(View.VISIBLE);
            factCalcValLabel.setVisibility(View.VISIBLE);

            burnVal1Text.setVisibility(View.VISIBLE);
            burnVal2Text.setVisibility(View.VISIBLE);
            burnVal3Text.setVisibility(View.VISIBLE);
            burnVal4Text.setVisibility(View.VISIBLE);
            burnVal5Text.setVisibility(View.VISIBLE);
            burnVal6Text.setVisibility(View.VISIBLE);

            vip1Layout.setVisibility(View.GONE);
            vip2Layout.setVisibility(View.GONE);
            vip3Layout.setVisibility(View.GONE);
            vip4Layout.setVisibility(View.GONE);
            vip5Layout.setVisibility(View.GONE);
            vip6Layout.setVisibility(View.GONE);
            vip7Layout.setVisibility(View.GONE);
            vip8Layout.setVisibility(View.GONE);
            vip9Layout.setVisibility(View.GONE);
            vip10Layout.setVisibility(View.GONE);
            vip11Layout.setVisibility(View.GONE);
            vip12Layout.setVisibility(View.GONE);
            vip13Layout.setVisibility(View.GONE);
            vip14Layout.setVisibility(View.GONE);
            vip15Layout.setVisibility(View.GONE);
            vip16Layout.setVisibility(View.GONE);
            vip17Layout.setVisibility(View.GONE);
        } else {
            factFiberValLabel.setVisibility(View.GONE);
            factSugarValLabel.setVisibility(View.GONE);
            factFatTransValLabel.setVisibility(View.GONE);
            factFatSatValLabel.setVisibility(View.GONE);
            factFatPolyValLabel.setVisibility(View.GONE);
            factFatMonoValLabel.setVisibility(View.GONE);
            factCholValLabel.setVisibility(View.GONE);
            factSodValLabel.setVisibility(View.GONE);
            factPotValLabel.setVisibility(View.GONE);
            factIronValLabel.setVisibility(View.GONE);
            factCalcValLabel.setVisibility(View.GONE);

            burnVal1Text.setVisibility(View.GONE);
            burnVal2Text.setVisibility(View.GONE);
            burnVal3Text.setVisibility(View.GONE);
            burnVal4Text.setVisibility(View.GONE);
            burnVal5Text.setVisibility(View.GONE);
            burnVal6Text.setVisibility(View.GONE);

            vip1Layout.setVisibility(View.VISIBLE);
            vip2Layout.setVisibility(View.VISIBLE);
            vip3Layout.setVisibility(View.VISIBLE);
            vip4Layout.setVisibility(View.VISIBLE);
            vip5Layout.setVisibility(View.VISIBLE);
            vip6Layout.setVisibility(View.VISIBLE);
            vip7Layout.setVisibility(View.VISIBLE);
            vip8Layout.setVisibility(View.VISIBLE);
            vip9Layout.setVisibility(View.VISIBLE);
            vip10Layout.setVisibility(View.VISIBLE);
            vip11Layout.setVisibility(View.VISIBLE);
            vip12Layout.setVisibility(View.VISIBLE);
            vip13Layout.setVisibility(View.VISIBLE);
            vip14Layout.setVisibility(View.VISIBLE);
            vip15Layout.setVisibility(View.VISIBLE);
            vip16Layout.setVisibility(View.VISIBLE);
            vip17Layout.setVisibility(View.VISIBLE);
        }

        vip1Layout.setOnClickListener(this);
        vip2Layout.setOnClickListener(this);
        vip3Layout.setOnClickListener(this);
        vip4Layout.setOnClickListener(this);
        vip5Layout.setOnClickListener(this);
        vip6Layout.setOnClickListener(this);
        vip7Layout.setOnClickListener(this);
        vip8Layout.setOnClickListener(this);
        vip9Layout.setOnClickListener(this);
        vip10Layout.setOnClickListener(this);
        vip11Layout.setOnClickListener(this);
        vip12Layout.setOnClickListener(this);
        vip13Layout.setOnClickListener(this);
        vip14Layout.setOnClickListener(this);
        vip15Layout.setOnClickListener(this);
        vip16Layout.setOnClickListener(this);
        vip17Layout.setOnClickListener(this);

    }

    /**
     * Accepts only amounts above 0. Otherwise the field pulses for 500 ms and an error toast is
     * shown.
     */
    public boolean validateAmount() {
        if (parseDouble(amountInput.getText().toString()) > 0) {
            return true;
        } else {
            YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(amountInput);
            showValueError();
            return false;
        }
    }

    /**
     * Clears every selection flag, so selectCategory leaves exactly one set.
     */
    public void clearCategorySelection() {
        for (int i = 0; i < foodCats.size(); i++) {
            foodCats.get(i).setCatSel(false);
        }
    }

    /**
     * Rebuilds foodCats from myFood. Id 1 is "Gram" when unitType is 1 and "Mililiter" otherwise.
     * Id 2, named after the food's unit, is added only when unitId is not 1.
     */
    public void buildCategories() {

        foodCats = new ArrayList<>();

        FoodCat foodCat;

        if (myFood.getUnitType() == 1) {
            foodCat = new FoodCat(1, "Gram", false);
        } else {
            foodCat = new FoodCat(1, "Mililiter", false);
        }

        foodCats.add(foodCat);

        if (myFood.getUnitId() != 1) {
            FoodCat catMeasure = new FoodCat(2, myFood.getUnitName(), false);
            foodCats.add(catMeasure);
        }
    }

    /**
     * Lists the same two units as buildCategories, with conversion values of 1.0 for the base unit
     * and unitVal for the measure. Because the ids match, the unit id saved with an amount indexes
     * this list.
     */
    public List<FoodUnit> buildFoodUnits() {

        List<FoodUnit> foodUnits = new ArrayList<>();

        FoodUnit foodUnit;
        if (myFood.getUnitType() == 1) {
            foodUnit = new FoodUnit(1, "Gram", 1.0);
        } else {
            foodUnit = new FoodUnit(1, "Mililiter", 1.0);
        }
        foodUnits.add(foodUnit);

        if (myFood.getUnitId() != 1) {
            FoodUnit catMeasure = new FoodUnit(2, myFood.getUnitName(), myFood.getUnitVal());
            foodUnits.add(catMeasure);
        }

        return foodUnits;
    }

    /**
     * Reached only from the vip layouts, the only views this activity is set on as click listener;
     * it opens AccountActivity.
     */
    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, AccountActivity.class));
    }
}
