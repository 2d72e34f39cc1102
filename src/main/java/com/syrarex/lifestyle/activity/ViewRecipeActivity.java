/*
 * Shows one recipe: its nutrition facts, macro percentage bars, exercise-minute estimates,
 * ingredient sentence and instructions. onCreate loads the recipe in one of two ways. For a log
 * being edited it takes the log report from the intent; otherwise it reads the saved recipe from
 * LifestyleDatabase by id. It then parses the recipe's JSON ingredient list into foodContents. The
 * serving field drives everything. Both onCreate and every text change run recalculateNutrition,
 * which rebuilds the shared per-nutrient total fields, and then updateMacroBars, which reads those
 * totals. Saving validates the serving and then either hands off to DiaryMealDialog when no meal
 * is known, or writes a LogFood built from the current totals and closes. The account's VIP flag
 * decides whether detailed values or AccountActivity shortcuts are shown.
 */
package com.syrarex.lifestyle.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import at.blogc.android.views.ExpandableTextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.Model.FoodContent;
import com.syrarex.lifestyle.Model.FoodItem;
import com.syrarex.lifestyle.Model.FoodUnit;
import com.syrarex.lifestyle.Model.LogFood;
import com.syrarex.lifestyle.Model.LogFoodReport;
import com.syrarex.lifestyle.Model.MyRecipe;
import com.github.library.bubbleview.BubbleTextView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import app.database.DiaryMealDialog;
import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import app.database.UserSession;
import app.session.AppConstants;
import app.session.PreferenceStore;
import text.HtmlTextHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View Recipe Activity — displays detail view of a saved or created recipe.
 * Shows nutrition facts, macros gauge, burn minutes list, serving adjustment, and ingredient list.
 */
