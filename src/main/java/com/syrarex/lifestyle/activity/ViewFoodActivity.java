/*
 * Shows one food item's nutrition for a chosen quantity and serving unit, and lets the user log
 * it, hand it back through a shared AppConstants field for a meal or recipe, mark it as a
 * favourite, or report it. onCreate reads intent extras, picks a screen mode from the creation
 * code, loads the item and its units, and wires the listeners. Every edit of the quantity field
 * and every unit change goes through updateNutrition, which rescales the item's per-100 g values
 * into the nutrient fields and refreshes the fact panel and burn times. Those nutrient fields are
 * shared state: the add button copies them into the log entry, so updateNutrition must have run
 * for the current input first. Reporting is a two-step dialog that ends in a Volley POST sent by
 * sendReport.
 */
package com.syrarex.lifestyle.activity;

import logging.Logger;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import app.adapter.FoodCatAdapter;
import app.database.AuthHelper;
import app.database.ErrorMessages;
import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import app.database.UserSession;
import app.session.AppConstants;
import app.session.PreferenceStore;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syrarex.lifestyle.AppController;
import com.syrarex.lifestyle.Model.FoodCat;
import com.syrarex.lifestyle.Model.FoodContent;
import com.syrarex.lifestyle.Model.FoodItem;
import com.syrarex.lifestyle.Model.FoodUnit;
import com.syrarex.lifestyle.Model.LogFood;
import com.syrarex.lifestyle.Model.LogFoodReport;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;
import com.github.library.bubbleview.BubbleTextView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that the seventeen vip layouts can register the activity
 * itself as their click listener; every click on them lands in onClick and opens AccountActivity.
 * Every other listener in the class is an anonymous inner class.
 */
