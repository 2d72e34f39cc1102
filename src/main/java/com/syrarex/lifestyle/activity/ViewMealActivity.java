/*
 * Shows a saved meal as a screen for logging it. The meal's stored JSON list of foods is parsed
 * into food entries, listed, and summed into nutrition totals. Those totals are scaled by the
 * serving count the user types and pushed into the calorie header, the nutrition-facts table, six
 * exercise burn-time estimates and three animated macro bars. Every edit of the serving field
 * reruns recalculateNutrition and then updateMacroBars, so the total fields always match the
 * current input and are what saveFoodLog writes. A creation extra of 700 edits an existing log
 * passed as a serializable report; any other value loads the meal by id and adds a new log. For
 * non-VIP sessions, overlay rows that open AccountActivity cover the detailed nutrient and burn
 * values.
 */
package com.syrarex.lifestyle.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.Model.FoodContent;
import com.syrarex.lifestyle.Model.FoodItem;
import com.syrarex.lifestyle.Model.FoodUnit;
import com.syrarex.lifestyle.Model.LogFood;
import com.syrarex.lifestyle.Model.LogFoodReport;
import com.syrarex.lifestyle.Model.MyMeal;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;
import com.github.library.bubbleview.BubbleTextView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.session.AppConstants;
import app.session.PreferenceStore;
import app.adapter.FoodItemAdapter2;
import app.database.DiaryMealDialog;
import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import app.database.UserSession;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener only for the seventeen overlay rows registered in
 * updateProVisibility; every other clickable view gets its own anonymous listener in onCreate.
 */