public class ViewRecipeActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView backButton;
    private Display display;
    private String recipeName;
    private AppBarLayout appBarLayout;
    private ImageView mealImage;
    private View backColorView;
    private boolean logged = false;
    private TextView nutritionLabel;
    /**
     * Message shown by showToast after a save. It stays empty, so no toast appears, when
     * saveRecipeLog creates a new log for a mealId outside 1 to 4.
     */
    private String toastMessage = "";
    private TextView servingText;
    private AppCompatEditText servingInput;
    private Typeface boldFont;
    private TextView foodNameLabel;
    private TextView foodNameValue;
    private TextView foodCalories;
    private TextView carbsPct;
    private TextView proteinPct;
    private TextView fatPct;
    private TextView carbsLabel;
    private TextView proteinLabel;
    private TextView fatLabel;
    private ProgressBar prgBarCarb;
    private ProgressBar prgBarProtein;
    private ProgressBar prgBarFat;
    /**
     * Carbohydrate, protein and fat shares of macro energy as whole-number percentages. They are
     * fields rather than locals because the delayed runnable in updateMacroBars reads them when it
     * runs, so it animates to whatever the latest call stored.
     */
    private float cPer;
    private float pPer;
    private float fPer;
    private TextView challengeDesc;
    private TextView challengeSub;
    private TextView exerciseLabel;
    private TextView ingredientLabel;
    private TextView ingredientDesc;
    private TextView instructionLabel;
    private ExpandableTextView instructionText;
    private TextView foodCalLabel;
    private TextView burnLabel1;
    private TextView burnLabel2;
    private TextView burnLabel3;
    private TextView burnLabel4;
    private TextView burnLabel5;
    private TextView burnLabel6;
    private TextView label1;
    private TextView label2;
    private TextView label3;
    private TextView label4;
    private TextView label5;
    private TextView label6;
    private TextView burnValue1;
    private TextView burnValue2;
    private TextView burnValue3;
    private TextView burnValue4;
    private TextView burnValue5;
    private TextView burnValue6;
    private TextView factCalories;
    private TextView factProtein;
    private TextView factCarbs;
    private TextView factFiber;
    private TextView factSugar;
    private TextView factFat;
    private TextView factFatTrans;
    private TextView factFatSat;
    private TextView factFatPoly;
    private TextView factFatMono;
    private TextView factCholesterol;
    private TextView factSodium;
    private TextView factPotassium;
    private TextView factIron;
    private TextView factCalcium;
    private TextView factCaloriesValue;
    private TextView factProteinValue;
    private TextView factCarbsValue;
    private TextView factFiberValue;
    private TextView factSugarValue;
    private TextView factFatValue;
    private TextView factFatTransValue;
    private TextView factFatSatValue;
    private TextView factFatPolyValue;
    private TextView factFatMonoValue;
    private TextView factCholValue;
    private TextView factSodValue;
    private TextView factPotValue;
    private TextView factIronValue;
    private TextView factCalcValue;
    /**
     * Read once in onCreate from vipManager.isVip(); updateNutritionVisibility uses it to choose
     * between the detailed values and the vip layouts.
     */
    private boolean isVip = false;
    private LinearLayout vipLayout1;
    private LinearLayout vipLayout2;
    private LinearLayout vipLayout3;
    private LinearLayout vipLayout4;
    private LinearLayout vipLayout5;
    private LinearLayout vipLayout6;
    private LinearLayout vipLayout7;
    private LinearLayout vipLayout8;
    private LinearLayout vipLayout9;
    private LinearLayout vipLayout10;
    private LinearLayout vipLayout11;
    private LinearLayout vipLayout12;
    private LinearLayout vipLayout13;
    private LinearLayout vipLayout14;
    private LinearLayout vipLayout15;
    private LinearLayout vipLayout16;
    private LinearLayout vipLayout17;
    private TextView vipLabel1;
    private TextView vipLabel2;
    private TextView vipLabel3;
    private TextView vipLabel4;
    private TextView vipLabel5;
    private TextView vipLabel6;
    private TextView vipLabel7;
    private TextView vipLabel8;
    private TextView vipLabel9;
    private TextView vipLabel10;
    private TextView vipLabel11;
    private TextView vipLabel12;
    private TextView vipLabel13;
    private TextView vipLabel14;
    private TextView vipLabel15;
    private TextView vipLabel16;
    private TextView vipLabel17;
    /**
     * Only its isVip() result is used, and only once, in onCreate.
     */
    private UserSession vipManager = new UserSession();
    private Typeface mediumFont;
    private Typeface lightFont;
    private TextView exText;
    private String activity1;
    private String activity2;
    private String activity3;
    private String activity4;
    private String activity5;
    private String activity6;
    /**
     * Rounded burn minutes from the last updateBurnTimes call. A value of -1 means no positive
     * serving was typed, and it is displayed as ---.
     */
    private int minutes1 = 0;
    private int minutes2 = 0;
    private int minutes3 = 0;
    private int minutes4 = 0;
    private int minutes5 = 0;
    private int minutes6 = 0;
    private LinearLayout servLayout;
    private LinearLayout toggleLayout;
    private LinearLayout instructionLayout;
    private ImageView togglebtn;
    /**
     * Read from PreferenceStore when the activity object is constructed, before onCreate. It is
     * appended to the recipe image URL.
     */
    private String userToken = PreferenceStore.peekInstance().getTokenId();
    /**
     * Ingredients parsed from the recipe's JSON by loadFoodContents. Both recalculateNutrition and
     * updateIngredientsText iterate this list, so it must be loaded before either runs.
     */
    private List<FoodContent> foodContents = new ArrayList<>();
    private MyRecipe recipe;
    /**
     * Stays empty unless the intent carries a non-null recipeId. It is passed to getMyRecipe and
     * forwarded to CreateRecipeActivity by the edit button.
     */
    private String recipeId = "";
    /**
     * Value returned by database.getLastWeight(), used as a divisor in every burn-minute formula
     * in updateBurnTimes.
     */
    private double factor = 0;
    /**
     * Taken from the intent extras; a missing extra gives 0. A value of 0 sends the save button
     * through DiaryMealDialog, and values 1 to 4 pick the help text and the toast. It can also be
     * changed later through setMealId.
     */
    private int mealId = 0;
    /**
     * The value 700 selects the log-editing branch in onCreate. Any other value loads a saved
     * recipe by recipeId.
     */
    private int creation = 0;
    private int edit = 0;
    private ImageView editImage;
    private FloatingActionButton floatingActionButton;
    private LogFood logFood;
    /**
     * Set only by loadRecipeFromIntent. When it is non-null, saveRecipeLog updates a log, carrying
     * over its log date, instead of saving a new one.
     */
    private LogFoodReport logFoodReport;
    /**
     * Created in onCreate. Every recipe and log read or write in this activity goes through it.
     */
    private LifestyleDatabase database;
    private TextView factOther;
    private BubbleTextView helptext;
    /**
     * Nutrient totals for the currently typed number of servings. Each recalculateNutrition call
     * rebuilds them from zero, and updateMacroBars and saveRecipeLog read them.
     */
    private double calTotal;
    private double proTotal;
    private double carTotal;
    private double fatTotal;
    private double traTotal;
    private double sfaTotal;
    private double pufTotal;
    private double mufTotal;
    private double fibTotal;
    private double sugTotal;
    private double sodTotal;
    private double choTotal;
    private double potTotal;
    private double iroTotal;
    private double cacTotal;

    /**
     * Hide the keyboard
     * @param activity activity whose focused window gets the keyboard hidden
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // When nothing holds focus a fresh View is created, so getWindowToken still has a receiver
        // for the hide call.
        if (view == null) {
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    public void saveRecipeLog() {
        // The log is built from the totals of the most recent recalculateNutrition pass. The
        // serving watcher keeps those totals in step with the field, so the stored nutrients match
        // what the screen shows. The serving is parsed here as a float, while the totals came from
        // a double parse of the same text.
        float serving = parseFloatSafe(servingInput.getText().toString());
        logFood = new LogFood(mealId, 3, recipe.getRecipeId(), 1, serving, calTotal, proTotal, carTotal, fatTotal, traTotal, sfaTotal, pufTotal, mufTotal, fibTotal, sugTotal, sodTotal, choTotal, potTotal, iroTotal, cacTotal, "");
        // A log report exists only on the log-editing path (creation 700). Its log date is copied
        // onto the new LogFood before updateLogFood, and the recipe itself is not saved again on
        // that path.
        if (logFoodReport != null) {
            logFood.setLogDate(logFoodReport.getLogDate());
            database.updateLogFood(logFood);
            toastMessage = getString(R.string.recipe_updated);
        } else {
            // A new log entry is saved together with the recipe through saveRecipe.
            database.saveLogFood(logFood);
            database.saveRecipe(recipe);
            // Meal ids 1 to 4 choose the toast text. Any other id leaves toastMessage as onCreate
            // reset it, empty, so showToast stays silent.
            if (mealId == 1) {
                toastMessage = getString(R.string.recipe_added_breakfast);
            } else if (mealId == 2) {
                toastMessage = getString(R.string.recipe_added_lunch);
            } else if (mealId == 3) {
                toastMessage = getString(R.string.recipe_added_dinner);
            } else if (mealId == 4) {
                toastMessage = getString(R.string.recipe_added_snack);
            }
        }
        showToast();
        // Every save, whether an update or a new log, ends by closing this screen.
        finish();
    }

    public void showToast() {
        // An empty message means no toast at all, for example after saving a new log with mealId
        // 5.
        if (!toastMessage.equals("")) {
            Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();
        }
    }

    public void showValueError() {
        Toast.makeText(this, getString(R.string.recipe_value_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Unparsable text yields 0 rather than an exception, so a bad number in the recipe JSON counts
     * as zero. Integer.parseInt does not trim, so " 3" also gives 0.
     */
    public int parseIntSafe(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * Double.parseDouble trims surrounding whitespace, so " 2.5 " parses as 2.5. Text such as ""
     * or "-" yields 0, which the serving checks treat as invalid.
     */
    public double parseDoubleSafe(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * Used by saveRecipeLog for the logged serving and by formatNumber to read back its own
     * one-decimal string. As with the double version, bad text gives 0.
     */
    public float parseFloatSafe(String s) {
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // LocaleHelper applies the locale to the base context first, and ViewPump then wraps that
        // already localized context.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(base)));
    }

    /**
     * Visibility toggle to differentiate between VIP and non-VIP accounts
     */
    public void updateNutritionVisibility() {
        // VIP accounts see the eleven secondary nutrient values and the six burn values, and all
        // seventeen vip layouts are removed. Other accounts get the reverse. The calorie, protein,
        // carb and fat values are never touched here, so they show in both cases.
        if (isVip) {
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

            burnValue1.setVisibility(View.VISIBLE);
            burnValue2.setVisibility(View.VISIBLE);
            burnValue3.setVisibility(View.VISIBLE);
            burnValue4.setVisibility(View.VISIBLE);
            burnValue5.setVisibility(View.VISIBLE);
            burnValue6.setVisibility(View.VISIBLE);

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
            vipLayout12.setVisibility(View.GONE);
            vipLayout13.setVisibility(View.GONE);
            vipLayout14.setVisibility(View.GONE);
            vipLayout15.setVisibility(View.GONE);
            vipLayout16.setVisibility(View.GONE);
            vipLayout17.setVisibility(View.GONE);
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

            burnValue1.setVisibility(View.GONE);
            burnValue2.setVisibility(View.GONE);
            burnValue3.setVisibility(View.GONE);
            burnValue4.setVisibility(View.GONE);
            burnValue5.setVisibility(View.GONE);
            burnValue6.setVisibility(View.GONE);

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
            vipLayout12.setVisibility(View.VISIBLE);
            vipLayout13.setVisibility(View.VISIBLE);
            vipLayout14.setVisibility(View.VISIBLE);
            vipLayout15.setVisibility(View.VISIBLE);
            vipLayout16.setVisibility(View.VISIBLE);
            vipLayout17.setVisibility(View.VISIBLE);
        }
        // Listeners are attached in both branches. A GONE layout receives no clicks, so in
        // practice only non-VIP accounts can trigger onClick through them.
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
        vipLayout12.setOnClickListener(this);
        vipLayout13.setOnClickListener(this);
        vipLayout14.setOnClickListener(this);
        vipLayout15.setOnClickListener(this);
        vipLayout16.setOnClickListener(this);
        vipLayout17.setOnClickListener(this);

    }

    @Override
    public void onBackPressed() {
        // finish is called without super.onBackPressed, so back always closes this screen
        // directly.
        finish();
        return;
    }

    @Override
    public void onClick(View v) {
        // The activity is registered as a click listener only on the seventeen vip layouts, so
        // every click reaching here opens AccountActivity.
        Intent intent = new Intent(ViewRecipeActivity.this, AccountActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_view);

        // Portrait is requested on every API level except exactly 26 (Android O). On that level
        // the requested orientation is left as declared elsewhere.
        if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        backButton = findViewById(R.id.back_btn);
        appBarLayout = findViewById(R.id.appbar_layout);
        backColorView = findViewById(R.id.back_color);
        editImage = findViewById(R.id.edit_btn);
        mealImage = findViewById(R.id.meal_img);
        togglebtn = findViewById(R.id.button_toggle);
        floatingActionButton = findViewById(R.id.add_button);
        foodNameValue = findViewById(R.id.food_name);
        foodNameLabel = findViewById(R.id.food_name_txt);
        foodCalories = findViewById(R.id.food_cal);
        foodCalLabel = findViewById(R.id.food_cal_txt);
        servLayout = findViewById(R.id.serv_layout);
        servingInput = findViewById(R.id.input_val);
        servingText = findViewById(R.id.serv_name);
        nutritionLabel = findViewById(R.id.nut_info_txt);
        exText = findViewById(R.id.recipe_food_txt);
        ingredientLabel = findViewById(R.id.ingredients_txt);
        ingredientDesc = findViewById(R.id.ingredients_desc);
        instructionLabel = findViewById(R.id.instructions_txt);
        instructionText = findViewById(R.id.instructions_desc);
        exerciseLabel = findViewById(R.id.ex_info_txt);
        challengeDesc = findViewById(R.id.challenge_desc);
        challengeSub = findViewById(R.id.challenge_sub);
        toggleLayout = findViewById(R.id.toggle_layout);
        instructionLayout = findViewById(R.id.instruction_layout);
        helptext = findViewById(R.id.add_food_txt);
        carbsPct = findViewById(R.id.carb_per);
        proteinPct = findViewById(R.id.protein_per);
        fatPct = findViewById(R.id.fat_per);
        carbsLabel = findViewById(R.id.carb_txt);
        proteinLabel = findViewById(R.id.protein_txt);
        fatLabel = findViewById(R.id.fat_txt);
        prgBarCarb = findViewById(R.id.progressbar_carb);
        prgBarProtein = findViewById(R.id.progressbar_protein);
        prgBarFat = findViewById(R.id.progressbar_fat);
        burnLabel1 = findViewById(R.id.burn_act1);
        burnLabel2 = findViewById(R.id.burn_act2);
        burnLabel3 = findViewById(R.id.burn_act3);
        burnLabel4 = findViewById(R.id.burn_act4);
        burnLabel5 = findViewById(R.id.burn_act5);
        burnLabel6 = findViewById(R.id.burn_act6);
        label1 = findViewById(R.id.burn_act10);
        label2 = findViewById(R.id.burn_act20);
        label3 = findViewById(R.id.burn_act30);
        label4 = findViewById(R.id.burn_act40);
        label5 = findViewById(R.id.burn_act50);
        label6 = findViewById(R.id.burn_act60);
        burnValue1 = findViewById(R.id.burn_val1);
        burnValue2 = findViewById(R.id.burn_val2);
        burnValue3 = findViewById(R.id.burn_val3);
        burnValue4 = findViewById(R.id.burn_val4);
        burnValue5 = findViewById(R.id.burn_val5);
        burnValue6 = findViewById(R.id.burn_val6);
        factCalories = findViewById(R.id.fact_cal);
        factProtein = findViewById(R.id.fact_prot);
        factCarbs = findViewById(R.id.fact_carb);
        factFiber = findViewById(R.id.fact_fiber);
        factSugar = findViewById(R.id.fact_sugar);
        factFat = findViewById(R.id.fact_fat);
        factFatTrans = findViewById(R.id.fact_fat_trans);
        factFatSat = findViewById(R.id.fact_fat_sat);
        factFatPoly = findViewById(R.id.fact_fat_poly);
        factFatMono = findViewById(R.id.fact_fat_mono);
        factOther = findViewById(R.id.fact_other);
        factCholesterol = findViewById(R.id.fact_chol);
        factSodium = findViewById(R.id.fact_sod);
        factPotassium = findViewById(R.id.fact_pot);
        factIron = findViewById(R.id.fact_iron);
        factCalcium = findViewById(R.id.fact_calc);
        factCaloriesValue = findViewById(R.id.fact_cal_val);
        factProteinValue = findViewById(R.id.fact_prot_val);
        factCarbsValue = findViewById(R.id.fact_carb_val);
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
        vipLabel12 = findViewById(R.id.vip12);
        vipLabel13 = findViewById(R.id.vip13);
        vipLabel14 = findViewById(R.id.vip14);
        vipLabel15 = findViewById(R.id.vip15);
        vipLabel16 = findViewById(R.id.vip16);
        vipLabel17 = findViewById(R.id.vip17);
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
        vipLayout12 = findViewById(R.id.vip12_layout);
        vipLayout13 = findViewById(R.id.vip13_layout);
        vipLayout14 = findViewById(R.id.vip14_layout);
        vipLayout15 = findViewById(R.id.vip15_layout);
        vipLayout16 = findViewById(R.id.vip16_layout);
        vipLayout17 = findViewById(R.id.vip17_layout);

        // The display is kept for DiaryMealDialog.show2, which the save button calls when no meal
        // is known.
        display = getWindowManager().getDefaultDisplay();
        // State is reset before reading extras, so any extra the intent lacks leaves a known
        // default.
        recipeName = "";
        logged = false;
        edit = 0;
        creation = 0;
        mealId = 0;
        recipeId = "";
        toastMessage = "";
        Bundle extras = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so absent mealId, creation and edit extras
        // all become 0. recipeName is taken as given.
        if (extras != null) {
            recipeName = extras.getString("recipeName");
            if (extras.getString("recipeId") != null) {
                recipeId = extras.getString("recipeId");
            }
            mealId = extras.getInt("mealId");
            creation = extras.getInt("creation");
            edit = extras.getInt("edit");
        }

        foodNameValue.setText(recipeName);
        foodNameLabel.setText(recipeName);

        instructionText.setInterpolator(new OvershootInterpolator());
        // The VIP flag, the database and factor are all set before the branch further down.
        // Loading a log can fire the serving watcher, which needs the database-backed recipe and
        // factor.
        isVip = vipManager.isVip();
        database = new LifestyleDatabase(this);
        factor = database.getLastWeight();

        /**
         * Show edit recipe activity.
         */
        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit screen receives the recipe id and the edit flag. This screen then
                // finishes, so it does not remain beneath the edit screen in the back stack.
                Intent intent = new Intent(ViewRecipeActivity.this, CreateRecipeActivity.class);
                intent.putExtra("recipeId", recipeId);
                intent.putExtra("edit", edit);
                startActivity(intent);
                finish();
            }
        });

        /**
         * Back to previous activity.
         */
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Three font weights are loaded once. Headline nutrients and names use bold, section
        // labels use medium, and secondary rows and descriptions use light.
        lightFont = ResourcesCompat.getFont(this, R.font.light);
        boldFont = ResourcesCompat.getFont(this, R.font.bold);
        mediumFont = ResourcesCompat.getFont(this, R.font.medium);
        foodNameValue.setTypeface(boldFont);
        foodNameLabel.setTypeface(boldFont);
        foodCalories.setTypeface(boldFont);
        foodCalLabel.setTypeface(mediumFont);
        servingInput.setTypeface(mediumFont);
        servingText.setTypeface(mediumFont);
        nutritionLabel.setTypeface(mediumFont);
        exText.setTypeface(mediumFont);
        exerciseLabel.setTypeface(mediumFont);
        ingredientLabel.setTypeface(mediumFont);
        ingredientDesc.setTypeface(lightFont);
        instructionLabel.setTypeface(mediumFont);
        helptext.setTypeface(mediumFont);
        instructionText.setTypeface(lightFont);
        carbsPct.setTypeface(boldFont);
        proteinPct.setTypeface(boldFont);
        fatPct.setTypeface(boldFont);
        carbsLabel.setTypeface(lightFont);
        proteinLabel.setTypeface(lightFont);
        fatLabel.setTypeface(lightFont);
        challengeDesc.setTypeface(mediumFont);
        challengeSub.setTypeface(lightFont);
        burnLabel1.setTypeface(boldFont);
        burnLabel2.setTypeface(boldFont);
        burnLabel3.setTypeface(boldFont);
        burnLabel4.setTypeface(boldFont);
        burnLabel5.setTypeface(boldFont);
        burnLabel6.setTypeface(boldFont);
        label1.setTypeface(mediumFont);
        label2.setTypeface(mediumFont);
        label3.setTypeface(mediumFont);
        label4.setTypeface(mediumFont);
        label5.setTypeface(mediumFont);
        label6.setTypeface(mediumFont);
        burnValue1.setTypeface(lightFont);
        burnValue2.setTypeface(lightFont);
        burnValue3.setTypeface(lightFont);
        burnValue4.setTypeface(lightFont);
        burnValue5.setTypeface(lightFont);
        burnValue6.setTypeface(lightFont);
        factCalories.setTypeface(boldFont);
        factProtein.setTypeface(boldFont);
        factCarbs.setTypeface(boldFont);
        factFiber.setTypeface(lightFont);
        factSugar.setTypeface(lightFont);
        factFat.setTypeface(boldFont);
        factFatTrans.setTypeface(lightFont);
        factFatSat.setTypeface(lightFont);
        factFatPoly.setTypeface(lightFont);
        factFatMono.setTypeface(lightFont);
        factOther.setTypeface(boldFont);
        factCholesterol.setTypeface(lightFont);
        factSodium.setTypeface(lightFont);
        factPotassium.setTypeface(lightFont);
        factIron.setTypeface(lightFont);
        factCalcium.setTypeface(lightFont);
        factCaloriesValue.setTypeface(boldFont);
        factProteinValue.setTypeface(boldFont);
        factCarbsValue.setTypeface(boldFont);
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
        vipLabel12.setTypeface(mediumFont);
        vipLabel13.setTypeface(mediumFont);
        vipLabel14.setTypeface(mediumFont);
        vipLabel15.setTypeface(mediumFont);
        vipLabel16.setTypeface(mediumFont);
        vipLabel17.setTypeface(mediumFont);


        // Signed decimal input accepts a leading minus, so the typed serving can be negative.
        // recalculateNutrition then produces negative totals, which the secondary rows show as "-
        // g" or "- mg". validateServingInput rejects such a serving on save.
        servingInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        servingInput.setMaxLines(1);
        servingInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int st, int c, int a) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The watcher detaches itself before it may clear the field, so its own
                    // setText does not re-enter afterTextChanged. It re-attaches afterwards, also
                    // in the catch block, so a failed recalculation does not leave the field
                    // unwatched.
                    servingInput.removeTextChangedListener(this);
                    String finString = servingInput.getText().toString();
                    // Text that starts with a space is wiped, so " 2" becomes empty. Recalculation
                    // then reads that as 0 servings and zeroes every total.
                    if (!finString.equals("") && finString.startsWith(" ")) {
                        servingInput.setText("");
                    }
                    // Totals are recomputed before the bars, because updateMacroBars reads
                    // carTotal, proTotal and fatTotal.
                    recalculateNutrition();
                    updateMacroBars();
                    servingInput.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    servingInput.addTextChangedListener(this);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // Alpha is the fraction of the app bar scrolled away: with a scroll range of 400
                // and an offset of -300 it is 0.75. Below 0.5 the back color and the title stay
                // fully transparent, so they appear only from the halfway point and then track the
                // scroll.
                float alpha = (float) Math.abs(i) / (float) appBarLayout.getTotalScrollRange();
                if (alpha >= 0.5) {
                    backColorView.setAlpha(alpha);
                    foodNameLabel.setAlpha(alpha);
                } else {
                    backColorView.setAlpha(0);
                    foodNameLabel.setAlpha(0);
                }
            }
        });

        toggleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After toggling, the arrow is turned 180 degrees when isExpanded reports true and
                // reset to 0 otherwise.
                instructionText.toggle();
                if (instructionText.isExpanded()) {
                    togglebtn.setRotation(180);
                } else {
                    togglebtn.setRotation(0);
                }
            }
        });

        /**
         * Save recipe to serving log
         */
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a positive serving goes further. The static fields on MyItemsActivity and
                // FoodActivity are set before saving, each inside its own try, so a failure in one
                // still lets the other assignments and the save run.
                hideKeyboard(ViewRecipeActivity.this);
                if (validateServingInput()) {
                    try {
                        MyItemsActivity.pendingRefreshTab = 1;
                    } catch (Exception e) {
                        // ignore
                    }
                    try {
                        FoodActivity.refreshPosition = 1;
                        FoodActivity.micText = true;
                    } catch (Exception e) {
                        // ignore
                    }
                    // When the intent gave no meal, DiaryMealDialog.show2 receives this activity,
                    // the display and the value 3. Otherwise the log is written directly with the
                    // known mealId.
                    if (mealId == 0) {
                        DiaryMealDialog diaryMealDialog = new DiaryMealDialog();
                        diaryMealDialog.show2(ViewRecipeActivity.this, display, 3);
                    } else {
                        saveRecipeLog();
                    }
                }
            }
        });

        // Both branches must assign recipe before loadFoodContents and the calls after it, all of
        // which dereference it.
        if (creation == 700) {//Edit log
            editImage.setVisibility(View.GONE);
            helptext.setVisibility(View.VISIBLE);
            helptext.setText(getString(R.string.update_recipe_log));
            loadRecipeFromIntent();
        } else {
            recipe = database.getMyRecipe(recipeId);
            helptext.setVisibility(View.VISIBLE);
            // The padded add_recipe_log text is the fallback. Meal ids 1 to 4 replace it with
            // meal-specific text, and other ids keep it.
            helptext.setText(" " + getString(R.string.add_recipe_log) + " ");
            if (mealId == 1) {
                helptext.setText(getString(R.string.add_food_breakfast));
            } else if (mealId == 2) {
                helptext.setText(" " + getString(R.string.add_food_lunch) + " ");
            } else if (mealId == 3) {
                helptext.setText(getString(R.string.add_food_dinner));
            } else if (mealId == 4) {
                helptext.setText(" " + getString(R.string.add_food_snack) + " ");
            }
        }

        // The calorie caption uses the same AppConstants.energyUnitLabel that recalculateNutrition
        // appends to the calories fact.
        foodCalLabel.setText(AppConstants.energyUnitLabel);

        // The order matters: ingredients are parsed first, then totals are computed, then the bars
        // read those totals; visibility and ingredient text follow. This pass also overwrites
        // totals the serving watcher computed while foodContents was still empty, which happens
        // when loadRecipeFromIntent fills the serving field.
        loadFoodContents();
        recalculateNutrition();
        updateMacroBars();
        updateNutritionVisibility();
        updateIngredientsText();

        // The image is fetched only when the recipe names one. The URL is
        // AppConstants.recipeImageUrl followed by the user token, "&imageName=" and the image
        // name. The same URL and the recipe name go to FullScreenViewActivity when the image is
        // tapped.
        if (!recipe.getImage().equals("")) {
            String mealUrl = AppConstants.recipeImageUrl + userToken + "&imageName=" + recipe.getImage();
            Glide.with(ViewRecipeActivity.this).load(mealUrl)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT).skipMemoryCache(false).
                    into(mealImage);
            mealImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ViewRecipeActivity.this, FullScreenViewActivity.class);
                    intent.putExtra("imgUrl", mealUrl);
                    intent.putExtra("imgName", recipeName);
                    startActivity(intent);
                }
            });
        }

    }

    public boolean validateServingInput() {
        // Empty or unparsable text parses to 0 and fails, and so do negative values. In that case
        // the field pulses once for 500 ms and an error toast is shown.
        if (parseDoubleSafe(servingInput.getText().toString()) > 0) {
            return true;
        } else {
            YoYo.with(Techniques.Pulse)
                    .duration(500)
                    .repeat(0)
                    .playOn(servingInput);
            showValueError();
        }
        return false;
    }

    public void loadRecipeFromIntent() {
        // The serialized report supplies the food id used to look up the recipe and the quantity
        // that was previously logged.
        logFoodReport = (LogFoodReport) getIntent().getSerializableExtra("logFoodReport");
        recipe = database.getRecentRecipe(logFoodReport.getFoodId());
        if (logFoodReport != null) {
            // recipe is assigned before the serving text is set, because setText fires the serving
            // watcher, and its recalculation reads recipe. A logged quantity of 1.5 shows as "1.5"
            // and 2.0 shows as "2".
            servingInput.setText("" + formatNumber(logFoodReport.getQuantity()));
        }
    }

    /**
     * Estimates minutes for six activities from cal, the already scaled calorie total. The
     * estimates stay at -1 unless the typed serving is positive.
     */
    public void updateBurnTimes(double cal) {
        String realString = "";
        int label1 = -1;
        int label2 = -1;
        int label3 = -1;
        int label4 = -1;
        int label5 = -1;
        int label6 = -1;

        if (parseDoubleSafe(servingInput.getText().toString()) > 0) {
            // With a positive serving, the description puts the typed serving text, the serving
            // word and the recipe name on a second line. Otherwise it appends only the recipe name
            // on the same line.
            realString = getString(R.string.challenge_desc1) + "\n" + servingInput.getText().toString() + " " + getString(R.string.serving0) + " " + recipe.getName();
            // Each estimate is round(cal * 200 / (constant * 3.50 * factor)), with a different
            // AppConstants value per activity. For example, cal 150, a constant of 5 and factor 60
            // give 30000 / 1050 = 28.57, which rounds to 29.
            double polkal0m4uter = (cal * 200);
            label1 = (int) Math.round(polkal0m4uter / (AppConstants.strideLength * 3.50 * factor));
            label2 = (int) Math.round(polkal0m4uter / (AppConstants.barWidth * 3.50 * factor));
            label3 = (int) Math.round(polkal0m4uter / (AppConstants.lineWidth * 3.50 * factor));
            label4 = (int) Math.round(polkal0m4uter / (AppConstants.ringWidth * 3.50 * factor));
            label5 = (int) Math.round(polkal0m4uter / (AppConstants.smallTextSize * 3.50 * factor));
            label6 = (int) Math.round(polkal0m4uter / (AppConstants.labelTextSize * 3.50 * factor));
        } else {
            realString = getString(R.string.challenge_desc1) + " " + recipe.getName();
        }

        challengeDesc.setText(realString);

        minutes1 = label1;
        minutes2 = label2;
        minutes3 = label3;
        minutes4 = label4;
        minutes5 = label5;
        minutes6 = label6;

        // Positive minutes show as "N minute". An estimate that rounds to 0, meaning under half a
        // minute, shows as "1 > minute". The -1 left by a non-positive serving shows as "---". The
        // same rule repeats for all six activities.
        if (minutes1 > 0) {
            activity1 = minutes1 + " " + getString(R.string.minute);
        } else if (minutes1 == 0) {
            activity1 = "1" + " > " + getString(R.string.minute);
        } else {
            activity1 = "---";
        }

        if (minutes2 > 0) {
            activity2 = minutes2 + " " + getString(R.string.minute);
        } else if (minutes2 == 0) {
            activity2 = "1" + " > " + getString(R.string.minute);
        } else {
            activity2 = "---";
        }

        if (minutes3 > 0) {
            activity3 = minutes3 + " " + getString(R.string.minute);
        } else if (minutes3 == 0) {
            activity3 = "1" + " > " + getString(R.string.minute);
        } else {
            activity3 = "---";
        }

        if (minutes4 > 0) {
            activity4 = minutes4 + " " + getString(R.string.minute);
        } else if (minutes4 == 0) {
            activity4 = "1" + " > " + getString(R.string.minute);
        } else {
            activity4 = "---";
        }

        if (minutes5 > 0) {
            activity5 = minutes5 + " " + getString(R.string.minute);
        } else if (minutes5 == 0) {
            activity5 = "1" + " > " + getString(R.string.minute);
        } else {
            activity5 = "---";
        }

        if (minutes6 > 0) {
            activity6 = minutes6 + " " + getString(R.string.minute);
        } else if (minutes6 == 0) {
            activity6 = "1" + " > " + getString(R.string.minute);
        } else {
            activity6 = "---";
        }
        burnValue1.setText(activity1);
        burnValue2.setText(activity2);
        burnValue3.setText(activity3);
        burnValue4.setText(activity4);
        burnValue5.setText(activity5);
        burnValue6.setText(activity6);
    }

    /**
     * Every total restarts from zero on each call, so repeated edits of the serving never
     * accumulate.
     */
    public void recalculateNutrition() {
        calTotal = 0d;
        proTotal = 0d;
        carTotal = 0d;
        fatTotal = 0d;
        traTotal = 0d;
        sfaTotal = 0d;
        pufTotal = 0d;
        mufTotal = 0d;
        fibTotal = 0d;
        sugTotal = 0d;
        sodTotal = 0d;
        choTotal = 0d;
        potTotal = 0d;
        iroTotal = 0d;
        cacTotal = 0d;
        for (int y = 0; y < foodContents.size(); y++) {
            FoodContent foodContent = foodContents.get(y);

            double grams = 0;
            // Grams per unit come from the food's unit whose id equals the content's unitId. The
            // loop does not break, so with duplicate ids the last match wins. With no match grams
            // stays 0 and the ingredient adds nothing.
            for (int k = 0; k < foodContent.getFoodItem().getUnits().size(); k++) {
                FoodUnit foodUnit = foodContent.getFoodItem().getUnits().get(k);
                if (foodUnit.getId() == foodContent.getUnitId()) {
                    grams = foodUnit.getGram();
                }
            }

            // Nutrient values count per 100 g: 2 units of 30 g give (30 / 100) * 2 = 0.6, so a
            // food with 250 calories adds 150. The float cast applies only to grams / 100, so the
            // factor carries float precision, about 0.60000002 here.
            double itemTotal = (float) (grams / 100d) * foodContent.getFoodVal();
            calTotal += foodContent.getFoodItem().getCal() * itemTotal;
            proTotal += foodContent.getFoodItem().getPro() * itemTotal;
            carTotal += foodContent.getFoodItem().getCar() * itemTotal;
            fatTotal += foodContent.getFoodItem().getFat() * itemTotal;
            traTotal += foodContent.getFoodItem().getTra() * itemTotal;
            sfaTotal += foodContent.getFoodItem().getSfa() * itemTotal;
            pufTotal += foodContent.getFoodItem().getPuf() * itemTotal;
            mufTotal += foodContent.getFoodItem().getMuf() * itemTotal;
            fibTotal += foodContent.getFoodItem().getFib() * itemTotal;
            sugTotal += foodContent.getFoodItem().getSug() * itemTotal;
            sodTotal += foodContent.getFoodItem().getSod() * itemTotal;
            choTotal += foodContent.getFoodItem().getCho() * itemTotal;
            potTotal += foodContent.getFoodItem().getPot() * itemTotal;
            iroTotal += foodContent.getFoodItem().getIro() * itemTotal;
            cacTotal += foodContent.getFoodItem().getCac() * itemTotal;
        }
        // The per-ingredient sums are for the whole recipe, recipe.getServing() servings, so they
        // are scaled by the typed servings over that. A typed serving of 0 or unparsable text
        // zeroes every total, and a negative serving makes them negative.
        double serv = parseDoubleSafe(servingInput.getText().toString()) / recipe.getServing();
        // Continuing the example, a recipe of 4 servings with 2 typed gives serv 0.5, so calTotal
        // becomes 75.
        calTotal = calTotal * serv;
        proTotal = proTotal * serv;
        carTotal = carTotal * serv;
        fatTotal = fatTotal * serv;
        traTotal = traTotal * serv;
        fibTotal = fibTotal * serv;
        sugTotal = sugTotal * serv;
        sfaTotal = sfaTotal * serv;
        pufTotal = pufTotal * serv;
        mufTotal = mufTotal * serv;
        choTotal = choTotal * serv;
        sodTotal = sodTotal * serv;
        potTotal = potTotal * serv;
        iroTotal = iroTotal * serv;
        cacTotal = cacTotal * serv;

        // Calories are multiplied by AppConstants.scale and rounded half up to a whole number,
        // both in the header and in the facts row. No other nutrient is scaled.
        foodCalories.setText("" + (int) roundHalfUp(calTotal * AppConstants.scale, 0));

        factCaloriesValue.setText((int) roundHalfUp(calTotal * AppConstants.scale, 0) + " " + AppConstants.energyUnitLabel);
        // Protein, carbs and fat print their number directly, so a negative serving shows values
        // such as "-3 g" here. The rows below replace negatives with a dash.
        factProteinValue.setText(formatNumber(proTotal) + " g");
        factCarbsValue.setText(formatNumber(carTotal) + " g");
        factFatValue.setText(formatNumber(fatTotal) + " g");
        // A negative total, for example from a negative serving, is shown as "- g" instead of a
        // number. The same rule applies to fiber, sugar and the three fat breakdowns below.
        if (traTotal < 0) {
            factFatTransValue.setText("- g");
        } else {
            factFatTransValue.setText(formatNumber(traTotal) + " g");
        }
        if (fibTotal < 0) {
            factFiberValue.setText("- g");
        } else {
            factFiberValue.setText(formatNumber(fibTotal) + " g");
        }
        if (sugTotal < 0) {
            factSugarValue.setText("- g");
        } else {
            factSugarValue.setText(formatNumber(sugTotal) + " g");
        }
        if (sfaTotal < 0) {
            factFatSatValue.setText("- g");
        } else {
            factFatSatValue.setText(formatNumber(sfaTotal) + " g");
        }
        if (pufTotal < 0) {
            factFatPolyValue.setText("- g");
        } else {
            factFatPolyValue.setText(formatNumber(pufTotal) + " g");
        }
        if (mufTotal < 0) {
            factFatMonoValue.setText("- g");
        } else {
            factFatMonoValue.setText(formatNumber(mufTotal) + " g");
        }

        // Milligram nutrients of 1000 or more switch to grams: 1500 mg shows as "1.5 g", while 999
        // mg stays "999 mg". Sodium, potassium, iron and calcium follow the same three-way rule.
        if (choTotal < 0) {
            factCholValue.setText("- mg");
        } else if (choTotal >= 1000) {
            factCholValue.setText(formatNumber(choTotal / 1000) + " g");
        } else {
            factCholValue.setText(formatNumber(choTotal) + " mg");
        }

        if (sodTotal < 0) {
            factSodValue.setText("- mg");
        } else if (sodTotal >= 1000) {
            factSodValue.setText(formatNumber(sodTotal / 1000) + " g");
        } else {
            factSodValue.setText(formatNumber(sodTotal) + " mg");
        }

        if (potTotal < 0) {
            factPotValue.setText("- mg");
        } else if (potTotal >= 1000) {
            factPotValue.setText(formatNumber(potTotal / 1000) + " g");
        } else {
            factPotValue.setText(formatNumber(potTotal) + " mg");
        }

        if (iroTotal < 0) {
            factIronValue.setText("- mg");
        } else if (iroTotal >= 1000) {
            factIronValue.setText(formatNumber(iroTotal / 1000) + " g");
        } else {
            factIronValue.setText(formatNumber(iroTotal) + " mg");
        }

        if (cacTotal < 0) {
            factCalcValue.setText("- mg");
        } else if (cacTotal >= 1000) {
            factCalcValue.setText(formatNumber(cacTotal / 1000) + " g");
        } else {
            factCalcValue.setText(formatNumber(cacTotal) + " mg");
        }

        // Burn times receive the serving-scaled calories without AppConstants.scale, unlike the
        // displayed calorie figure.
        updateBurnTimes(calTotal);
    }

    public void updateMacroBars() {
        // Macro energy uses 4 per gram for carbs and protein and 9 per gram for fat.
        float cTotal = (float) (carTotal * 4.0);
        float pTotal = (float) (proTotal * 4.0);
        float fTotal = (float) (fatTotal * 9.0);
        float totalMacro = cTotal + pTotal + fTotal;
        if (totalMacro > 0) {
            cPer = (cTotal / totalMacro) * 100;
            pPer = (pTotal / totalMacro) * 100;
            fPer = (fTotal / totalMacro) * 100;
            // Carb and protein shares are rounded half up, and fat takes the remainder, so the
            // three always sum to 100. For example, 50 g carbs, 25 g protein and 10 g fat give
            // 200, 100 and 90 out of 390. That makes 51.3 into 51 and 25.6 into 26, and fat
            // becomes 100 - 51 - 26 = 23.
            cPer = (int) roundHalfUp(cPer, 0);
            pPer = (int) roundHalfUp(pPer, 0);
            fPer = 100 - cPer - pPer;
        } else {
            // Zero or negative macro energy, as with an empty or non-positive serving, sets all
            // three to 0% instead of dividing by it.
            cPer = 0;
            pPer = 0;
            fPer = 0;
        }
        carbsPct.setText("" + (int) cPer + "%");
        proteinPct.setText("" + (int) pPer + "%");
        fatPct.setText("" + (int) fPer + "%");

        // The bars animate from 0 to each percentage over 500 ms, after a 500 ms delay on the
        // calling thread's looper. The runnable reads cPer, pPer and fPer only when it runs, so
        // rapid edits each schedule an animation toward the latest values.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animation1 = ObjectAnimator.ofInt(prgBarCarb, "progress", 0, (int) cPer);
                animation1.setDuration(500);
                animation1.setInterpolator(new LinearInterpolator());
                animation1.start();

                ObjectAnimator animation2 = ObjectAnimator.ofInt(prgBarProtein, "progress", 0, (int) pPer);
                animation2.setDuration(500);
                animation2.setInterpolator(new LinearInterpolator());
                animation2.start();

                ObjectAnimator animation3 = ObjectAnimator.ofInt(prgBarFat, "progress", 0, (int) fPer);
                animation3.setDuration(500);
                animation3.setInterpolator(new LinearInterpolator());
                animation3.start();
            }
        }, 500);
    }

    public void updateIngredientsText() {
        // The header shows the recipe's serving count through formatNumber, so 4 shows as "4" and
        // 2.5 as "2.5".
        String ingString = getString(R.string.ingredients1) + " " + formatNumber(recipe.getServing()) + " " + getString(R.string.ingredients2);
        ingredientLabel.setText(ingString);
        String allIngredients = "";
        for (int y = 0; y < foodContents.size(); y++) {
            FoodContent content = foodContents.get(y);
            // If no unit id matches, this default unit with an empty name is kept, and the entry
            // reads like "2  Rice" with no unit word. Here the first match wins because of the
            // break, unlike recalculateNutrition.
            FoodUnit foodUnit = new FoodUnit(0, "", 0d);
            for (int k = 0; k < content.getFoodItem().getUnits().size(); k++) {
                if (content.getFoodItem().getUnits().get(k).getId() == content.getUnitId()) {
                    foodUnit = content.getFoodItem().getUnits().get(k);
                    break;
                }
            }

            String eachString = formatNumber(content.getFoodVal()) + " " + foodUnit.getName() + " " + content.getFoodItem().getName();
            // Entries are joined with ", ", and the last one is preceded by the with string. Items
            // A, B and C read "A, B, with C", two items read "A, with B", and a single item is
            // just "A".
            if (!allIngredients.equals("")) {
                if (y == foodContents.size() - 1) {
                    allIngredients = allIngredients + ", " + getString(R.string.with) + " " + eachString;
                } else {
                    allIngredients = allIngredients + ", " + eachString;
                }
            } else {
                allIngredients = eachString;
            }
        }

        ingredientDesc.setText(allIngredients);

        // Present instructions are formatted as HTML through HtmlTextHelper. An empty instruction
        // hides the whole instruction section.
        if (!recipe.getInstruction().equals("")) {
            instructionLayout.setVisibility(View.VISIBLE);
            instructionText.setText(HtmlTextHelper.format(recipe.getInstruction()));
        } else {
            instructionLayout.setVisibility(View.GONE);
        }

    }

    public String formatNumber(double v) {
        // Rounds to one decimal with Locale.US, so the separator is "." on every device locale,
        // which Float.parseFloat requires. Whole results drop the fraction: 3.04 becomes "3", 2.46
        // becomes "2.5", and -0.04 formats as "-0.0", which compares equal to 0 and returns "0".
        float num = parseFloatSafe(String.format(Locale.US, "%.1f", v));
        int absoluteValue = (int) num;
        if (num == absoluteValue) {
            return "" + (int) num;
        } else {
            return "" + num;
        }
    }

    public void loadFoodContents() {
        // The list is replaced before parsing, so reloading never duplicates items, and a recipe
        // whose content is exactly "[]" ends up with no ingredients.
        foodContents = new ArrayList<>();
        if (!recipe.getContent().equals("[]")) {
            String content = "";
            JSONObject results = new JSONObject();
            try {
                content = recipe.getContent();
                JSONArray jsonArray = new JSONArray(content);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject food = jsonArray.getJSONObject(i);
                    // Every key is read with getString, which throws JSONException when the key is
                    // missing. A missing key in any item therefore ends the loop at that item.
                    String foodVal = food.getString("foodVal");
                    String unitId = food.getString("unitId");
                    String foodId = food.getString("foodId");
                    String name = food.getString("name");
                    String brand = food.getString("brand");
                    String verify = food.getString("verify");
                    String catId = food.getString("catId");
                    String cal = food.getString("cal");
                    String pro = food.getString("pro");
                    String car = food.getString("car");
                    String fib = food.getString("fib");
                    String sug = food.getString("sug");
                    String fat = food.getString("fat");
                    String tra = food.getString("tra");
                    String sfa = food.getString("sfa");
                    String puf = food.getString("puf");
                    String muf = food.getString("muf");
                    String cho = food.getString("cho");
                    String sod = food.getString("sod");
                    String pot = food.getString("pot");
                    String iro = food.getString("iro");
                    String cac = food.getString("cac");
                    // The unit list is stored as JSON text inside each item and parsed on its own.
                    // Each unit contributes an id, a name and the grams per unit that
                    // recalculateNutrition multiplies by.
                    String stringUnits = food.getString("units");
                    JSONObject units = new JSONObject();
                    List<FoodUnit> unitList = new ArrayList<>();
                    // A malformed unit list keeps the units read so far and still adds the food
                    try {
                        JSONArray unitArray = new JSONArray(stringUnits);
                        for (int j = 0; j < unitArray.length(); j++) {
                            JSONObject unitObject = unitArray.getJSONObject(j);
                            String unitIds = unitObject.getString("id");
                            String unitName = unitObject.getString("name");
                            String gram = unitObject.getString("gram");
                            unitList.add(new FoodUnit(parseIntSafe(unitIds), unitName, parseDoubleSafe(gram)));
                        }
                    } catch (JSONException e) {
                        // keep the partial unit list
                    }
                    // Numeric fields go through the parse helpers, so a non-numeric value becomes
                    // 0 and the item is still added.
                    FoodItem foodItem = new FoodItem(foodId, name, brand, parseIntSafe(verify), parseIntSafe(catId), parseDoubleSafe(cal), parseDoubleSafe(pro), parseDoubleSafe(car), parseDoubleSafe(fib), parseDoubleSafe(sug), parseDoubleSafe(fat), parseDoubleSafe(tra), parseDoubleSafe(sfa), parseDoubleSafe(puf), parseDoubleSafe(muf), parseDoubleSafe(cho), parseDoubleSafe(sod), parseDoubleSafe(pot), parseDoubleSafe(iro), parseDoubleSafe(cac), unitList);
                    FoodContent foodContent = new FoodContent(parseDoubleSafe(foodVal), parseIntSafe(unitId), foodItem);
                    foodContents.add(foodContent);
                }
            } catch (JSONException e) {
                // malformed content keeps the items parsed so far
            }
        }
    }

    /**
     * Rounds with BigDecimal ROUND_HALF_UP.
     *
     * @param d  Rounded double.
     * @param dp Decimal places - must be 0 or greater!
     * @return the rounded value
     */
    public double roundHalfUp(double d, int dp) {
        // A negative scale has no meaning for setScale here, so it is rejected up front.
        if (dp < 0) {
            throw new IllegalArgumentException();
        }
        // new BigDecimal(d) takes the exact binary value, and HALF_UP rounds halves away from
        // zero: 25.5 becomes 26 and -2.5 becomes -3. With dp 0 the result is a whole number that
        // callers cast to int.
        return new BigDecimal(d).setScale(dp, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Public setter that lets code holding this activity change mealId before saveRecipeLog reads
     * it.
     */
    public void setMealId(int mealId) {
        this.mealId = mealId;
    }
}