public class ViewFoodActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView backBtn, favButton, catImg, arrowSelector, foodVerify;
    private TextView foodName, foodBrand, foodNameTxt, foodCat, foodCal, foodCalTxt, nutInfoTxt, exInfoTxt, challengeDesc, challengeSub, servName,burnAct1, burnAct2, burnAct3, burnAct4, burnAct5, burnAct6,burnAct10, burnAct20, burnAct30, burnAct40, burnAct50, burnAct60, burnVal1, burnVal2, burnVal3, burnVal4, burnVal5, burnVal6, carbPer, proteinPer, fatPer, carbTxt, proteinTxt, fatTxt;
    private ProgressBar carbProgress, proteinProgress, fatProgress, loadingBar;
    private LinearLayout reportLayout, catLayout, servLayout;
    private TextView factCal, factProt, factCarb, factFiber, factSugar, factFat, factFatTrans, factFatSat, factFatPoly, factFatMono, factOther, factChol, factSod, factPot, factIron, factCalc, factCalVal, factProtVal, factCarbVal, factFiberVal, factSugarVal, factFatVal, factFatTransVal, factFatSatVal, factFatPolyVal, factFatMonoVal, factCholVal, factSodVal, factPotVal, factIronVal, factCalcVal, calLevel, reportTxt;
    private LinearLayout levelLayout;
    private AppBarLayout appbarLayout;
    private RecyclerView recycler;
    private RecyclerView.LayoutManager layoutManager;
    private BubbleTextView addFoodTxt;
    private FloatingActionButton addButton;
    private AppCompatEditText inputVal;
    private boolean isFavorite = false, isSelectingReason = true;
    private FoodCatAdapter catAdapter;
    private View backColor;
    private Typeface mediumFont, boldFont, lightFont;

    /**
     * selectedUnitIndex starts at -1, but onCreate resets it to 0 before anything reads it. It
     * indexes both foodItem.getUnits() and unitList, which loadUnits builds in the same order.
     * creation chooses the screen mode (0, 100, 200, 300, 400, 500, 600 or 700), mealId chooses
     * the add text and toast for mode 0, and enterType 10 forces the item to be reloaded from the
     * database.
     */
    private int selectedUnitIndex = -1, enterType = 0, creation = 0, mealId = 0;
    /**
     * Nutrient totals for the current quantity and unit. Each updateNutrition call rewrites them,
     * and the add button copies them into the LogFood it saves. userWeight is the last weight
     * stored in the database and sits in the divisor of every burn-time formula.
     */
    private double calories, protein, carbs, fat, transFat, saturatedFat, polyunsaturatedFat, monounsaturatedFat, fiber, sugar, sodium, cholesterol, potassium, iron, calcium, userWeight = 0.0;
    /**
     * reportIds holds the digits of the checked report boxes joined in box order, for example
     * "135". An empty addedMessage means no toast is shown after adding.
     */
    private String foodId = "", foodTitle, catName, addedMessage = "", reportIds = "";
    /**
     * Shares of energy that come from carbs, protein and fat, in whole percent. fatPercent is
     * taken as the remainder, so the three add up to 100 whenever the item has any macro energy.
     */
    private float carbPercent, proteinPercent, fatPercent;
    private LogFoodReport logFoodReport;
    private LogFood logFood;
    private FoodItem foodItem;
    private LifestyleDatabase foodDataAccess;

    private TextView vip1Label, vip2Text, vip3Text, vip4Text, vip5Text, vip6Text, vip7Text, vip8Text, vip9Text, vip10Text, vip11Text, vip12Text, vip13Text, vip14Text, vip15Text, vip16Text, vip17Text;
    private LinearLayout vip1Layout, vip2Layout, vip3Layout, vip4Layout, vip5Layout, vip6Layout, vip7Layout, vip8Layout, vip9Layout, vip10Layout, vip11Layout, vip12Layout, vip13Layout, vip14Layout, vip15Layout, vip16Layout, vip17Layout;

    private AppCompatEditText reportSuggestion;
    private TextView alertTitle, alertWarn;
    private AppCompatCheckBox checkBox1, checkBox2, checkBox3, checkBox4, checkBox5;
    private Button nextButton, cancelButton;
    private AlertDialog.Builder alertBuilder;
    private AlertDialog alertDialog;
    private LinearLayout reportDescLayout, selectReportLayout;
    private Display display;
    /**
     * unitList reuses FoodCat for serving units: catId holds the unit id, catName the unit name,
     * and catSel marks the selected unit. catList holds the real food categories read from the
     * database.
     */
    private List<FoodCat> unitList = new ArrayList<>();
    private List<FoodCat> catList = new ArrayList<>();

    private FoodContent foodContent;
    private boolean isVip = false;
    private UserSession userPrefs = new UserSession();

    /**
     * Rounded minutes per activity written by updateBurnTimes. A value of -1 means no positive
     * quantity was entered, and 0 means the result rounded below one minute.
     */
    private int
            burnMinutes1,
            burnMinutes2,
            burnMinutes3,
            burnMinutes4,
            burnMinutes5,
            burnMinutes6;
    private String burnText1, burnText2, burnText3, burnText4, burnText5, burnText6;

    /**
     * These limits are compared with the item's unscaled calorie value, so the level badge does
     * not change with quantity or unit.
     */
    private int lowCalThreshold = 120;
    private int highCalThreshold = 310;
    @Override
    protected void attachBaseContext(Context base) {
        // The locale is applied first and the ViewPump wrapper goes around the result, so inflated
        // views see both the chosen language and the ViewPump inflation hooks.
        Context context = LocaleHelper.applyLocale(base);
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    public boolean validateQuantity() {
        // parseDoubleOrZero returns 0 for empty or unparsable text, so "", "." and "-2" all fail
        // this check, as does zero. The signed input type lets the user type negative numbers, and
        // this is the point where they are rejected before any add.
        double value = parseDoubleOrZero(inputVal.getText().toString());
        if (value <= 0) {
            YoYo.with(Techniques.Pulse)
                    .duration(500)
                    .repeat(0)
                    .playOn(inputVal);
            showValueErrorToast();
            return false;
        }
        return true;
    }

    public void clearCatSelection() {
        // Unmarks every unit so that only the one selectCategory sets afterwards is shown as
        // selected.
        for (int i = 0; i < unitList.size(); i++) {
            unitList.get(i).setCatSel(false);
        }
    }

    public void refreshCategory() {
        // The empty list built on the first line is replaced at once by the list read from the
        // database.
        catList = new ArrayList<>();
        catList = foodDataAccess.getFoodCats();

        catName = "";
        for (int i = 0; i < catList.size(); i++) {
            FoodCat foodCat = catList.get(i);
            // The non-short-circuit & evaluates both sides, and the result is the same as with &&.
            // Ids of zero or below never match, so an item without a category leaves catName
            // empty. The first matching category wins.
            if ((foodCat.getCatId() == foodItem.getCatId()) & (foodCat.getCatId() > 0)) {
                catName = foodCat.getCatName();
                break;
            }
        }

        // The literal text "null" counts as no name, just like an empty string, and both hide the
        // category row.
        if (!(catName.equals("") | catName.equals("null"))) {
            catLayout.setVisibility(View.VISIBLE);
        } else {
            catLayout.setVisibility(View.GONE);
        }
    }

    public void loadUnits() {
        // Builds a fresh list on each call, with every entry unselected. The order follows
        // foodItem.getUnits(), so selectedUnitIndex points to the same unit in both lists.
        unitList = new ArrayList<>();
        for (int i = 0; i < foodItem.getUnits().size(); i++) {
            FoodUnit unit = foodItem.getUnits().get(i);
            FoodCat item = new FoodCat(unit.getId(), unit.getName(), false);
            unitList.add(item);
        }
    }

    public void loadFoodContentFromIntent() {
        // Used by creation modes 300 to 600. This runs before onCreate attaches the quantity
        // watcher, so setting the text here does not trigger a recalculation. If no unit id
        // matches, selectedUnitIndex keeps its earlier value, which is 0 from onCreate. foodItem
        // is then replaced by the item carried inside foodContent.
        foodContent = (FoodContent) getIntent().getSerializableExtra("foodContent");
        if (foodContent != null) {
            inputVal.setText("" + formatNumber(foodContent.getFoodVal()));

            for (int i = 0; i < foodContent.getFoodItem().getUnits().size(); i++) {
                FoodUnit unit = foodContent.getFoodItem().getUnits().get(i);
                if (foodContent.getUnitId() == unit.getId()) {
                    selectedUnitIndex = i;
                    break;
                }
            }
            foodItem = foodContent.getFoodItem();
        }
    }

    public void loadLogFoodFromIntent() {
        // Used by creation mode 700. The item is reloaded from the recent-food table by the
        // report's food id, and the quantity and unit index are restored the same way as for
        // foodContent. Keeping logFoodReport non-null later makes the add button update the log
        // entry instead of inserting a new one.
        logFoodReport = (LogFoodReport) getIntent().getSerializableExtra("logFoodReport");
        foodItem = foodDataAccess.getRecentFood(logFoodReport.getFoodId());
        if (logFoodReport != null) {
            inputVal.setText("" + formatNumber(logFoodReport.getQuantity()));

            for (int i = 0; i < foodItem.getUnits().size(); i++) {
                FoodUnit unit = foodItem.getUnits().get(i);
                if (logFoodReport.getUnitId() == unit.getId()) {
                    selectedUnitIndex = i;
                    break;
                }
            }
        }
    }

    public void updateCalLevel() {
        // Worked cases: 52 is below 120 and shows low; 200 shows medium; 310 is not below 310, so
        // it shows high. Each level sets both a background drawable and a label string.
        if (foodItem.getCal() < lowCalThreshold) {
            levelLayout.setBackground(getResources().getDrawable(R.drawable.cal_low));
            calLevel.setText(getString(R.string.low_cal));
        } else if (foodItem.getCal() < highCalThreshold) {
            levelLayout.setBackground(getResources().getDrawable(R.drawable.cal_medium));
            calLevel.setText(getString(R.string.medium_cal));
        } else {
            levelLayout.setBackground(getResources().getDrawable(R.drawable.cal_high));
            calLevel.setText(getString(R.string.high_cal));
        }
    }

    public void updateCatImage() {
        // Only ids 1 to 20 count as valid. For those the drawable is looked up by name in this
        // package, so catId 7 loads "cat_7". Any other id clears the image by setting resource 0.
        boolean valid = ((foodItem.getCatId() > 0) & (foodItem.getCatId() <= 20));
        if (valid) {
            String idStr = "cat_" + foodItem.getCatId();
            int resourceId = getResources().getIdentifier(idStr, "drawable", this.getPackageName());
            Drawable drawable = getResources().getDrawable(resourceId);
            catImg.setImageDrawable(drawable);
        } else {
            catImg.setImageResource(0);
        }
    }

    public void updateBurnTimes(int calVal) {
        // A quantity above zero builds the full challenge text and computes minutes. Otherwise the
        // text names only the food, and every minute count is set to -1 so it shows as "---".
        double quantity = parseDoubleOrZero(inputVal.getText().toString());
        String description;

        if (quantity > 0) {
            // The text is the challenge string, a line break, the quantity exactly as typed, the
            // unit name and the food name. It reads unitList at selectedUnitIndex, so the units
            // must already be loaded.
            description = getString(R.string.challenge_desc1)
                    + "\n"
                    + inputVal.getText().toString()
                    + " "
                    + unitList.get(selectedUnitIndex).getCatName()
                    + " "
                    + foodName.getText();

            // minutes of each activity needed to burn the given calories for the user's weight
            double energyPerKilometer = calVal * 200;
            // Each count is round(calVal × 200 / (constant × 3.5 × userWeight)), and only the
            // constant changes between the six. For calVal 260 and userWeight 70, the numerator is
            // 52000 and the divisor is 245 times the constant. Math.round returns a long that is
            // cast to int. If userWeight is 0 and calVal is positive, the division gives infinity,
            // Math.round gives Long.MAX_VALUE, and the int cast yields -1, which shows as "---".
            burnMinutes1 = (int) Math.round(energyPerKilometer / (AppConstants.strideLength * 3.5 * userWeight));
            burnMinutes2 = (int) Math.round(energyPerKilometer / (AppConstants.barWidth * 3.5 * userWeight));
            burnMinutes3 = (int) Math.round(energyPerKilometer / (AppConstants.lineWidth * 3.5 * userWeight));
            burnMinutes4 = (int) Math.round(energyPerKilometer / (AppConstants.ringWidth * 3.5 * userWeight));
            burnMinutes5 = (int) Math.round(energyPerKilometer / (AppConstants.smallTextSize * 3.5 * userWeight));
            burnMinutes6 = (int) Math.round(energyPerKilometer / (AppConstants.labelTextSize * 3.5 * userWeight));
        } else {
            description = getString(R.string.challenge_desc1) + " " + foodName.getText();

            burnMinutes1 = -1;
            burnMinutes2 = -1;
            burnMinutes3 = -1;
            burnMinutes4 = -1;
            burnMinutes5 = -1;
            burnMinutes6 = -1;
        }

        challengeDesc.setText(description);

        // Each of the six counts is shown in one of three ways: a positive count as "N" plus the
        // minute string; 0, meaning the raw value was below half a minute, as "1 > " plus the
        // minute string; and a negative count as "---".
        if (burnMinutes1 > 0) {
            burnText1 = burnMinutes1 + " " + getString(R.string.minute);
        } else if (burnMinutes1 == 0) {
            burnText1 = "1 > " + getString(R.string.minute);
        } else {
            burnText1 = "---";
        }

        if (burnMinutes2 > 0) {
            burnText2 = burnMinutes2 + " " + getString(R.string.minute);
        } else if (burnMinutes2 == 0) {
            burnText2 = "1 > " + getString(R.string.minute);
        } else {
            burnText2 = "---";
        }

        if (burnMinutes3 > 0) {
            burnText3 = burnMinutes3 + " " + getString(R.string.minute);
        } else if (burnMinutes3 == 0) {
            burnText3 = "1 > " + getString(R.string.minute);
        } else {
            burnText3 = "---";
        }

        if (burnMinutes4 > 0) {
            burnText4 = burnMinutes4 + " " + getString(R.string.minute);
        } else if (burnMinutes4 == 0) {
            burnText4 = "1 > " + getString(R.string.minute);
        } else {
            burnText4 = "---";
        }

        if (burnMinutes5 > 0) {
            burnText5 = burnMinutes5 + " " + getString(R.string.minute);
        } else if (burnMinutes5 == 0) {
            burnText5 = "1 > " + getString(R.string.minute);
        } else {
            burnText5 = "---";
        }

        if (burnMinutes6 > 0) {
            burnText6 = burnMinutes6 + " " + getString(R.string.minute);
        } else if (burnMinutes6 == 0) {
            burnText6 = "1 > " + getString(R.string.minute);
        } else {
            burnText6 = "---";
        }

        // Only the text is written here. Whether these views are visible depends on
        // updateVipVisibility.
        burnVal1.setText(burnText1);
        burnVal2.setText(burnText2);
        burnVal3.setText(burnText3);
        burnVal4.setText(burnText4);
        burnVal5.setText(burnText5);
        burnVal6.setText(burnText6);
    }

    public void updateNutrition() {
        // Resets every total before recomputing. Each of them is reassigned below, so the reset
        // only matters if the scaling code throws part way through.
        calories = 0.0;
        protein = 0.0;
        carbs = 0.0;
        fat = 0.0;
        transFat = 0.0;
        saturatedFat = 0.0;
        polyunsaturatedFat = 0.0;
        monounsaturatedFat = 0.0;
        fiber = 0.0;
        sugar = 0.0;
        sodium = 0.0;
        cholesterol = 0.0;
        potassium = 0.0;
        iron = 0.0;
        calcium = 0.0;

        float quantity = parseFloatOrZero(inputVal.getText().toString());
        // The item's nutrient values are per 100 g. gramPercent scales them by the unit's gram
        // weight times the quantity. For a 250 g unit and quantity 2, gramPercent is 5, so 52
        // kcal per 100 g becomes 260 kcal. An empty or unparsable quantity gives 0 and zeroes
        // every value.
        double gramPercent = ((float) foodItem.getUnits().get(selectedUnitIndex).getGram() / (float) 100.0) * quantity;
        // calVal is truncated toward zero, so 260.9 becomes 260. It is computed before the
        // nutrient fields because updateBurnTimes needs it. updateBurnTimes reads the quantity
        // text and unitList by itself.
        int calVal = (int) (foodItem.getCal() * gramPercent);
        updateBurnTimes(calVal);

        // Each total is the stored per-100 g value times gramPercent. A negative stored value
        // stays negative for any positive quantity, and the display branches below show such
        // values as a dash.
        calories = foodItem.getCal() * gramPercent;
        protein = foodItem.getPro() * gramPercent;
        carbs = foodItem.getCar() * gramPercent;
        fat = foodItem.getFat() * gramPercent;
        transFat = foodItem.getTra() * gramPercent;
        fiber = foodItem.getFib() * gramPercent;
        sugar = foodItem.getSug() * gramPercent;
        saturatedFat = foodItem.getSfa() * gramPercent;
        polyunsaturatedFat = foodItem.getPuf() * gramPercent;
        monounsaturatedFat = foodItem.getMuf() * gramPercent;
        cholesterol = foodItem.getCho() * gramPercent;
        sodium = foodItem.getSod() * gramPercent;
        potassium = foodItem.getPot() * gramPercent;
        iron = foodItem.getIro() * gramPercent;
        calcium = foodItem.getCac() * gramPercent;

        // Calories are multiplied by AppConstants.scale and then rounded half-up to a whole
        // number. The other values go through formatNumber without that factor.
        String calStr = "" + (int) roundTo(AppConstants.scale * calories, 0);
        String protStr = formatNumber(protein);
        String carbStr = formatNumber(carbs);
        String fatStr = formatNumber(fat);

        foodCal.setText(calStr);
        factCalVal.setText(calStr + " " + AppConstants.energyUnitLabel);
        factProtVal.setText(protStr + " g");
        factCarbVal.setText(carbStr + " g");
        factFatVal.setText(fatStr + " g");

        // A negative total shows as "- g". With quantity 0 the product is zero, or negative zero
        // for a negative stored value, and that formats as "0 g" because -0.0 is not below 0.
        if (transFat < 0) {
            factFatTransVal.setText("- g");
        } else {
            factFatTransVal.setText(formatNumber(transFat) + " g");
        }

        if (fiber < 0) {
            factFiberVal.setText("- g");
        } else {
            factFiberVal.setText(formatNumber(fiber) + " g");
        }

        if (sugar < 0) {
            factSugarVal.setText("- g");
        } else {
            factSugarVal.setText(formatNumber(sugar) + " g");
        }

        if (saturatedFat < 0) {
            factFatSatVal.setText("- g");
        } else {
            factFatSatVal.setText(formatNumber(saturatedFat) + " g");
        }

        if (polyunsaturatedFat < 0) {
            factFatPolyVal.setText("- g");
        } else {
            factFatPolyVal.setText(formatNumber(polyunsaturatedFat) + " g");
        }

        if (monounsaturatedFat < 0) {
            factFatMonoVal.setText("- g");
        } else {
            factFatMonoVal.setText(formatNumber(monounsaturatedFat) + " g");
        }

        if (cholesterol < 0) {
            factCholVal.setText("- mg");
        } else {
            // Milligram totals of 1000 or more switch to grams, so 1500 mg shows "1.5 g". The
            // switch uses the unrounded value, so 999.96 mg stays in milligrams and formats to
            // "1000 mg". The four blocks below follow the same rule.
            if (cholesterol >= 1000) {
                factCholVal.setText(formatNumber(cholesterol / 1000) + " g");
            } else {
                factCholVal.setText(formatNumber(cholesterol) + " mg");
            }
        }

        if (sodium < 0) {
            factSodVal.setText("- mg");
        } else {
            if (sodium >= 1000) {
                factSodVal.setText(formatNumber(sodium / 1000) + " g");
            } else {
                factSodVal.setText(formatNumber(sodium) + " mg");
            }
        }

        if (potassium < 0) {
            factPotVal.setText("- mg");
        } else {
            if (potassium >= 1000) {
                factPotVal.setText(formatNumber(potassium / 1000) + " g");
            } else {
                factPotVal.setText(formatNumber(potassium) + " mg");
            }
        }

        if (iron < 0) {
            factIronVal.setText("- mg");
        } else {
            if (iron >= 1000) {
                factIronVal.setText(formatNumber(iron / 1000) + " g");
            } else {
                factIronVal.setText(formatNumber(iron) + " mg");
            }
        }

        if (calcium < 0) {
            factCalcVal.setText("- mg");
        } else {
            if (calcium >= 1000) {
                factCalcVal.setText(formatNumber(calcium / 1000) + " g");
            } else {
                factCalcVal.setText(formatNumber(calcium) + " mg");
            }
        }
    }

    public void updateMacroBars() {
        // Energy per macro is computed from the unscaled per-100 g grams at 4, 4 and 9 kcal per
        // gram, so the bars depend only on the item and not on the quantity or unit.
        float carbValue = (float) (foodItem.getCar() * 4.0);
        float protValue = (float) (foodItem.getPro() * 4.0);
        float fatValue = (float) (foodItem.getFat() * 9.0);

        float totalValue = (carbValue + protValue + fatValue);
        if (totalValue > 0) {
            carbPercent = ((carbValue / totalValue) * 100);
            proteinPercent = ((protValue / totalValue) * 100);
            fatPercent = ((fatValue / totalValue) * 100);

            // Worked example: 10 g carbs, 5 g protein and 2 g fat give 40, 20 and 18, for a total
            // of 78. Carbs are 51.28 % and round to 51, protein is 25.64 % and rounds to 26, and
            // fat becomes 100 − 51 − 26 = 23.
            carbPercent = (int) roundTo(carbPercent, 0);
            proteinPercent = (int) roundTo(proteinPercent, 0);
            fatPercent = 100 - carbPercent - proteinPercent;
        } else {
            // A zero total sets all three shares to 0 instead of dividing by zero.
            carbPercent = 0;
            proteinPercent = 0;
            fatPercent = 0;
        }

        carbPer.setText((int) carbPercent + "%");
        proteinPer.setText((int) proteinPercent + "%");
        fatPer.setText((int) fatPercent + "%");

        // The Handler is created on the main thread in onCreate, so the runnable runs there after
        // 500 ms. Each bar then animates its progress from 0 to its whole-number share over 500 ms
        // at a linear rate.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator carbAnimation = ObjectAnimator.ofInt(carbProgress, "progress", 0, (int) (carbPercent));
                carbAnimation.setDuration(500);
                carbAnimation.setInterpolator(new LinearInterpolator());
                carbAnimation.start();

                ObjectAnimator proteinAnimation = ObjectAnimator.ofInt(proteinProgress, "progress", 0, (int) (proteinPercent));
                proteinAnimation.setDuration(500);
                proteinAnimation.setInterpolator(new LinearInterpolator());
                proteinAnimation.start();

                ObjectAnimator fatAnimation = ObjectAnimator.ofInt(fatProgress, "progress", 0, (int) (fatPercent));
                fatAnimation.setDuration(500);
                fatAnimation.setInterpolator(new LinearInterpolator());
                fatAnimation.start();
            }
        }, 500);
    }

    public void setupCategoryRecycler() {
        // Each opening of the unit dialog gets a new layout manager and a new adapter bound to the
        // current unitList, so the adapter always sees the list built by the latest loadUnits.
        layoutManager = new WrapContentLinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);
        catAdapter = new FoodCatAdapter(unitList, this, 4);
        recycler.setAdapter(catAdapter);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager networkAvailable = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE
        );
        // Returns true only when there is an active network and it reports itself as connected. No
        // active network returns false.
        NetworkInfo activeNetwork = networkAvailable.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public String formatNumber(double value) {
        // Formats to one decimal with Locale.US, so the separator is always a dot that
        // Float.parseFloat can read back. Whole results drop the ".0": 2.04 becomes "2", and 3.46
        // becomes "3.5".
        float newValue = parseFloatOrZero(String.format(Locale.US, "%.1f", value));
        if (newValue == (int) newValue) {
            return "" + ((int) newValue);
        }
        return "" + newValue;
    }

    public void updateVipVisibility() {
        // VIP users see the detail nutrient values and the burn times, and the seventeen vip
        // layouts are hidden; other users get the reverse. The nutrient labels such as factFiber
        // stay visible in both cases, and only the value views change.
        if (isVip) {
            factFiberVal.setVisibility(View.VISIBLE);
            factSugarVal.setVisibility(View.VISIBLE);
            factFatTransVal.setVisibility(View.VISIBLE);
            factFatSatVal.setVisibility(View.VISIBLE);
            factFatPolyVal.setVisibility(View.VISIBLE);
            factFatMonoVal.setVisibility(View.VISIBLE);
            factCholVal.setVisibility(View.VISIBLE);
            factSodVal.setVisibility(View.VISIBLE);
            factPotVal.setVisibility(View.VISIBLE);
            factIronVal.setVisibility(View.VISIBLE);
            factCalcVal.setVisibility(View.VISIBLE);

            burnVal1.setVisibility(View.VISIBLE);
            burnVal2.setVisibility(View.VISIBLE);
            burnVal3.setVisibility(View.VISIBLE);
            burnVal4.setVisibility(View.VISIBLE);
            burnVal5.setVisibility(View.VISIBLE);
            burnVal6.setVisibility(View.VISIBLE);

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
            factFiberVal.setVisibility(View.GONE);
            factSugarVal.setVisibility(View.GONE);
            factFatTransVal.setVisibility(View.GONE);
            factFatSatVal.setVisibility(View.GONE);
            factFatPolyVal.setVisibility(View.GONE);
            factFatMonoVal.setVisibility(View.GONE);
            factCholVal.setVisibility(View.GONE);
            factSodVal.setVisibility(View.GONE);
            factPotVal.setVisibility(View.GONE);
            factIronVal.setVisibility(View.GONE);
            factCalcVal.setVisibility(View.GONE);

            burnVal1.setVisibility(View.GONE);
            burnVal2.setVisibility(View.GONE);
            burnVal3.setVisibility(View.GONE);
            burnVal4.setVisibility(View.GONE);
            burnVal5.setVisibility(View.GONE);
            burnVal6.setVisibility(View.GONE);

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

        // Listeners are registered in both branches. Only visible layouts can receive taps, and
        // all of them go to onClick.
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

    @Override
    public void onBackPressed() {
        // Closes the activity directly without saving anything. Only the add button writes data.
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the vip layouts register the activity as their click listener, so this is reached
        // only from them, and it always opens AccountActivity.
        Intent LoginPanel = new Intent(ViewFoodActivity.this, AccountActivity.class);
        startActivity(LoginPanel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, because they all look up
        // views in it.
        setContentView(R.layout.activity_food_view);
        // Portrait orientation is requested on every API level except 26, Build.VERSION_CODES.O.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        appbarLayout = findViewById(R.id.appbar_layout);
        backBtn = findViewById(R.id.back_btn);
        backColor = findViewById(R.id.back_color);
        favButton = findViewById(R.id.fav_btn);
        catImg = findViewById(R.id.cat_img);
        arrowSelector = findViewById(R.id.arrow_selector);
        foodVerify = findViewById(R.id.food_verify);
        addButton = findViewById(R.id.add_button);
        foodName = findViewById(R.id.food_name);
        foodBrand = findViewById(R.id.food_brand);
        foodNameTxt = findViewById(R.id.food_name_txt);
        foodCat = findViewById(R.id.food_cat);
        foodCal = findViewById(R.id.food_cal);
        foodCalTxt = findViewById(R.id.food_cal_txt);
        calLevel = findViewById(R.id.cal_level);
        levelLayout = findViewById(R.id.level_layout);
        servLayout = findViewById(R.id.serv_layout);
        catLayout = findViewById(R.id.cat_layout);
        inputVal = findViewById(R.id.input_val);
        servName = findViewById(R.id.serv_name);
        nutInfoTxt = findViewById(R.id.nut_info_txt);
        exInfoTxt = findViewById(R.id.ex_info_txt);
        reportTxt = findViewById(R.id.report_txt);
        challengeDesc = findViewById(R.id.challenge_desc);
        challengeSub = findViewById(R.id.challenge_sub);
        reportLayout = findViewById(R.id.report_layout);
        addFoodTxt = findViewById(R.id.add_food_txt);
        carbPer = findViewById(R.id.carb_per);
        proteinPer = findViewById(R.id.protein_per);
        fatPer = findViewById(R.id.fat_per);
        carbTxt = findViewById(R.id.carb_txt);
        proteinTxt = findViewById(R.id.protein_txt);
        fatTxt = findViewById(R.id.fat_txt);
        carbProgress = findViewById(R.id.progressbar_carb);
        proteinProgress = findViewById(R.id.progressbar_protein);
        fatProgress = findViewById(R.id.progressbar_fat);

        burnAct1 = findViewById(R.id.burn_act1);
        burnAct2 = findViewById(R.id.burn_act2);
        burnAct3 = findViewById(R.id.burn_act3);
        burnAct4 = findViewById(R.id.burn_act4);
        burnAct5 = findViewById(R.id.burn_act5);
        burnAct6 = findViewById(R.id.burn_act6);

        burnAct10 = findViewById(R.id.burn_act10);
        burnAct20 = findViewById(R.id.burn_act20);
        burnAct30 = findViewById(R.id.burn_act30);
        burnAct40 = findViewById(R.id.burn_act40);
        burnAct50 = findViewById(R.id.burn_act50);
        burnAct60 = findViewById(R.id.burn_act60);

        burnVal1 = findViewById(R.id.burn_val1);
        burnVal2 = findViewById(R.id.burn_val2);
        burnVal3 = findViewById(R.id.burn_val3);
        burnVal4 = findViewById(R.id.burn_val4);
        burnVal5 = findViewById(R.id.burn_val5);
        burnVal6 = findViewById(R.id.burn_val6);

        factCal = findViewById(R.id.fact_cal);
        factProt = findViewById(R.id.fact_prot);
        factCarb = findViewById(R.id.fact_carb);
        factFiber = findViewById(R.id.fact_fiber);
        factSugar = findViewById(R.id.fact_sugar);
        factFat = findViewById(R.id.fact_fat);
        factFatTrans = findViewById(R.id.fact_fat_trans);
        factFatSat = findViewById(R.id.fact_fat_sat);
        factFatPoly = findViewById(R.id.fact_fat_poly);
        factFatMono = findViewById(R.id.fact_fat_mono);
        factOther = findViewById(R.id.fact_other);
        factChol = findViewById(R.id.fact_chol);
        factSod = findViewById(R.id.fact_sod);
        factPot = findViewById(R.id.fact_pot);
        factIron = findViewById(R.id.fact_iron);
        factCalc = findViewById(R.id.fact_calc);

        factCalVal = findViewById(R.id.fact_cal_val);
        factProtVal = findViewById(R.id.fact_prot_val);
        factCarbVal = findViewById(R.id.fact_carb_val);
        factFiberVal = findViewById(R.id.fact_fiber_val);
        factSugarVal = findViewById(R.id.fact_sugar_val);
        factFatVal = findViewById(R.id.fact_fat_val);
        factFatTransVal = findViewById(R.id.fact_fat_trans_val);
        factFatSatVal = findViewById(R.id.fact_fat_sat_val);
        factFatPolyVal = findViewById(R.id.fact_fat_poly_val);
        factFatMonoVal = findViewById(R.id.fact_fat_mono_val);
        factCholVal = findViewById(R.id.fact_chol_val);
        factSodVal = findViewById(R.id.fact_sod_val);
        factPotVal = findViewById(R.id.fact_pot_val);
        factIronVal = findViewById(R.id.fact_iron_val);
        factCalcVal = findViewById(R.id.fact_calc_val);

        vip1Label = findViewById(R.id.vip1);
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

        // Resets the per-launch state. selectedUnitIndex 0 selects the first unit unless a loader
        // below finds the saved unit, and the weight read here feeds the burn-time formula.
        display = getWindowManager().getDefaultDisplay();
        isFavorite = false;
        isVip = userPrefs.isVip();
        foodDataAccess = new LifestyleDatabase(this);
        userWeight = foodDataAccess.getLastWeight();
        selectedUnitIndex = 0;
        foodId = "";
        addedMessage = "";
        enterType = 0;
        creation = 0;
        mealId = 0;
        foodItem = null;

        Bundle bundle = this.getIntent().getExtras();
        // Keys missing from the bundle keep their defaults: foodId stays "", and getInt returns 0,
        // so enterType, mealId and creation fall back to 0.
        if (bundle != null) {
            if (bundle.getString("foodId") != null)
                foodId = bundle.getString("foodId");
            enterType = bundle.getInt("enterType");
            mealId = bundle.getInt("mealId");
            creation = bundle.getInt("creation");
        }

        // The item normally comes from the "foodItem" extra. enterType 10 replaces it with the
        // database row for foodId, and the creation 300 to 700 branches below may replace it
        // again.
        foodItem = (FoodItem) getIntent().getSerializableExtra("foodItem");
        if (enterType == 10) {
            foodItem = foodDataAccess.getFoodItem(foodId);
        }

        // Mode 0 adds the food to the log. mealId 1 to 4 sets both the button text and the toast
        // message. Any other mealId keeps the generic text with spaces added around it and an
        // empty message, so no toast appears after adding.
        if (creation == 0) {
            addFoodTxt.setVisibility(View.VISIBLE);
            addFoodTxt.setText(" " + getString(R.string.add_food_log) + " ");

            if (mealId == 1) {
                addFoodTxt.setText(getString(R.string.add_food_breakfast));
                addedMessage = getString(R.string.food_added_breakfast);
            } else if (mealId == 2) {
                addFoodTxt.setText(" " + getString(R.string.add_food_lunch) + " ");
                addedMessage = getString(R.string.food_added_lunch);
            } else if (mealId == 3) {
                addFoodTxt.setText(getString(R.string.add_food_dinner));
                addedMessage = getString(R.string.food_added_dinner);
            } else if (mealId == 4) {
                addFoodTxt.setText(" " + getString(R.string.add_food_snack) + " ");
                addedMessage = getString(R.string.food_added_snack);
            }
        } else if (creation == 700) {
            favButton.setVisibility(View.GONE);
            addFoodTxt.setVisibility(View.VISIBLE);
            addFoodTxt.setText(getString(R.string.update_food_log));
            addedMessage = getString(R.string.food_updated);
            loadLogFoodFromIntent();
        } else if (creation == 100) {
            favButton.setVisibility(View.GONE);
            addFoodTxt.setVisibility(View.VISIBLE);
            addFoodTxt.setText(getString(R.string.add_food_to_meal));
        } else if (creation == 200) {
            favButton.setVisibility(View.GONE);
            addFoodTxt.setVisibility(View.VISIBLE);
            addFoodTxt.setText(getString(R.string.add_food_to_recipe));
        } else if (creation == 300) {
            favButton.setVisibility(View.GONE);
            reportLayout.setVisibility(View.GONE);
            addFoodTxt.setVisibility(View.VISIBLE);
            addFoodTxt.setText(getString(R.string.update_food_to_meal));
            loadFoodContentFromIntent();
        } else if (creation == 400) {
            favButton.setVisibility(View.GONE);
            reportLayout.setVisibility(View.GONE);
            addFoodTxt.setVisibility(View.VISIBLE);
            addFoodTxt.setText(getString(R.string.update_food_to_recipe));
            loadFoodContentFromIntent();
        } else if (creation == 500) {
            favButton.setVisibility(View.GONE);
            reportLayout.setVisibility(View.GONE);
            arrowSelector.setVisibility(View.GONE);
            addButton.hide();
            loadFoodContentFromIntent();
            inputVal.setEnabled(false);
            servLayout.setEnabled(false);
        } else if (creation == 600) {
            favButton.setVisibility(View.GONE);
            reportLayout.setVisibility(View.GONE);
            arrowSelector.setVisibility(View.GONE);
            addButton.hide();
            loadFoodContentFromIntent();
            inputVal.setEnabled(false);
            servLayout.setEnabled(false);
        }

        // The assignment inside the condition stores the database favourite flag in isFavorite and
        // picks the red or white icon in the same step.
        if (isFavorite = foodDataAccess.isFavoriteFood(foodItem.getFoodId())) {
            favButton.setImageDrawable(getResources().getDrawable(R.drawable.food_like_red));
        } else {
            favButton.setImageDrawable(getResources().getDrawable(R.drawable.food_like_white));
        }

        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the state, swaps the icon, and saves or deletes the favourite at once,
                // so the change persists even if the user then leaves without adding.
                if (isFavorite) {
                    favButton.setImageDrawable(getResources().getDrawable(R.drawable.food_like_white));
                    isFavorite = false;
                    foodDataAccess.deleteFavoriteFood(foodItem.getFoodId());
                } else {
                    favButton.setImageDrawable(getResources().getDrawable(R.drawable.food_like_red));
                    isFavorite = true;
                    foodDataAccess.saveFavoriteFood(foodItem);
                }
                // Sets the static flags MyItemsActivity.pendingRefreshTab and
                // FoodActivity.refreshPosition to 1 after a favourite change. The same flags are
                // set after a successful add.
                try {
                    MyItemsActivity.pendingRefreshTab = 1;
                } catch (Exception e) {
                }
                try {
                    FoodActivity.refreshPosition = 1;
                } catch (Exception e) {
                }
                YoYo.with(Techniques.Pulse)
                        .duration(500)
                        .repeat(0)
                        .playOn(favButton);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The fonts are loaded once and reused later by showReportDialog, so they must be set
        // before any dialog can open.
        lightFont = ResourcesCompat.getFont(this, R.font.light);
        boldFont = ResourcesCompat.getFont(this, R.font.bold);
        mediumFont = ResourcesCompat.getFont(this, R.font.medium);

        foodName.setTypeface(boldFont);
        foodBrand.setTypeface(lightFont);
        foodNameTxt.setTypeface(boldFont);
        foodCat.setTypeface(mediumFont);
        foodCal.setTypeface(boldFont);
        foodCalTxt.setTypeface(mediumFont);
        calLevel.setTypeface(mediumFont);
        inputVal.setTypeface(mediumFont);
        servName.setTypeface(mediumFont);
        nutInfoTxt.setTypeface(mediumFont);
        exInfoTxt.setTypeface(mediumFont);
        addFoodTxt.setTypeface(mediumFont);
        carbPer.setTypeface(boldFont);
        proteinPer.setTypeface(boldFont);
        fatPer.setTypeface(boldFont);
        carbTxt.setTypeface(lightFont);
        proteinTxt.setTypeface(lightFont);
        fatTxt.setTypeface(lightFont);
        reportTxt.setTypeface(mediumFont);
        challengeDesc.setTypeface(mediumFont);
        challengeSub.setTypeface(lightFont);

        burnAct1.setTypeface(boldFont);
        burnAct2.setTypeface(boldFont);
        burnAct3.setTypeface(boldFont);
        burnAct4.setTypeface(boldFont);
        burnAct5.setTypeface(boldFont);
        burnAct6.setTypeface(boldFont);
        burnAct10.setTypeface(mediumFont);
        burnAct20.setTypeface(mediumFont);
        burnAct30.setTypeface(mediumFont);
        burnAct40.setTypeface(mediumFont);
        burnAct50.setTypeface(mediumFont);
        burnAct60.setTypeface(mediumFont);

        burnVal1.setTypeface(lightFont);
        burnVal2.setTypeface(lightFont);
        burnVal3.setTypeface(lightFont);
        burnVal4.setTypeface(lightFont);
        burnVal5.setTypeface(lightFont);
        burnVal6.setTypeface(lightFont);

        factCal.setTypeface(boldFont);
        factProt.setTypeface(boldFont);
        factCarb.setTypeface(boldFont);
        factFiber.setTypeface(lightFont);
        factSugar.setTypeface(lightFont);
        factFat.setTypeface(boldFont);
        factFatTrans.setTypeface(lightFont);
        factFatSat.setTypeface(lightFont);
        factFatPoly.setTypeface(lightFont);
        factFatMono.setTypeface(lightFont);
        factOther.setTypeface(boldFont);
        factChol.setTypeface(lightFont);
        factSod.setTypeface(lightFont);
        factPot.setTypeface(lightFont);
        factIron.setTypeface(lightFont);
        factCalc.setTypeface(lightFont);

        factCalVal.setTypeface(boldFont);
        factProtVal.setTypeface(boldFont);
        factCarbVal.setTypeface(boldFont);
        factFiberVal.setTypeface(lightFont);
        factSugarVal.setTypeface(lightFont);
        factFatVal.setTypeface(boldFont);
        factFatTransVal.setTypeface(lightFont);
        factFatSatVal.setTypeface(lightFont);
        factFatPolyVal.setTypeface(lightFont);
        factFatMonoVal.setTypeface(lightFont);
        factCholVal.setTypeface(lightFont);
        factSodVal.setTypeface(lightFont);
        factPotVal.setTypeface(lightFont);
        factIronVal.setTypeface(lightFont);
        factCalcVal.setTypeface(lightFont);
        addFoodTxt.setTypeface(mediumFont);

        vip1Label.setTypeface(mediumFont);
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

        // The signed decimal number type allows a minus sign. Negative quantities are only
        // rejected when the user taps add.
        inputVal.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
        inputVal.setMaxLines(1);
        inputVal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // The watcher detaches itself while it may rewrite the text, so the
                    // setText("") below does not re-enter this callback. It is reattached on both
                    // the success path and the exception path. Text that starts with a space is
                    // cleared.
                    inputVal.removeTextChangedListener(this);
                    String saveStr = inputVal.getText().toString();
                    if (!saveStr.equals("")) {
                        if (saveStr.startsWith(" ")) {
                            inputVal.setText("");
                        }
                    }
                    // Recomputes the totals on every edit. Clearing the field gives quantity 0,
                    // which zeroes all values and shows "---" burn times. Any exception is printed
                    // and does not leave the watcher detached.
                    updateNutrition();
                    inputVal.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    inputVal.addTextChangedListener(this);
                }
            }
        });

        servLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryDialog();
            }
        });

        appbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout layout, int offset) {
                // The ratio is 0 when the bar is fully expanded and 1 when it is fully collapsed.
                // At offset -150 of a range of 200 it is 0.75, so the back colour and collapsed
                // title show at 0.75 alpha and the add text is hidden. At offset -40 it is 0.2, so
                // the add text shows at 0.8 and the other two are hidden.
                float percentage = (float) (Math.abs(offset))
                        / layout.getTotalScrollRange();

                if (percentage >= 0.5) {
                    backColor.setAlpha(percentage);
                    foodNameTxt.setAlpha(percentage);
                    addFoodTxt.setAlpha(0);
                } else {
                    backColor.setAlpha(0);
                    foodNameTxt.setAlpha(0);
                    addFoodTxt.setAlpha(1 - percentage);
                }
            }
        });

        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid quantity ends here with only the pulse animation and the error toast.
                // Nothing is stored and the screen stays open.
                if (validateQuantity()) {

                    if ((creation == 100) |
                            (creation == 200)) {
                        // The quantity is re-parsed from the field, and the unit id comes from
                        // unitList, where catId holds the unit id.
                        double foodVal = parseDoubleOrZero(inputVal.getText().toString());
                        int unitId = unitList.get(selectedUnitIndex).getCatId();
                        AppConstants.selectedFood = new FoodContent(foodVal, unitId, foodItem);
                    } else if (
                            (creation == 300) |
                                    (creation == 400)) {
                        double foodVal = parseDoubleOrZero(inputVal.getText().toString());
                        int unitId = unitList.get(selectedUnitIndex).getCatId();
                        AppConstants.featuredFood = new FoodContent(foodVal, unitId, foodItem);
                    } else {
                        double foodVal = parseDoubleOrZero(inputVal.getText().toString());
                        int unitId = unitList.get(selectedUnitIndex).getCatId();

                        // The log entry is built from the nutrient fields set by the last
                        // updateNutrition call, together with mealId, the food id, the unit id,
                        // the quantity, and the fixed values 1 and "".
                        logFood = new LogFood(
                                mealId,
                                1,
                                foodItem.getFoodId(),
                                unitId,
                                foodVal,
                                calories,
                                protein,
                                carbs,
                                fat,
                                transFat,
                                saturatedFat,
                                polyunsaturatedFat,
                                monounsaturatedFat,
                                fiber,
                                sugar,
                                sodium,
                                cholesterol,
                                potassium,
                                iron,
                                calcium, ""
                        );
                        // Only mode 700 sets logFoodReport. That path keeps the original log date
                        // and updates the existing row. Every other logging mode inserts a new row
                        // and also records the item as a recent food.
                        if (logFoodReport != null) {
                            logFood.setLogDate(logFoodReport.getLogDate());
                            foodDataAccess.updateLogFood(logFood);
                        } else {
                            foodDataAccess.saveLogFood(logFood);
                            foodDataAccess.saveRecentFood(foodItem);
                        }
                        try {
                            // The micText flag is set only on the logging path and not for the
                            // meal or recipe hand-back modes.
                            FoodActivity.micText = true;
                        } catch (Exception e) {
                        }
                    }
                    try {
                        MyItemsActivity.pendingRefreshTab = 1;
                    } catch (Exception e) {
                    }
                    try {
                        FoodActivity.refreshPosition = 1;
                    } catch (Exception e) {
                    }
                    // A toast appears only when addedMessage is not empty, which happens in mode 0
                    // with mealId 1 to 4 and in mode 700. The activity then closes in every mode.
                    showAddedToast();
                    finish();
                }
            }
        });

        foodCalTxt.setText(AppConstants.energyUnitLabel);
        // refreshCategory reads foodItem, so it runs only after every branch that can replace the
        // item has finished.
        refreshCategory();

        foodTitle = foodItem.getName();
        foodName.setText(foodItem.getName());
        foodNameTxt.setText(foodItem.getName());
        foodCat.setText(catName);

        if (foodItem.getVerify() == 1) {
            foodVerify.setVisibility(View.VISIBLE);
        }

        // The brand row appears only when the brand is neither empty nor the literal text "null".
        if ((!(foodItem.getBrand().equals("")) & !(foodItem.getBrand().equals("null")))) {
            foodBrand.setText(foodItem.getBrand());
            foodBrand.setVisibility(View.VISIBLE);
        }

        // Units are built first, then selectCategory marks the starting unit and computes the
        // totals. The calls after it fill the macro bars, the level badge, VIP visibility and the
        // category image. If the item has no units, no unit is selected.
        loadUnits();
        if (!unitList.isEmpty()) {
            selectCategory(selectedUnitIndex);
        }

        updateMacroBars();
        updateNutrition();
        updateCalLevel();
        updateVipVisibility();
        updateCatImage();
    }

    /**
     * Sets the unit label, moves the selection mark, and recomputes the totals for the new unit.
     * It then dismisses whichever dialog alertDialog currently refers to, a field the report
     * dialog also uses.
     */
    public void selectCategory(int index) {
        servName.setText(unitList.get(index).getCatName());
        clearCatSelection();
        unitList.get(index).setCatSel(true);
        selectedUnitIndex = index;
        updateNutrition();
        if (alertDialog != null) alertDialog.dismiss();
    }

    public void sendReport() {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The server's state field decides the outcome. "-1" logs the user out, "0" shows
                // the send error inside the dialog, and "1" closes the dialog and shows a toast.
                // Any other state only hides the progress bar and re-enables the buttons.
                Logger.tag("tagconvertstr2").debug("[" + response + "]");
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    String state = jsonObject.getString("state");
                    loadingBar.setVisibility(View.GONE);
                    nextButton.setEnabled(true);
                    cancelButton.setEnabled(true);

                    if (state.equals("-1")) {
                        AuthHelper.logout(ViewFoodActivity.this);
                    } else if (state.equals("0")) {
                        alertWarn.setVisibility(View.VISIBLE);
                        alertWarn.setText(getString(R.string.error_send_msg));
                    } else if (state.equals("1")) {
                        alertWarn.setVisibility(View.GONE);
                        alertDialog.dismiss();
                        showReportSentToast();
                    }
                } catch (JSONException e) {
                    nextButton.setEnabled(true);
                    cancelButton.setEnabled(true);
                    loadingBar.setVisibility(View.GONE);
                    alertWarn.setVisibility(View.VISIBLE);
                    alertWarn.setText(getString(R.string.error_send_msg));
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error code of "1" from ErrorMessages shows the send error. Any other code
                // shows the no-connection text. Both paths re-enable the buttons.
                String error_state = ErrorMessages.getErrorCode(error, ViewFoodActivity.this);
                loadingBar.setVisibility(View.GONE);
                alertWarn.setVisibility(View.VISIBLE);
                nextButton.setEnabled(true);
                cancelButton.setEnabled(true);
                if (error_state.equals("1"))
                    alertWarn.setText(getString(R.string.error_send_msg));
                else
                    alertWarn.setText(getString(R.string.no_internet_connection));
            }
        };

        StringRequest jsonReq = new StringRequest(Request.Method.POST, AppConstants.userUrl, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the form body, so the description and reportIds
                // are read at send time. reportId carries the joined box digits, such as "24".
                Map<String, String> params = new HashMap<String, String>();
                params.put("funcName", "send_food_report");
                params.put("authtoken", PreferenceStore.peekInstance().getTokenId());
                params.put("foodId", "" + foodItem.getFoodId());
                params.put("reportId", reportIds);
                params.put("reportDesc", reportSuggestion.getText().toString());
                return params;
            }
        };

        // Timeout of 10,000 ms and one retry. With a backoff multiplier of 1, the retry's timeout
        // grows to 20,000 ms.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1f));
        // The request is sent through the app-wide Volley queue. The listeners above run when the
        // response or error comes back.
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    public void showCategoryDialog() {
        // Each call inflates a new dialog and stores it in alertDialog, replacing any earlier
        // reference. The background is made transparent so the layout's own shape shows.
        View catSelView = LayoutInflater.from(this).inflate(R.layout.alert_cat_sel_layout, null);
        alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setView(catSelView);
        alertBuilder.setCancelable(true);
        alertDialog = alertBuilder.create();
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        recycler = catSelView.findViewById(R.id.chart_recycler);
        setupCategoryRecycler();
        // Scrolls so the current unit is on screen. The -1 guard never triggers after onCreate,
        // which sets the index to 0.
        if (selectedUnitIndex != -1)
            recycler.scrollToPosition(selectedUnitIndex);
    }

    public double roundTo(double value, int digits) {
        // A negative digit count throws IllegalArgumentException. BigDecimal(double) keeps the
        // exact binary value, and HALF_UP rounds that value: 2.5 gives 3.0, 51.28 with 0 digits
        // gives 51.0, and roundTo(1.005, 2) gives 1.0 because the stored double lies just below
        // 1.005.
        if (digits < 0) throw new IllegalArgumentException();

        BigDecimal val = new BigDecimal(value);
        val = val.setScale(digits, RoundingMode.HALF_UP);
        return val.doubleValue();
    }

    public void showReportDialog() {
        // Each opening inflates fresh views and starts at step one with reportIds empty. The
        // listeners below are attached to these new views only.
        View reportView = LayoutInflater.from(this).inflate(R.layout.alert_report_food_layout, null);
        alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setView(reportView);
        alertBuilder.setCancelable(true);
        alertDialog = alertBuilder.create();
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        alertTitle = reportView.findViewById(R.id.alert_title);
        checkBox1 = reportView.findViewById(R.id.check1);
        checkBox2 = reportView.findViewById(R.id.check2);
        checkBox3 = reportView.findViewById(R.id.check3);
        checkBox4 = reportView.findViewById(R.id.check4);
        checkBox5 = reportView.findViewById(R.id.check5);
        loadingBar = reportView.findViewById(R.id.loading);
        nextButton = reportView.findViewById(R.id.next_btn);
        cancelButton = reportView.findViewById(R.id.cancel_btn);
        reportDescLayout = reportView.findViewById(R.id.report_desc_layout);
        selectReportLayout = reportView.findViewById(R.id.select_report_layout);
        reportSuggestion = reportView.findViewById(R.id.report_food_sug);
        alertWarn = reportView.findViewById(R.id.alert_warn);

        alertTitle.setTypeface(mediumFont);
        checkBox1.setTypeface(lightFont);
        checkBox2.setTypeface(lightFont);
        checkBox3.setTypeface(lightFont);
        checkBox4.setTypeface(lightFont);
        checkBox5.setTypeface(lightFont);
        alertWarn.setTypeface(lightFont);

        String dialogTitle = getString(R.string.report_food_title);
        alertTitle.setText(dialogTitle);

        isSelectingReason = true;
        reportIds = "";

        reportSuggestion.setInputType(InputType.TYPE_CLASS_TEXT);
        reportSuggestion.setSingleLine(false);

        reportSuggestion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    reportSuggestion.removeTextChangedListener(this);
                    String saveStr = reportSuggestion.getText().toString();
                    if (!saveStr.equals("")) {
                        // Text that starts with a space or with "0" is cleared. The watcher
                        // detaches itself first so the setText does not re-enter it.
                        if (saveStr.startsWith(" ") | saveStr.startsWith("0")) {
                            reportSuggestion.setText("");
                        }
                    }
                    reportSuggestion.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    reportSuggestion.addTextChangedListener(this);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step one requires at least one checked box, and otherwise shows the warning. The
                // digits of the checked boxes are joined in box order, so boxes 2 and 4 give "24".
                // The dialog then switches to the description step and the button label changes to
                // report.
                if (isSelectingReason) {
                    if (!((checkBox1.isChecked() | checkBox2.isChecked() | checkBox3.isChecked() | checkBox4.isChecked() | checkBox5.isChecked())))
                        alertWarn.setVisibility(View.VISIBLE);
                    else {
                        reportIds = "";

                        if (checkBox1.isChecked())
                            reportIds = "1";

                        if (checkBox2.isChecked())
                            reportIds += "2";

                        if (checkBox3.isChecked())
                            reportIds += "3";

                        if (checkBox4.isChecked())
                            reportIds += "4";

                        if (checkBox5.isChecked())
                            reportIds += "5";

                        alertWarn.setVisibility(View.GONE);
                        reportDescLayout.setVisibility(View.VISIBLE);
                        selectReportLayout.setVisibility(View.GONE);
                        isSelectingReason = false;
                        nextButton.setText(getString(R.string.report));
                    }
                } else {
                    // Step two sends only when a network is available. The buttons stay disabled
                    // and the progress bar stays visible until the response or error listener
                    // re-enables them.
                    if (isNetworkAvailable()) {
                        nextButton.setEnabled(false);
                        cancelButton.setEnabled(false);
                        loadingBar.setVisibility(View.VISIBLE);
                        alertWarn.setVisibility(View.GONE);
                        sendReport();
                    } else {
                        alertWarn.setVisibility(View.VISIBLE);
                        alertWarn.setText(getString(R.string.no_internet_connection));
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In step two, Cancel returns to the reason list and keeps the checked boxes;
                // reportIds is rebuilt the next time Next is pressed. In step one, Cancel closes
                // the dialog.
                if (!isSelectingReason) {
                    reportDescLayout.setVisibility(View.GONE);
                    selectReportLayout.setVisibility(View.VISIBLE);
                    isSelectingReason = true;
                    nextButton.setText(getString(R.string.next_btn));
                } else {
                    alertDialog.dismiss();
                }
            }
        });
    }

    public void showAddedToast() {
        // Shows nothing when addedMessage is empty, for example in modes 100 to 400 or with a
        // mealId outside 1 to 4.
        if (!addedMessage.equals(""))
            Toast.makeText(this, addedMessage, Toast.LENGTH_SHORT)
                    .show();
    }

    public void showReportSentToast() {
        Toast.makeText(this, getString(R.string.report_sent), Toast.LENGTH_SHORT)
                .show();
    }

    public void showValueErrorToast() {
        Toast.makeText(this, getString(R.string.food_value_error), Toast.LENGTH_SHORT)
                .show();
    }

    public double parseDoubleOrZero(String value) {
        // Empty or malformed text returns 0 instead of throwing, and callers treat 0 as no
        // quantity.
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public float parseFloatOrZero(String value) {
        // The float version of the same rule. formatNumber depends on it to parse its own
        // Locale.US output back into a number.
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