public class ViewMealActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created in onCreate before any read. It supplies the body weight and the meal or recent
     * meal, and it stores the saved or updated log.
     */
    private LifestyleDatabase foodLogDb;
    /**
     * Source of the food list, meal name in the burn text, image name and meal id. It is loaded by
     * id in add mode or from recent meals in log-edit mode, and it must be set before
     * setupFoodRecycler runs.
     */
    private MyMeal meal;
    /**
     * Keeps the empty default unless the intent carries a mealId extra. The edit button passes it
     * on to CreateMealActivity.
     */
    private String mealId = "";
    /**
     * Latest weight from the database, read once in onCreate. It is a factor in the divisor of
     * every burn-minute formula.
     */
    private double bodyWeight = 0.0;
    /**
     * creationFlag 700 selects log-edit mode, and editFlag is passed unchanged to
     * CreateMealActivity. mealType 0 means no meal slot is chosen yet; 1 to 4 select the
     * breakfast, lunch, dinner and snack texts.
     */
    private int creationFlag = 0, editFlag = 0, mealType = 0;
    private String mealName;
    /**
     * Text for the toast shown after saving. If a new log is saved with a mealType outside 1 to 4,
     * it stays empty and no toast appears.
     */
    private String statusMessage = "";
    /**
     * Read once when the activity object is constructed; it is used only to build the meal image
     * URL.
     */
    private String sessionToken = PreferenceStore.getInstance().getTokenId();
    /**
     * Rebuilt on every save from the current totals and serving count.
     */
    private LogFood loggedFood;
    /**
     * Set only by loadExistingLog, in log-edit mode. saveFoodLog uses it being non-null to choose
     * an update over an insert.
     */
    private LogFoodReport existingReport;
    private boolean isDirty = false;
    private ImageView backButton, editButton, mealImage;
    private FloatingActionButton addButton;
    private AppBarLayout appBarLayout;
    /**
     * Background behind the collapsing app bar; its alpha follows the scroll fraction computed in
     * the offset listener.
     */
    private View backColorView;
    // Hero section references
    private TextView foodName, foodNameText, foodCalories, foodCaloriesText, servingName;
    private TextView nutritionInfoText, mealFoodText, exerciseInfoText;
    /**
     * Holds the serving multiplier, whose text drives every total. It is parsed leniently, so
     * empty or unparseable text counts as 0.
     */
    private AppCompatEditText servingInput;
    private LinearLayout servingLayout;
    // Food list references
    private RecyclerView foodRecycler;
    /**
     * Built over the same list object that recalculateNutrition iterates, so the list shown and
     * the list summed are the same.
     */
    private FoodItemAdapter2 foodAdapter;
    private BubbleTextView addFoodText;

    // Macro bar references
    private TextView carbPercent, proteinPercent, fatPercent;
    private TextView carbText, proteinText, fatText;
    private ProgressBar carbProgressBar, proteinProgressBar, fatProgressBar;

    // Exercise burn estimation references
    private TextView challengeDesc, challengeSub;
    private TextView burnAct1, burnAct2, burnAct3, burnAct4, burnAct5, burnAct6;
    private TextView burnAct10, burnAct20, burnAct30, burnAct40, burnAct50, burnAct60;
    /**
     * The six burn-minute labels. For non-VIP users they are hidden together with the detailed
     * fact values.
     */
    private TextView burnVal1, burnVal2, burnVal3, burnVal4, burnVal5, burnVal6;

    // Nutrition facts references
    private TextView factCalories, factProtein, factCarbs;
    private TextView factFiber, factSugar, factFat;
    private TextView factTransFat, factSaturatedFat, factPolyFat, factMonoFat;
    private TextView factOther;
    private TextView factCholesterol, factSodium, factPotassium;
    private TextView factIron, factCalcium;

    // Nutrition fact values references
    private TextView factCaloriesValue, factProteinValue, factCarbsValue;
    private TextView factFiberValue, factSugarValue, factFatValue;
    private TextView factTransFatValue, factSaturatedFatValue, factPolyFatValue, factMonoFatValue;
    private TextView factCholesterolValue, factSodiumValue, factPotassiumValue;
    private TextView factIronValue, factCalciumValue;

    // Pro/VIP overlay references
    private TextView vipLabel1, vipLabel2, vipLabel3, vipLabel4, vipLabel5, vipLabel6;
    private TextView vipLabel7, vipLabel8, vipLabel9, vipLabel10, vipLabel11, vipLabel12;
    private TextView vipLabel13, vipLabel14, vipLabel15, vipLabel16, vipLabel17;
    /**
     * Seventeen overlays, matching the seventeen value views hidden for non-VIP users: eleven
     * detailed fact values plus six burn values.
     */
    private LinearLayout vipLayout1, vipLayout2, vipLayout3, vipLayout4, vipLayout5, vipLayout6;
    private LinearLayout vipLayout7, vipLayout8, vipLayout9, vipLayout10, vipLayout11, vipLayout12;
    private LinearLayout vipLayout13, vipLayout14, vipLayout15, vipLayout16, vipLayout17;

    // Font references
    private Typeface lightFont, boldFont, mediumFont;

    // Accumulated nutrition totals
    private double totalCalories, totalProtein, totalCarbs, totalFat, totalTransFat;
    /**
     * All fifteen totals are reset and refilled by recalculateNutrition. updateMacroBars and
     * saveFoodLog read them afterwards, so a recalculation has to come first.
     */
    private double totalSaturatedFat, totalPolyFat, totalMonoFat, totalFiber, totalSugar;
    private double totalSodium, totalCholesterol, totalPotassium, totalIron, totalCalcium;

    // Burn calculation variables
    private int burnMinutes1, burnMinutes2, burnMinutes3, burnMinutes4, burnMinutes5, burnMinutes6;
    /**
     * Derived from burnMinutes1 to burnMinutes6 in updateBurnEstimates, where -1 marks that no
     * positive serving count was entered.
     */
    private String burnLabel1, burnLabel2, burnLabel3, burnLabel4, burnLabel5, burnLabel6;

    // Macro percentage values
    private float carbPercentage, proteinPercentage, fatPercentage;

    /**
     * Passed to DiaryMealDialog when the meal slot still has to be chosen before saving.
     */
    private Display displayInfo;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * setupFoodRecycler and parseFoodContents replace this list rather than clear it. The adapter
     * keeps whichever list object was current when it was built.
     */
    private List<FoodContent> foodContents = new ArrayList<>();

    /**
     * Copied from proStatus once in onCreate; updateProVisibility branches on it.
     */
    private boolean isProUser = false;
    private UserSession proStatus = new UserSession();

    /**
     * Static, so it works for any activity. It passes no flags, so the hide is not limited to an
     * implicitly shown keyboard.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shown by validateServingInput when the serving count is not positive.
     */
    public void showMealValueError() {
        Context context = this;
        CharSequence text = getString(R.string.meal_value_error);
        int duration = Toast.LENGTH_SHORT;

        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    /**
     * Returns 0 for any text Integer.parseInt rejects, including null, empty text, decimals such
     * as "2.5" and text with surrounding spaces.
     */
    public int parseIntOrZero(String str) {
        try {
            int amount = Integer.parseInt(str);
            return amount;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns 0.0 for text Double.parseDouble rejects, such as "" or "-". Surrounding spaces are
     * accepted, so " 2" gives 2.0. A 0 result cannot be told apart from a typed 0, so callers only
     * compare the value against zero.
     */
    public double parseDoubleOrZero(String str) {
        try {
            double amount = Double.parseDouble(str);
            return amount;
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /**
     * Same lenient rule for float; formatOneDecimal uses it to read back its own formatted text.
     */
    public float parseFloatOrZero(String str) {
        try {
            float amount = Float.parseFloat(str);
            return amount;
        } catch (NumberFormatException e) {
            return 0.0F;
        }
    }

    /**
     * Applies the saved locale to the base context first and then wraps the result with ViewPump,
     * so both affect everything this activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(newBase)));
    }

    /**
     * Switches between two exclusive states. VIP shows the eleven detailed fact values and six
     * burn values and removes the overlays; otherwise those values are removed and the overlays
     * shown. Calorie, protein, carb and fat values are never touched here, so everyone sees them.
     */
    public void updateProVisibility() {
        if (isProUser) {
            factFiberValue.setVisibility(View.VISIBLE);
            factSugarValue.setVisibility(View.VISIBLE);
            factTransFatValue.setVisibility(View.VISIBLE);
            factSaturatedFatValue.setVisibility(View.VISIBLE);
            factPolyFatValue.setVisibility(View.VISIBLE);
            factMonoFatValue.setVisibility(View.VISIBLE);
            factCholesterolValue.setVisibility(View.VISIBLE);
            factSodiumValue.setVisibility(View.VISIBLE);
            factPotassiumValue.setVisibility(View.VISIBLE);
            factIronValue.setVisibility(View.VISIBLE);
            factCalciumValue.setVisibility(View.VISIBLE);
            burnVal1.setVisibility(View.VISIBLE);
            burnVal2.setVisibility(View.VISIBLE);
            burnVal3.setVisibility(View.VISIBLE);
            burnVal4.setVisibility(View.VISIBLE);
            burnVal5.setVisibility(View.VISIBLE);
            burnVal6.setVisibility(View.VISIBLE);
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
            factTransFatValue.setVisibility(View.GONE);
            factSaturatedFatValue.setVisibility(View.GONE);
            factPolyFatValue.setVisibility(View.GONE);
            factMonoFatValue.setVisibility(View.GONE);
            factCholesterolValue.setVisibility(View.GONE);
            factSodiumValue.setVisibility(View.GONE);
            factPotassiumValue.setVisibility(View.GONE);
            factIronValue.setVisibility(View.GONE);
            factCalciumValue.setVisibility(View.GONE);
            burnVal1.setVisibility(View.GONE);
            burnVal2.setVisibility(View.GONE);
            burnVal3.setVisibility(View.GONE);
            burnVal4.setVisibility(View.GONE);
            burnVal5.setVisibility(View.GONE);
            burnVal6.setVisibility(View.GONE);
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

        // Listeners are attached in both states. A view set to GONE receives no clicks, so for VIP
        // users these have no effect while the overlays are hidden.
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

    /**
     * Accepts only a strictly positive serving count. "1.5" passes; "0", "-2", "" and unparseable
     * text (read as 0) fail, pulse the field once for 500 ms and show the error toast.
     */
    public boolean validateServingInput() {
        double servAmount = parseDoubleOrZero(servingInput.getText().toString());
        if (servAmount > 0) {
            return true;
        } else {
            // Pulse the serving input
            YoYo.with(Techniques.Pulse)
                    .duration(500)
                    .repeat(0)
                    .playOn(servingInput);
            // Validation and feedback happen together, so callers only need to return early on
            // false.
            showMealValueError();
            return false;
        }
    }

    /**
     * Log-edit path called from onCreate. It takes the report from the logFoodReport extra, loads
     * the meal from recent meals by the report's food id, and pre-fills the serving field with the
     * logged quantity.
     */
    public void loadExistingLog() {
        existingReport = (LogFoodReport) getIntent().getSerializableExtra("logFoodReport");
        meal = foodLogDb.getRecentMeal(existingReport.getFoodId());
        if (existingReport != null) {
            // Runs before onCreate attaches the serving watcher, so it triggers no recalculation;
            // the explicit recalculation later in onCreate picks this value up. A quantity of 2.0
            // is written as "2".
            servingInput.setText("" + formatOneDecimal(existingReport.getQuantity()));
        }
    }

    /**
     * Closes without saving; any serving count typed in is not stored.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Only the VIP overlay rows use this listener, so every click that reaches it opens the
     * account screen.
     */
    @Override
    public void onClick(View v) {
        Intent pro = new Intent(this, AccountActivity.class);
        startActivity(pro);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meal_view);

        // Requests portrait on every SDK level except 26; on that level this code requests no
        // orientation.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // Declare UI Elements
        // ImageViews
        backButton = (ImageView) findViewById(R.id.back_btn);

        // App bar
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);

        // Activity background views
        backColorView = (View) findViewById(R.id.back_color);

        // Hero section views
        editButton = (ImageView) findViewById(R.id.edit_btn);
        mealImage = (ImageView) findViewById(R.id.meal_img);
        addButton = (FloatingActionButton) findViewById(R.id.add_button);
        foodName = (TextView) findViewById(R.id.food_name);
        foodNameText = (TextView) findViewById(R.id.food_name_txt);
        foodCalories = (TextView) findViewById(R.id.food_cal);
        foodCaloriesText = (TextView) findViewById(R.id.food_cal_txt);
        servingLayout = (LinearLayout) findViewById(R.id.serv_layout);
        servingInput = (AppCompatEditText) findViewById(R.id.input_val);
        servingName = (TextView) findViewById(R.id.serv_name);
        nutritionInfoText = (TextView) findViewById(R.id.nut_info_txt);
        mealFoodText = (TextView) findViewById(R.id.meal_food_txt);
        exerciseInfoText = (TextView) findViewById(R.id.ex_info_txt);
        challengeDesc = (TextView) findViewById(R.id.challenge_desc);
        challengeSub = (TextView) findViewById(R.id.challenge_sub);
        foodRecycler = (RecyclerView) findViewById(R.id.food_recycler);
        addFoodText = (BubbleTextView) findViewById(R.id.add_food_txt);
        carbPercent = (TextView) findViewById(R.id.carb_per);
        proteinPercent = (TextView) findViewById(R.id.protein_per);
        fatPercent = (TextView) findViewById(R.id.fat_per);
        carbText = (TextView) findViewById(R.id.carb_txt);
        proteinText = (TextView) findViewById(R.id.protein_txt);
        fatText = (TextView) findViewById(R.id.fat_txt);
        carbProgressBar = (ProgressBar) findViewById(R.id.progressbar_carb);
        proteinProgressBar = (ProgressBar) findViewById(R.id.progressbar_protein);
        fatProgressBar = (ProgressBar) findViewById(R.id.progressbar_fat);

        // Exercise burn views
        burnAct1 = (TextView) findViewById(R.id.burn_act1);
        burnAct2 = (TextView) findViewById(R.id.burn_act2);
        burnAct3 = (TextView) findViewById(R.id.burn_act3);
        burnAct4 = (TextView) findViewById(R.id.burn_act4);
        burnAct5 = (TextView) findViewById(R.id.burn_act5);
        burnAct6 = (TextView) findViewById(R.id.burn_act6);
        burnAct10 = (TextView) findViewById(R.id.burn_act10);
        burnAct20 = (TextView) findViewById(R.id.burn_act20);
        burnAct30 = (TextView) findViewById(R.id.burn_act30);
        burnAct40 = (TextView) findViewById(R.id.burn_act40);
        burnAct50 = (TextView) findViewById(R.id.burn_act50);
        burnAct60 = (TextView) findViewById(R.id.burn_act60);
        burnVal1 = (TextView) findViewById(R.id.burn_val1);
        burnVal2 = (TextView) findViewById(R.id.burn_val2);
        burnVal3 = (TextView) findViewById(R.id.burn_val3);
        burnVal4 = (TextView) findViewById(R.id.burn_val4);
        burnVal5 = (TextView) findViewById(R.id.burn_val5);
        burnVal6 = (TextView) findViewById(R.id.burn_val6);
        factCalories = (TextView) findViewById(R.id.fact_cal);
        factProtein = (TextView) findViewById(R.id.fact_prot);
        factCarbs = (TextView) findViewById(R.id.fact_carb);
        factFiber = (TextView) findViewById(R.id.fact_fiber);
        factSugar = (TextView) findViewById(R.id.fact_sugar);
        factFat = (TextView) findViewById(R.id.fact_fat);
        factTransFat = (TextView) findViewById(R.id.fact_fat_trans);
        factSaturatedFat = (TextView) findViewById(R.id.fact_fat_sat);
        factPolyFat = (TextView) findViewById(R.id.fact_fat_poly);
        factMonoFat = (TextView) findViewById(R.id.fact_fat_mono);
        factOther = (TextView) findViewById(R.id.fact_other);
        factCholesterol = (TextView) findViewById(R.id.fact_chol);
        factSodium = (TextView) findViewById(R.id.fact_sod);
        factPotassium = (TextView) findViewById(R.id.fact_pot);
        factIron = (TextView) findViewById(R.id.fact_iron);
        factCalcium = (TextView) findViewById(R.id.fact_calc);
        factCaloriesValue = (TextView) findViewById(R.id.fact_cal_val);
        factProteinValue = (TextView) findViewById(R.id.fact_prot_val);
        factCarbsValue = (TextView) findViewById(R.id.fact_carb_val);
        factFiberValue = (TextView) findViewById(R.id.fact_fiber_val);
        factSugarValue = (TextView) findViewById(R.id.fact_sugar_val);
        factFatValue = (TextView) findViewById(R.id.fact_fat_val);
        factTransFatValue = (TextView) findViewById(R.id.fact_fat_trans_val);
        factSaturatedFatValue = (TextView) findViewById(R.id.fact_fat_sat_val);
        factPolyFatValue = (TextView) findViewById(R.id.fact_fat_poly_val);
        factMonoFatValue = (TextView) findViewById(R.id.fact_fat_mono_val);
        factCholesterolValue = (TextView) findViewById(R.id.fact_chol_val);
        factSodiumValue = (TextView) findViewById(R.id.fact_sod_val);
        factPotassiumValue = (TextView) findViewById(R.id.fact_pot_val);
        factIronValue = (TextView) findViewById(R.id.fact_iron_val);
        factCalciumValue = (TextView) findViewById(R.id.fact_calc_val);
        vipLabel1 = (TextView) findViewById(R.id.vip1);
        vipLabel2 = (TextView) findViewById(R.id.vip2);
        vipLabel3 = (TextView) findViewById(R.id.vip3);
        vipLabel4 = (TextView) findViewById(R.id.vip4);
        vipLabel5 = (TextView) findViewById(R.id.vip5);
        vipLabel6 = (TextView) findViewById(R.id.vip6);
        vipLabel7 = (TextView) findViewById(R.id.vip7);
        vipLabel8 = (TextView) findViewById(R.id.vip8);
        vipLabel9 = (TextView) findViewById(R.id.vip9);
        vipLabel10 = (TextView) findViewById(R.id.vip10);
        vipLabel11 = (TextView) findViewById(R.id.vip11);
        vipLabel12 = (TextView) findViewById(R.id.vip12);
        vipLabel13 = (TextView) findViewById(R.id.vip13);
        vipLabel14 = (TextView) findViewById(R.id.vip14);
        vipLabel15 = (TextView) findViewById(R.id.vip15);
        vipLabel16 = (TextView) findViewById(R.id.vip16);
        vipLabel17 = (TextView) findViewById(R.id.vip17);
        vipLayout1 = (LinearLayout) findViewById(R.id.vip1_layout);
        vipLayout2 = (LinearLayout) findViewById(R.id.vip2_layout);
        vipLayout3 = (LinearLayout) findViewById(R.id.vip3_layout);
        vipLayout4 = (LinearLayout) findViewById(R.id.vip4_layout);
        vipLayout5 = (LinearLayout) findViewById(R.id.vip5_layout);
        vipLayout6 = (LinearLayout) findViewById(R.id.vip6_layout);
        vipLayout7 = (LinearLayout) findViewById(R.id.vip7_layout);
        vipLayout8 = (LinearLayout) findViewById(R.id.vip8_layout);
        vipLayout9 = (LinearLayout) findViewById(R.id.vip9_layout);
        vipLayout10 = (LinearLayout) findViewById(R.id.vip10_layout);
        vipLayout11 = (LinearLayout) findViewById(R.id.vip11_layout);
        vipLayout12 = (LinearLayout) findViewById(R.id.vip12_layout);
        vipLayout13 = (LinearLayout) findViewById(R.id.vip13_layout);
        vipLayout14 = (LinearLayout) findViewById(R.id.vip14_layout);
        vipLayout15 = (LinearLayout) findViewById(R.id.vip15_layout);
        vipLayout16 = (LinearLayout) findViewById(R.id.vip16_layout);
        vipLayout17 = (LinearLayout) findViewById(R.id.vip17_layout);

        // Captured once for DiaryMealDialog, which the add button may open.
        displayInfo = getWindowManager().getDefaultDisplay();

        // Defaults used when the intent has no extras: add mode, no meal slot, empty meal id and
        // no status text.
        mealName = "";
        isDirty = false;
        editFlag = 0;
        creationFlag = 0;
        mealType = 0;
        mealId = "";
        statusMessage = "";

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mealName = extras.getString("mealName");
            // mealId keeps its empty default unless the extra is present, whereas mealName is
            // assigned whatever getString returns.
            if (extras.getString("mealId") != null) {
                mealId = extras.getString("mealId");
            }
            // The meal slot travels under the key mealId2. getInt returns 0 when the key is
            // absent, which leaves the slot unchosen; the creation and edit keys default to 0 the
            // same way.
            mealType = extras.getInt("mealId2");
            creationFlag = extras.getInt("creation");
            editFlag = extras.getInt("edit");
        }
        // Both the large hero title and the small collapsed-bar title show the same meal name.
        foodName.setText(mealName);
        foodNameText.setText(mealName);

        // Load pro status
        isProUser = proStatus.isVip();

        // Initialize global foodLog database object
        foodLogDb = new LifestyleDatabase(this);

        // Load user weight
        bodyWeight = foodLogDb.getLastWeight();

        // 700 selects editing an existing log. In that mode the edit button is hidden, the bubble
        // shows the update text and the meal comes from loadExistingLog instead of getMeal.
        if (creationFlag == 700) {
            // Set log edit mode
            editButton.setVisibility(View.GONE);
            addFoodText.setVisibility(View.VISIBLE);
            addFoodText.setText(getString(R.string.update_meal_log));
            loadExistingLog();
        } else {
            // Get original meal object
            meal = foodLogDb.getMeal(mealId);

            // Set text based on meal type
            addFoodText.setVisibility(View.VISIBLE);
            // Generic label kept for mealType 0 and any value outside 1 to 4. The padding spaces
            // around some strings are part of the shown label.
            addFoodText.setText("  " + getString(R.string.add_meal_log) + "  ");
            if (mealType == 1) {
                addFoodText.setText(getString(R.string.add_food_breakfast));
            } else if (mealType == 2) {
                addFoodText.setText(" " + getString(R.string.add_food_lunch) + " ");
            } else if (mealType == 3) {
                addFoodText.setText(getString(R.string.add_food_dinner));
            } else if (mealType == 4) {
                addFoodText.setText(" " + getString(R.string.add_food_snack) + " ");
            }
        }

        // Button on click methods
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the meal id and edit flag to CreateMealActivity and finishes this screen,
                // so going back from the editor does not return here.
                Intent intent = new Intent(ViewMealActivity.this, CreateMealActivity.class);
                intent.putExtra("mealId", mealId);
                intent.putExtra("edit", editFlag);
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

        // Validation runs first; if it fails, nothing is flagged or saved.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide keyboard
                hideKeyboard(ViewMealActivity.this);

                // Validate serving info
                if (!validateServingInput()) {
                    return;
                }

                // Sets static fields read by MyItemsActivity and FoodActivity. Each assignment
                // sits in its own try block, so an exception there is swallowed and the save still
                // goes ahead.
                try {
                    MyItemsActivity.pendingRefreshTab = 2;
                } catch (Exception ex) { /* ignore */ }
                try {
                    FoodActivity.refreshPosition = 2;
                    FoodActivity.micText = true;
                } catch (Exception ignored) {}

                // With no meal slot yet (mealType 0), the dialog is shown instead of saving.
                // Otherwise the log is saved and the activity finishes at once.
                if (mealType == 0) {
                    DiaryMealDialog timeDialog = new DiaryMealDialog();
                    timeDialog.show2(ViewMealActivity.this, displayInfo, 2);
                } else {
                    saveFoodLog();
                }
            }
        });

        // Set activity background on scroll
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Fraction of the collapse: an offset of -150 with a range of 200 gives 0.75.
                // Below 0.5 the background and small title stay fully transparent, so their alpha
                // jumps from 0 to 0.5 at the halfway point and then follows the fraction up to 1.
                float scrollRange = appBarLayout.getTotalScrollRange();
                float percentage = (float) Math.abs(verticalOffset) / scrollRange;
                if (percentage >= 0.5) {
                    backColorView.setAlpha(percentage);
                    foodNameText.setAlpha(percentage);
                } else {
                    backColorView.setAlpha(0);
                    foodNameText.setAlpha(0);
                }
            }
        });

        // Create light, bold, and medium fonts
        lightFont = ResourcesCompat.getFont(this, R.font.light);
        boldFont = ResourcesCompat.getFont(this, R.font.bold);
        mediumFont = ResourcesCompat.getFont(this, R.font.medium);

        foodName.setTypeface(boldFont);
        foodNameText.setTypeface(boldFont);
        foodCalories.setTypeface(boldFont);
        foodCaloriesText.setTypeface(mediumFont);
        servingInput.setTypeface(mediumFont);
        servingName.setTypeface(mediumFont);
        nutritionInfoText.setTypeface(mediumFont);
        mealFoodText.setTypeface(mediumFont);
        exerciseInfoText.setTypeface(mediumFont);
        addFoodText.setTypeface(mediumFont);
        carbPercent.setTypeface(boldFont);
        proteinPercent.setTypeface(boldFont);
        fatPercent.setTypeface(boldFont);
        carbText.setTypeface(lightFont);
        proteinText.setTypeface(lightFont);
        fatText.setTypeface(lightFont);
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
        factCalories.setTypeface(boldFont);
        factProtein.setTypeface(boldFont);
        factCarbs.setTypeface(boldFont);
        factFiber.setTypeface(lightFont);
        factSugar.setTypeface(lightFont);
        factFat.setTypeface(boldFont);
        factTransFat.setTypeface(lightFont);
        factSaturatedFat.setTypeface(lightFont);
        factPolyFat.setTypeface(lightFont);
        factMonoFat.setTypeface(lightFont);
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
        factTransFatValue.setTypeface(lightFont);
        factSaturatedFatValue.setTypeface(lightFont);
        factPolyFatValue.setTypeface(lightFont);
        factMonoFatValue.setTypeface(lightFont);
        factCholesterolValue.setTypeface(lightFont);
        factSodiumValue.setTypeface(lightFont);
        factPotassiumValue.setTypeface(lightFont);
        factIronValue.setTypeface(lightFont);
        factCalciumValue.setTypeface(lightFont);
        addFoodText.setTypeface(mediumFont);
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

        // Set serving input properties
        servingInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // The signed decimal input type allows a leading minus. Such values parse as negative,
        // make the totals negative and fail validateServingInput.
        servingInput.setMaxLines(1);
        // Each edit recalculates the facts, header, burn estimates and macro bars.
        servingInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any exception from the recalculation is printed and swallowed, so one bad edit
                // does not close the screen.
                try {
                    // First, remove the listener to prevent infinite loop.
                    servingInput.removeTextChangedListener(this);

                    // Text that starts with a space is wiped, so the recalculation below sees an
                    // empty field and sets every total to zero.
                    String servingText = servingInput.getText().toString();
                    if (!servingText.equals("")) {
                        if (servingText.startsWith(" ")) {
                            servingInput.setText("");
                        }
                    }

                    // Update nutrition facts
                    recalculateNutrition();
                    // Order matters here: updateMacroBars reads the totals that
                    // recalculateNutrition has just written.
                    updateMacroBars();

                    // Add the listener back.
                    servingInput.addTextChangedListener(this);
                } catch (Exception ex) {
                    // The listener is re-added on failure too; without it, later edits would stop
                    // updating the screen.
                    ex.printStackTrace();
                    // Add the listener back.
                    servingInput.addTextChangedListener(this);
                }
            }
        });

        // Set text properties
        foodCaloriesText.setText(AppConstants.energyUnitLabel);

        // Must run before the first recalculation, because it fills foodContents from the meal's
        // content; before this call the list is empty.
        setupFoodRecycler();

        // Update nutrition facts and macro bars
        recalculateNutrition();
        // This first pass uses the initial field text: empty in add mode, so all values show 0, or
        // the logged quantity in log-edit mode.
        updateMacroBars();

        // Update pro visibility if needed
        updateProVisibility();

        // Load meal image
        if (!meal.getImage().equals("")) {
            // The URL joins the configured base, the session token and the image name as the
            // imageName parameter. An empty image name skips both loading and the tap handler.
            final String imgUrl = AppConstants.mealImageUrl + sessionToken + "&imageName=" + meal.getImage();
            // Glide's RESULT disk strategy caches the decoded, transformed image rather than the
            // source data; memory caching stays on.
            Glide.with(this).load(imgUrl)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .skipMemoryCache(false)
                    .into(mealImage);
            // Opens the full-screen viewer with the same URL and the meal name.
            mealImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ViewMealActivity.this, FullScreenViewActivity.class);
                    intent.putExtra("imgUrl", imgUrl);
                    intent.putExtra("imgName", mealName);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Converts the scaled calorie total into six durations using minutes = round(200 * cals /
     * (factor * 3.5 * bodyWeight)), where each factor is a different AppConstants value. For
     * example, 350 cals, a factor of 5 and a weight of 70 give 70000 / 1225 = 57.14, shown as 57
     * minutes. It then builds the description and the six labels.
     */
    public void updateBurnEstimates(double cals) {
        // Get serving amount
        String burnDescription = "";
        // Re-reads the field, so the description shows the text exactly as typed, for example
        // "1.5".
        double servAmount = parseDoubleOrZero(servingInput.getText().toString());
        // A non-positive serving count skips the formula, sets every minute value to -1 and leaves
        // the serving count out of the description.
        if (servAmount > 0) {
            burnDescription = getString(R.string.challenge_desc1) + "\n" + servingInput.getText().toString() + " " + getString(R.string.serving0) + " " + meal.getName();
            // Math.round returns a long, which is narrowed to int. Values under 0.5 minutes round
            // to 0 and get the special label below.
            burnMinutes1 = (int) Math.round((200 * cals) / (AppConstants.strideLength * 3.5 * bodyWeight));
            burnMinutes2 = (int) Math.round((200 * cals) / (AppConstants.barWidth * 3.5 * bodyWeight));
            burnMinutes3 = (int) Math.round((200 * cals) / (AppConstants.lineWidth * 3.5 * bodyWeight));
            burnMinutes4 = (int) Math.round((200 * cals) / (AppConstants.ringWidth * 3.5 * bodyWeight));
            burnMinutes5 = (int) Math.round((200 * cals) / (AppConstants.smallTextSize * 3.5 * bodyWeight));
            burnMinutes6 = (int) Math.round((200 * cals) / (AppConstants.labelTextSize * 3.5 * bodyWeight));
        } else {
            burnDescription = getString(R.string.challenge_desc1) + " " + meal.getName();
            burnMinutes1 = -1;
            burnMinutes2 = -1;
            burnMinutes3 = -1;
            burnMinutes4 = -1;
            burnMinutes5 = -1;
            burnMinutes6 = -1;
        }
        challengeDesc.setText(burnDescription);

        // Create activity labels
        if (burnMinutes1 > 0) {
            // Three cases for each activity: positive minutes print the count, 0 prints the "1 >"
            // label, and the -1 marker prints dashes. The same rule repeats for all six.
            burnLabel1 = burnMinutes1 + " " + getString(R.string.minute);
        } else if (burnMinutes1 == 0) {
            burnLabel1 = "1" + " > " + getString(R.string.minute);
        } else {
            burnLabel1 = "---";
        }
        if (burnMinutes2 > 0) {
            burnLabel2 = burnMinutes2 + " " + getString(R.string.minute);
        } else if (burnMinutes2 == 0) {
            burnLabel2 = "1" + " > " + getString(R.string.minute);
        } else {
            burnLabel2 = "---";
        }
        if (burnMinutes3 > 0) {
            burnLabel3 = burnMinutes3 + " " + getString(R.string.minute);
        } else if (burnMinutes3 == 0) {
            burnLabel3 = "1" + " > " + getString(R.string.minute);
        } else {
            burnLabel3 = "---";
        }
        if (burnMinutes4 > 0) {
            burnLabel4 = burnMinutes4 + " " + getString(R.string.minute);
        } else if (burnMinutes4 == 0) {
            burnLabel4 = "1" + " > " + getString(R.string.minute);
        } else {
            burnLabel4 = "---";
        }
        if (burnMinutes5 > 0) {
            burnLabel5 = burnMinutes5 + " " + getString(R.string.minute);
        } else if (burnMinutes5 == 0) {
            burnLabel5 = "1" + " > " + getString(R.string.minute);
        } else {
            burnLabel5 = "---";
        }
        if (burnMinutes6 > 0) {
            burnLabel6 = burnMinutes6 + " " + getString(R.string.minute);
        } else if (burnMinutes6 == 0) {
            burnLabel6 = "1" + " > " + getString(R.string.minute);
        } else {
            burnLabel6 = "---";
        }

        // Update labels
        burnVal1.setText(burnLabel1);
        burnVal2.setText(burnLabel2);
        burnVal3.setText(burnLabel3);
        burnVal4.setText(burnLabel4);
        burnVal5.setText(burnLabel5);
        burnVal6.setText(burnLabel6);
    }

    /**
     * Rebuilds every total from scratch. Each food's per-100-gram values are weighted by its
     * unit's grams and stored amount, summed over the meal, then multiplied by the serving count.
     * It then fills the header and facts and finishes by updating the burn estimates, so one call
     * refreshes everything except the macro bars.
     */
    public void recalculateNutrition() {
        // Accumulate nutrition from all food contents based on their quantities
        totalCalories = 0;
        totalProtein = 0;
        totalCarbs = 0;
        totalFat = 0;
        totalTransFat = 0;
        totalSaturatedFat = 0;
        totalPolyFat = 0;
        totalMonoFat = 0;
        totalFiber = 0;
        totalSugar = 0;
        totalSodium = 0;
        totalCholesterol = 0;
        totalPotassium = 0;
        totalIron = 0;
        totalCalcium = 0;
        // An empty list leaves every total at 0.
        for (int i = 0; i < foodContents.size(); i++) {
            FoodContent curContent = foodContents.get(i);
            // Stays 0 if no unit matches the content's unit id, so that food adds nothing. If
            // several units match, the last one wins.
            float conversionToHundredGrams = 0;
            for (int j = 0; j < curContent.getFoodItem().getUnits().size(); j++) {
                FoodUnit curUnit = curContent.getFoodItem().getUnits().get(j);
                if (curUnit.getId() == curContent.getUnitId()) {
                    // Grams of the chosen unit divided by 100, because nutrient values are per 100
                    // g; a 150 g unit gives 1.5.
                    conversionToHundredGrams = (float) (curUnit.getGram() / 100.0);
                }
            }
            // Worked example: a 150 g unit, a stored amount of 2 and 52 cal per 100 g give serv =
            // 3.0 and 156 cal. A serving count of 2 later makes that 312.
            double serv = conversionToHundredGrams * curContent.getFoodVal();
            totalCalories += curContent.getFoodItem().getCal() * serv;
            totalProtein += curContent.getFoodItem().getPro() * serv;
            totalCarbs += curContent.getFoodItem().getCar() * serv;
            totalFat += curContent.getFoodItem().getFat() * serv;
            totalTransFat += curContent.getFoodItem().getTra() * serv;
            totalSaturatedFat += curContent.getFoodItem().getSfa() * serv;
            totalPolyFat += curContent.getFoodItem().getPuf() * serv;
            totalMonoFat += curContent.getFoodItem().getMuf() * serv;
            totalFiber += curContent.getFoodItem().getFib() * serv;
            totalSugar += curContent.getFoodItem().getSug() * serv;
            totalSodium += curContent.getFoodItem().getSod() * serv;
            totalCholesterol += curContent.getFoodItem().getCho() * serv;
            totalPotassium += curContent.getFoodItem().getPot() * serv;
            totalIron += curContent.getFoodItem().getIro() * serv;
            totalCalcium += serv * curContent.getFoodItem().getCac();
        }

        // Update totals based on serving amount
        double servingAmount = parseDoubleOrZero(servingInput.getText().toString());
        // A serving count of 0, from empty or unparseable text, sets every total to zero.
        totalCalories = totalCalories * servingAmount;
        totalProtein = totalProtein * servingAmount;
        totalCarbs = totalCarbs * servingAmount;
        totalFat = totalFat * servingAmount;
        totalTransFat = totalTransFat * servingAmount;
        totalFiber = totalFiber * servingAmount;
        totalSugar = totalSugar * servingAmount;
        totalSaturatedFat = totalSaturatedFat * servingAmount;
        totalPolyFat = totalPolyFat * servingAmount;
        totalMonoFat = totalMonoFat * servingAmount;
        totalCholesterol = totalCholesterol * servingAmount;
        totalSodium = totalSodium * servingAmount;
        totalPotassium = totalPotassium * servingAmount;
        totalIron = totalIron * servingAmount;
        totalCalcium = totalCalcium * servingAmount;

        // Update parent calorie header
        foodCalories.setText("" + (int) roundTo(AppConstants.scale * totalCalories, 0));

        // Update nutrition facts value names using total values
        factCaloriesValue.setText((int) roundTo(AppConstants.scale * totalCalories, 0) + " " + AppConstants.energyUnitLabel);
        // Calories, protein, carbs and fat are printed even when negative. The detailed rows below
        // print a dash for negative totals instead.
        factProteinValue.setText(formatOneDecimal(totalProtein) + " g");
        factCarbsValue.setText(formatOneDecimal(totalCarbs) + " g");
        factFatValue.setText(formatOneDecimal(totalFat) + " g");
        // Gram nutrients have two cases: a negative total shows "- g", and anything else shows one
        // decimal with a trailing .0 dropped.
        if (totalTransFat < 0) {
            factTransFatValue.setText("- g");
        } else {
            factTransFatValue.setText(formatOneDecimal(totalTransFat) + " g");
        }
        if (totalFiber < 0) {
            factFiberValue.setText("- g");
        } else {
            factFiberValue.setText(formatOneDecimal(totalFiber) + " g");
        }
        if (totalSugar < 0) {
            factSugarValue.setText("- g");
        } else {
            factSugarValue.setText(formatOneDecimal(totalSugar) + " g");
        }
        if (totalSaturatedFat < 0) {
            factSaturatedFatValue.setText("- g");
        } else {
            factSaturatedFatValue.setText(formatOneDecimal(totalSaturatedFat) + " g");
        }
        if (totalPolyFat < 0) {
            factPolyFatValue.setText("- g");
        } else {
            factPolyFatValue.setText(formatOneDecimal(totalPolyFat) + " g");
        }
        if (totalMonoFat < 0) {
            factMonoFatValue.setText("- g");
        } else {
            factMonoFatValue.setText(formatOneDecimal(totalMonoFat) + " g");
        }
        // Milligram nutrients have three cases. A negative total shows a dash; 1000 mg or more is
        // divided by 1000 and shown in grams (1500 mg becomes 1.5 g); anything smaller stays in
        // mg. The same rule covers sodium, potassium, iron and calcium.
        if (totalCholesterol < 0) {
            factCholesterolValue.setText("- mg");
        } else if (totalCholesterol >= 1000) {
            factCholesterolValue.setText(formatOneDecimal(totalCholesterol / 1000) + " g");
        } else {
            factCholesterolValue.setText(formatOneDecimal(totalCholesterol) + " mg");
        }
        if (totalSodium < 0) {
            factSodiumValue.setText("- mg");
        } else if (totalSodium >= 1000) {
            factSodiumValue.setText(formatOneDecimal(totalSodium / 1000) + " g");
        } else {
            factSodiumValue.setText(formatOneDecimal(totalSodium) + " mg");
        }
        if (totalPotassium < 0) {
            factPotassiumValue.setText("- mg");
        } else if (totalPotassium >= 1000) {
            factPotassiumValue.setText(formatOneDecimal(totalPotassium / 1000) + " g");
        } else {
            factPotassiumValue.setText(formatOneDecimal(totalPotassium) + " mg");
        }
        if (totalIron < 0) {
            factIronValue.setText("- mg");
        } else if (totalIron >= 1000) {
            factIronValue.setText(formatOneDecimal(totalIron / 1000) + " g");
        } else {
            factIronValue.setText(formatOneDecimal(totalIron) + " mg");
        }
        if (totalCalcium < 0) {
            factCalciumValue.setText("- mg");
        } else if (totalCalcium >= 1000) {
            factCalciumValue.setText(formatOneDecimal(totalCalcium / 1000) + " g");
        } else {
            factCalciumValue.setText(formatOneDecimal(totalCalcium) + " mg");
        }

        // Update burn estimates
        updateBurnEstimates(totalCalories);
    }

    /**
     * Splits calories among the three macros using 4 per gram for protein and carbs and 9 per gram
     * for fat. It converts the split to whole percentages and animates the bars after a delay.
     * Example: 10 g protein, 20 g carbs and 5 g fat give 40, 80 and 45 (165 in all). Carbs at
     * 48.48 round to 48 and protein at 24.24 to 24, and fat gets 100 - 48 - 24 = 28 instead of its
     * own 27.27.
     */
    public void updateMacroBars() {
        // Variables for calculating macro percentages
        float proteinCalories; // Proteins
        float carbCalories; // Carbohydrates
        float fatCalories; // Fats
        float totalMacrosCalories; // Summary of above

        // Get macronutrient calorie values from totals
        proteinCalories = (float) (totalProtein * 4.0);
        carbCalories = (float) (totalCarbs * 4.0);
        fatCalories = (float) (totalFat * 9.0);
        totalMacrosCalories = carbCalories + proteinCalories + fatCalories;
        // A zero or negative sum leaves all three at 0, which avoids dividing by zero.
        if (totalMacrosCalories > 0) {
            // Get total percentage and update
            carbPercentage = (carbCalories / totalMacrosCalories) * 100;
            proteinPercentage = (proteinCalories / totalMacrosCalories) * 100;
            fatPercentage = (fatCalories / totalMacrosCalories) * 100;
            // Round values
            carbPercentage = (int) roundTo(carbPercentage, 0);
            proteinPercentage = (int) roundTo(proteinPercentage, 0);
            // Keep sum of percentages to 100 by giving rounding difference to fat percentage
            fatPercentage = 100 - carbPercentage - proteinPercentage;
        } else {
            // Update to zero
            carbPercentage = 0;
            proteinPercentage = 0;
            fatPercentage = 0;
        }

        // Update percentage labels
        carbPercent.setText(((int) carbPercentage) + "%");
        proteinPercent.setText(((int) proteinPercentage) + "%");
        fatPercent.setText(((int) fatPercentage) + "%");

        // Add a delay after view is loaded
        final Handler handler = new Handler();
        // The runnable reads the percentage fields when it runs, 500 ms later, not when it is
        // posted. Each edit posts another runnable, and each animation restarts its bar from 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Update macro progress bars
                ObjectAnimator animation = ObjectAnimator.ofInt(carbProgressBar, "progress", 0, (int) carbPercentage);
                // Each bar animates linearly over 500 ms; the three animations start together.
                animation.setDuration(500);
                animation.setInterpolator(new LinearInterpolator());
                animation.start();
                ObjectAnimator animation2 = ObjectAnimator.ofInt(proteinProgressBar, "progress", 0, (int) proteinPercentage);
                animation2.setDuration(500);
                animation2.setInterpolator(new LinearInterpolator());
                animation2.start();
                ObjectAnimator animation4 = ObjectAnimator.ofInt(fatProgressBar, "progress", 0, (int) fatPercentage);
                animation4.setDuration(500);
                animation4.setInterpolator(new LinearInterpolator());
                animation4.start();
            }
        }, 500);
    }

    /**
     * Rounds to one decimal through a US-locale format, so the separator is always a dot and
     * parseFloatOrZero can read it back, then drops a trailing .0. For example, 12.04 gives "12"
     * and 3.46 gives "3.5".
     */
    public String formatOneDecimal(double val) {
        float cal = parseFloatOrZero(String.format(Locale.US, "%.1f", val));

        // A whole-valued float prints through its int cast, so "12.0" becomes "12".
        if (cal == (int) cal) {
            return "" + (int) cal;
        } else {
            return "" + cal;
        }
    }

    /**
     * Rebuilds foodContents from the meal's content string, a JSON array of food objects whose
     * fields are all read with getString and converted leniently. A missing key throws a
     * JSONException, which is caught outside the loop, so parsing stops at that food and the foods
     * already added are kept.
     */
    public void parseFoodContents() {
        // A fresh list is always assigned, so a failed or skipped parse leaves an empty meal
        // rather than stale foods.
        foodContents = new ArrayList<>();

        // Add food contents from meal content
        if (!meal.getContent().equals("[]")) {
            // Create array to look through
            JSONArray jArray;
            // Content that is exactly "[]" skips parsing and leaves the list empty.
            JSONObject jObj = new JSONObject();
            try {
                // Parse the meal content
                String brandInfo = meal.getContent();
                jArray = new JSONArray(brandInfo);

                // Loop over the meal's foods
                for (int i = 0; i < jArray.length(); i++) {

                    // Get current food
                    jObj = jArray.getJSONObject(i);

                    // Get food content values
                    String foodVal = jObj.getString("foodVal");
                    // unitId chooses which of the food's units recalculateNutrition uses for its
                    // gram weight.
                    String unitId = jObj.getString("unitId");

                    // Get food item values
                    String newItemId = jObj.getString("foodId");
                    // Name, brand and the verify and category values are carried into the FoodItem
                    // as read; only verify and category are converted to ints.
                    String newItemName = jObj.getString("name");
                    String newBrand = jObj.getString("brand");
                    String newVerify = jObj.getString("verify");
                    String newCatId = jObj.getString("catId");

                    // Get food item nutrition values
                    String newCalories = jObj.getString("cal");; // Out of 100 Grams
                    String newProtein = jObj.getString("pro"); // Out of 100 Grams
                    String newCarbohydrates = jObj.getString("car"); // Out of 100 Grams
                    String newFiber = jObj.getString("fib"); // Out of 100 Grams
                    String newSugar = jObj.getString("sug"); // Out of 100 Grams
                    String newFat = jObj.getString("fat"); // Out of 100 Grams
                    String newTFat = jObj.getString("tra"); // Out of 100 Grams
                    String newSFat = jObj.getString("sfa"); // Out of 100 Grams
                    String newPFat = jObj.getString("puf"); // Out of 100 Grams
                    String newMFat = jObj.getString("muf"); // Out of 100 Grams
                    String newCholesterol = jObj.getString("cho"); // Out of 100 Grams
                    String newsodium = jObj.getString("sod"); // Out of 100 Grams
                    String newPotassium = jObj.getString("pot"); // Out of 100 Grams
                    String newIron = jObj.getString("iro"); // Out of 100 Grams
                    String newCalcium = jObj.getString("cac"); // Out of 100 Grams

                    // Get food item units array
                    String units = jObj.getString("units");
                    JSONArray newUnitArray;
                    JSONObject newUnitObj = new JSONObject();

                    // Initiate new unit array
                    ArrayList<FoodUnit> newFoodUnits = new ArrayList<FoodUnit>();
                    // A bad units value is caught here, so the food is still added with whatever
                    // units were read before the failure, possibly none. With no units,
                    // recalculateNutrition finds no match and counts the food as 0.
                    try {
                        newUnitArray = new JSONArray(units);
                        for (int j = 0; j < newUnitArray.length(); j++) {
                            // Get current unit
                            newUnitObj = newUnitArray.getJSONObject(j);

                            // Get unit method and value
                            String newUnitId = newUnitObj.getString("id");
                            String newUnitName = newUnitObj.getString("name");
                            String newUnitGram = newUnitObj.getString("gram");

                            // Convert unit values to integers or doubles (gram is written as a double, e.g. "100.0")
                            int unitIdValue = parseIntOrZero(newUnitId);
                            // An unparseable gram value becomes 0, which also removes the food
                            // from every total.
                            double unitVal = parseDoubleOrZero(newUnitGram);

                            // Create food unit
                            FoodUnit foodUnit = new FoodUnit(unitIdValue, newUnitName, unitVal);
                            newFoodUnits.add(foodUnit);
                        }
                    } catch (JSONException e2) {
                    }

                    // Convert FoodVal and nutrition into doubles before creating FoodItem and FoodContent
                    int verify = parseIntOrZero(newVerify);
                    // Each nutrient string is per 100 g; unparseable text becomes 0 instead of
                    // failing the whole food.
                    int catId = parseIntOrZero(newCatId);
                    double calories = parseDoubleOrZero(newCalories);
                    double protein = parseDoubleOrZero(newProtein);
                    double carbohydrates = parseDoubleOrZero(newCarbohydrates);
                    double fiber = parseDoubleOrZero(newFiber);
                    double sugar = parseDoubleOrZero(newSugar);
                    double fat = parseDoubleOrZero(newFat);
                    double tFat = parseDoubleOrZero(newTFat);
                    double sFat = parseDoubleOrZero(newSFat);
                    double pFat = parseDoubleOrZero(newPFat);
                    double mFat = parseDoubleOrZero(newMFat);
                    double cholesterol = parseDoubleOrZero(newCholesterol);
                    double sodium = parseDoubleOrZero(newsodium);
                    double potassium = parseDoubleOrZero(newPotassium);
                    double iron = parseDoubleOrZero(newIron);
                    double calcium = parseDoubleOrZero(newCalcium);

                    // Create new FoodItem and add it to content object
                    FoodItem cur = new FoodItem(newItemId, newItemName, newBrand, verify, catId, calories, protein, carbohydrates, fiber, sugar, fat, tFat, sFat, pFat, mFat, cholesterol, sodium, potassium, iron, calcium, newFoodUnits);
                    // The stored amount of the chosen unit; recalculateNutrition multiplies it by
                    // the unit's grams over 100.
                    double foodNum = parseDoubleOrZero(foodVal);
                    int id = parseIntOrZero(unitId);
                    // Each entry pairs the amount and unit id with its food, which is the shape
                    // both the adapter and the recalculation expect.
                    FoodContent foodCon = new FoodContent(foodNum, id, cur);
                    foodContents.add(foodCon);
                } // for loop end
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Rounds half up at the given number of decimals using the exact binary value of the double,
     * so 2.5 becomes 3.0 and -2.5 becomes -3.0. A negative scale throws IllegalArgumentException,
     * and new BigDecimal throws NumberFormatException for NaN or infinity.
     */
    public double roundTo(double value, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException();
        }
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(scale, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Public, so code outside this class can choose the meal slot; saveFoodLog and its status text
     * read the value.
     */
    public void setMealType(int type) {
        // Set meal type
        mealType = type;
    }

    /**
     * Writes the totals from the last recalculation, which the serving watcher keeps in step with
     * the field, together with the serving count and meal id. With an existing report it keeps the
     * old log date and updates that log; otherwise it inserts a new log and also records the meal
     * in recent meals. Both paths then show the status toast, if there is one, and finish.
     */
    public void saveFoodLog() {
        // Build food report
        double servAmount = parseDoubleOrZero(servingInput.getText().toString());
        // The serving count is re-parsed from the field, so it matches the text the totals were
        // built from.
        loggedFood = new LogFood(mealType, 2, meal.getMealId(), 1, servAmount, totalCalories, totalProtein, totalCarbs, totalFat, totalTransFat, totalSaturatedFat, totalPolyFat, totalMonoFat, totalFiber, totalSugar, totalSodium, totalCholesterol, totalPotassium, totalIron, totalCalcium, "");

        // Update the existing log or save a new one
        if (existingReport != null) {
            // Add old log date to new report
            loggedFood.setLogDate(existingReport.getLogDate());

            // Update food report
            foodLogDb.updateLogFood(loggedFood);
            // The update path sets one fixed message regardless of mealType.
            statusMessage = getString(R.string.meal_updated);
        } else {
            // Save new food to database
            foodLogDb.saveLogFood(loggedFood);

            // Save meal to recent meals
            foodLogDb.saveRecentMeal(meal);

            // Pick the save result message
            if (mealType == 1) {
                // Only mealType 1 to 4 set a message; any other value leaves it empty, so no toast
                // appears.
                statusMessage = getString(R.string.meal_added_breakfast);
            } else if (mealType == 2) {
                statusMessage = getString(R.string.meal_added_lunch);
            } else if (mealType == 3) {
                statusMessage = getString(R.string.meal_added_dinner);
            } else if (mealType == 4) {
                statusMessage = getString(R.string.meal_added_snack);
            }
        }

        // Show status message and finish
        showStatusToast();
        finish();
    }

    /**
     * Sets a WrapContentLinearLayoutManager, turns off change animations when the item animator is
     * a SimpleItemAnimator, then parses the meal and binds a new adapter. It is called from
     * onCreate after meal is set and before the first recalculation.
     */
    public void setupFoodRecycler() {
        foodContents = new ArrayList<>();
        layoutManager = new WrapContentLinearLayoutManager(this);
        foodRecycler.setLayoutManager(layoutManager);
        // With change animations off, item changes redraw in place instead of cross-fading.
        RecyclerView.ItemAnimator animator = foodRecycler.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // parseFoodContents assigns its own new list, so the list created above is replaced before
        // the adapter sees it.
        parseFoodContents();
        // The adapter is given the same list that recalculateNutrition sums.
        foodAdapter = new FoodItemAdapter2(foodContents, this, false, 500);
        foodRecycler.setAdapter(foodAdapter);
    }

    public void showStatusToast() {
        // An empty statusMessage shows nothing; a non-empty one shows a short toast.
        if (!statusMessage.equals("")) {
            // The toast message
            Context context = this;
            CharSequence text = statusMessage;
            int duration = Toast.LENGTH_SHORT;

            // Set the text and duration and show the toast
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }
    }
}
