/*
 * Drives the first page of building a recipe: it collects a name and a serving count, keeps a list
 * of food portions, sums their nutrients, and shows the totals as nutrition facts, as progress
 * against the user's daily budget and as a carb/protein/fat pie chart. The food list is restored
 * from, and written back to, a JSON string on the static CreateRecipeActivity.recipe, so that
 * object is the state shared with the hosting screen. New or edited portions arrive through static
 * AppConstants fields that onResume consumes. onAttach must supply the Activity before
 * onCreateView runs, and onCreateView restores the list before it computes totals and draws the
 * chart. validateInputs, saveRecipe and loadRecipeInfo are public and are not called from inside
 * this class.
 */
package app.recipe.page;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syrarex.lifestyle.Model.Budget;
import com.syrarex.lifestyle.Model.FoodContent;
import com.syrarex.lifestyle.Model.FoodItem;
import com.syrarex.lifestyle.Model.FoodUnit;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.AccountActivity;
import com.syrarex.lifestyle.activity.CreateRecipeActivity;
import com.syrarex.lifestyle.activity.FoodActivity;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.material.textfield.TextInputLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.FoodItemAdapter2;
import app.database.BudgetProvider;
import app.database.LifestyleDatabase;
import app.database.UserSession;
import app.session.AppConstants;
import app.session.PreferenceStore;

/**
 * Implements View.OnClickListener so that one onClick serves all eleven VIP prompt layouts that
 * toggleVipLayouts registers. Any of them opens the account screen, whichever was tapped.
 */
public class CreateRecipeFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach. It is the Context for fonts, the database helper,
     * the layout manager, intents and toasts, so onCreateView depends on onAttach having stored
     * it.
     */
    private Activity activity;

    private View rootView;

    private LifestyleDatabase dbHelper;

    private BudgetProvider budgetProvider;

    /**
     * Loaded once in onCreateView. updateDailyProgress reads its calorie, protein, carb and fat
     * targets, so a budget changed elsewhere appears here only when the view is created again.
     */
    private Budget budget;

    private Display display;

    private UserSession vipChecker = new UserSession();

    /**
     * Read once from vipChecker in onCreateView. It decides which branch toggleVipLayouts shows.
     */
    private boolean vipUser = false;

    private Typeface lightTypeface, boldTypeface, mediumTypeface;

    private ImageView collapseImage, emptyCircleImage;

    private TextView recipeInfoText, nutritionInfoText, recipeContentText, addToRecipeText, servingDetailText, percentOfDaily, calorieValue, calorieLabel, carbPercent, carbGram, carbLabel, proteinPercent, proteinGram, proteinLabel, fatPercent, fatGram, fatLabel, dailyCal, dailyProtein, dailyCarb, dailyFat, dailyCalPercent, dailyProteinPercent, dailyCarbPercent, dailyFatPercent, dailyCalTotal, dailyProteinTotal, dailyCarbTotal, dailyFatTotal;

    private LinearLayout collapseLayout, addToMealLayout, photoLayout, vipLayout1, vipLayout2, vipLayout3, vipLayout4, vipLayout5, vipLayout6, vipLayout7, vipLayout8, vipLayout9, vipLayout10, vipLayout11;

    private ExpandableLayout expandableLayout;

    private RecyclerView foodRecycler;

    private FoodItemAdapter2 foodAdapter;

    /**
     * Working list of portions. setupRecyclerView and restoreFoods each replace it, and the
     * adapter is built on the instance restoreFoods leaves behind. onResume then edits that same
     * instance in place, so reassigning this field after the adapter exists would separate the
     * list from what is displayed.
     */
    private List<FoodContent> foodItems = new ArrayList<>();

    private TextView factCalLabel, factProteinLabel, factCarbLabel, factFiberLabel, factSugarLabel, factFatLabel, factTransFatLabel, factSatFatLabel, factPolyFatLabel, factMonoFatLabel, factOtherLabel, factCholLabel, factSodiumLabel, factPotassiumLabel, factIronLabel, factCalciumLabel;

    private TextView factCalValue, factProteinValue, factCarbValue, factFiberValue, factSugarValue, factFatValue, factTransFatValue, factSatFatValue, factPolyFatValue, factMonoFatValue, factCholValue, factSodiumValue, factPotassiumValue, factIronValue, factCalciumValue;

    private TextView vipText1, vipText2, vipText3, vipText4, vipText5, vipText6, vipText7, vipText8, vipText9, vipText10, vipText11;

    private AppCompatEditText nameInput, servingInput;

    private TextInputLayout nameLayout, servingLayout;

    private RecyclerView.LayoutManager layoutManager;

    // total nutrients
    private double totalCalories = 0, totalProtein = 0, totalCarbs = 0, totalFat = 0, totalTransFat = 0, totalSatFat = 0, totalPolyFat = 0, totalMonoFat = 0, totalFiber = 0, totalSugar = 0, totalSodium = 0, totalCholesterol = 0, totalPotassium = 0, totalIron = 0, totalCalcium = 0;

    // daily budget
    private double dailyCalTarget, dailyProteinTarget, dailyCarbTarget, dailyFatTarget;
    // daily percentage
    private int calPercentValue, proteinPercentValueInt, carbPercentValueInt, fatPercentValueInt;
    /**
     * Progress bars hold whole-number daily percentages. updateDailyProgress animates each one
     * from its current progress to the new value, so repeated recalculations move the bars
     * smoothly instead of restarting them at zero.
     */
    private ProgressBar calProgress, proteinProgress, carbProgress, fatProgress;

    private PieChart macroPieChart;

    /**
     * Macro shares of energy in whole percent, kept as floats for the pie entries. The fat share
     * is derived as the remainder, so the three always sum to 100 whenever any macro is present.
     */
    private float carbPercentValue, proteinPercentValue, fatPercentValue;

    /**
     * Binds every view, sets fonts and input rules, and wires the listeners. It then runs the data
     * chain: restore the list, compute totals (which also updates daily progress), draw the chart
     * and apply the VIP visibility. It dereferences activity immediately, so it relies on onAttach
     * having run with an Activity context.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.create_recipe_page1, container, false);

        // pan the window when the soft keyboard opens
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // get display values
        display = activity.getWindowManager().getDefaultDisplay();

        // tie view objects
        recipeInfoText = rootView.findViewById(R.id.recipe_info_txt);
        nutritionInfoText = rootView.findViewById(R.id.nutr_info_txt);
        recipeContentText = rootView.findViewById(R.id.recipe_content_txt);
        addToRecipeText = rootView.findViewById(R.id.add_to_recipe);

        servingDetailText = rootView.findViewById(R.id.serving_detail);

        collapseImage = rootView.findViewById(R.id.collapse_img);
        emptyCircleImage = rootView.findViewById(R.id.empty_circle);

        nameInput = rootView.findViewById(R.id.input_name);
        servingInput = rootView.findViewById(R.id.input_serving);
        nameLayout = rootView.findViewById(R.id.input_name_layout);
        servingLayout = rootView.findViewById(R.id.input_serving_layout);

        percentOfDaily = rootView.findViewById(R.id.percent_your_daily);

        calProgress = rootView.findViewById(R.id.cal_progress);
        proteinProgress = rootView.findViewById(R.id.protein_progress);
        carbProgress = rootView.findViewById(R.id.carb_progress);
        fatProgress = rootView.findViewById(R.id.fat_progress);

        carbPercent = rootView.findViewById(R.id.carb_per);
        carbGram = rootView.findViewById(R.id.carb_gram);
        carbLabel = rootView.findViewById(R.id.carb_txt);
        proteinPercent = rootView.findViewById(R.id.protein_per);
        proteinGram = rootView.findViewById(R.id.protein_gram);
        proteinLabel = rootView.findViewById(R.id.protein_txt);
        fatPercent = rootView.findViewById(R.id.fat_per);
        fatGram = rootView.findViewById(R.id.fat_gram);
        fatLabel = rootView.findViewById(R.id.fat_txt);
        calorieValue = rootView.findViewById(R.id.calorie_val);
        calorieLabel = rootView.findViewById(R.id.calorie_txt);

        dailyCal = rootView.findViewById(R.id.daily_cal);
        dailyProtein = rootView.findViewById(R.id.daily_protein);
        dailyCarb = rootView.findViewById(R.id.daily_carb);
        dailyFat = rootView.findViewById(R.id.daily_fat);
        dailyCalPercent = rootView.findViewById(R.id.daily_cal_per);
        dailyProteinPercent = rootView.findViewById(R.id.daily_protein_per);
        dailyCarbPercent = rootView.findViewById(R.id.daily_carb_per);
        dailyFatPercent = rootView.findViewById(R.id.daily_fat_per);
        dailyCalTotal = rootView.findViewById(R.id.daily_cal_total);
        dailyProteinTotal = rootView.findViewById(R.id.daily_protein_total);
        dailyCarbTotal = rootView.findViewById(R.id.daily_carb_total);
        dailyFatTotal = rootView.findViewById(R.id.daily_fat_total);

        macroPieChart = rootView.findViewById(R.id.pie_macro);

        collapseLayout = rootView.findViewById(R.id.collapse_layout);
        addToMealLayout = rootView.findViewById(R.id.add_to_meal_layout);
        photoLayout = rootView.findViewById(R.id.photo_layout);

        foodRecycler = rootView.findViewById(R.id.food_recycler);

        factCalLabel = rootView.findViewById(R.id.fact_cal);
        factProteinLabel = rootView.findViewById(R.id.fact_prot);
        factCarbLabel = rootView.findViewById(R.id.fact_carb);
        factFiberLabel = rootView.findViewById(R.id.fact_fiber);
        factSugarLabel = rootView.findViewById(R.id.fact_sugar);
        factFatLabel = rootView.findViewById(R.id.fact_fat);
        factTransFatLabel = rootView.findViewById(R.id.fact_fat_trans);
        factSatFatLabel = rootView.findViewById(R.id.fact_fat_sat);
        factPolyFatLabel = rootView.findViewById(R.id.fact_fat_poly);
        factMonoFatLabel = rootView.findViewById(R.id.fact_fat_mono);
        factOtherLabel = rootView.findViewById(R.id.fact_other);
        factCholLabel = rootView.findViewById(R.id.fact_chol);
        factSodiumLabel = rootView.findViewById(R.id.fact_sod);
        factPotassiumLabel = rootView.findViewById(R.id.fact_pot);
        factIronLabel = rootView.findViewById(R.id.fact_iron);
        factCalciumLabel = rootView.findViewById(R.id.fact_calc);

        factCalValue = rootView.findViewById(R.id.fact_cal_val);
        factProteinValue = rootView.findViewById(R.id.fact_prot_val);
        factCarbValue = rootView.findViewById(R.id.fact_carb_val);
        factFiberValue = rootView.findViewById(R.id.fact_fiber_val);
        factSugarValue = rootView.findViewById(R.id.fact_sugar_val);
        factFatValue = rootView.findViewById(R.id.fact_fat_val);
        factTransFatValue = rootView.findViewById(R.id.fact_fat_trans_val);
        factSatFatValue = rootView.findViewById(R.id.fact_fat_sat_val);
        factPolyFatValue = rootView.findViewById(R.id.fact_fat_poly_val);
        factMonoFatValue = rootView.findViewById(R.id.fact_fat_mono_val);
        factCholValue = rootView.findViewById(R.id.fact_chol_val);
        factSodiumValue = rootView.findViewById(R.id.fact_sod_val);
        factPotassiumValue = rootView.findViewById(R.id.fact_pot_val);
        factIronValue = rootView.findViewById(R.id.fact_iron_val);
        factCalciumValue = rootView.findViewById(R.id.fact_calc_val);

        vipText1 = rootView.findViewById(R.id.vip1);
        vipText2 = rootView.findViewById(R.id.vip2);
        vipText3 = rootView.findViewById(R.id.vip3);
        vipText4 = rootView.findViewById(R.id.vip4);
        vipText5 = rootView.findViewById(R.id.vip5);
        vipText6 = rootView.findViewById(R.id.vip6);
        vipText7 = rootView.findViewById(R.id.vip7);
        vipText8 = rootView.findViewById(R.id.vip8);
        vipText9 = rootView.findViewById(R.id.vip9);
        vipText10 = rootView.findViewById(R.id.vip10);
        vipText11 = rootView.findViewById(R.id.vip11);

        vipLayout1 = rootView.findViewById(R.id.vip1_layout);
        vipLayout2 = rootView.findViewById(R.id.vip2_layout);
        vipLayout3 = rootView.findViewById(R.id.vip3_layout);
        vipLayout4 = rootView.findViewById(R.id.vip4_layout);
        vipLayout5 = rootView.findViewById(R.id.vip5_layout);
        vipLayout6 = rootView.findViewById(R.id.vip6_layout);
        vipLayout7 = rootView.findViewById(R.id.vip7_layout);
        vipLayout8 = rootView.findViewById(R.id.vip8_layout);
        vipLayout9 = rootView.findViewById(R.id.vip9_layout);
        vipLayout10 = rootView.findViewById(R.id.vip10_layout);
        vipLayout11 = rootView.findViewById(R.id.vip11_layout);

        expandableLayout = rootView.findViewById(R.id.expandable_layout);

        // create database helper and load the budget
        dbHelper = new LifestyleDatabase(activity);
        budgetProvider = new BudgetProvider();
        // Fetched once per view creation. The same object supplies the targets every time
        // updateDailyProgress runs later.
        budget = budgetProvider.getBudget(activity);

        // set font type
        lightTypeface = ResourcesCompat.getFont(activity, R.font.light);
        boldTypeface = ResourcesCompat.getFont(activity, R.font.bold);
        mediumTypeface = ResourcesCompat.getFont(activity, R.font.medium);

        recipeInfoText.setTypeface(mediumTypeface);
        nutritionInfoText.setTypeface(mediumTypeface);
        recipeContentText.setTypeface(mediumTypeface);
        addToRecipeText.setTypeface(mediumTypeface);
        calorieValue.setTypeface(boldTypeface);
        percentOfDaily.setTypeface(mediumTypeface);
        carbGram.setTypeface(mediumTypeface);
        proteinGram.setTypeface(mediumTypeface);
        fatGram.setTypeface(mediumTypeface);
        carbLabel.setTypeface(lightTypeface);
        proteinLabel.setTypeface(lightTypeface);
        fatLabel.setTypeface(lightTypeface);
        servingDetailText.setTypeface(lightTypeface);
        dailyCal.setTypeface(lightTypeface);
        dailyProtein.setTypeface(lightTypeface);
        dailyCarb.setTypeface(lightTypeface);
        dailyFat.setTypeface(lightTypeface);
        dailyCalPercent.setTypeface(lightTypeface);
        dailyProteinPercent.setTypeface(lightTypeface);
        dailyCarbPercent.setTypeface(lightTypeface);
        dailyFatPercent.setTypeface(lightTypeface);
        dailyCalTotal.setTypeface(lightTypeface);
        dailyProteinTotal.setTypeface(lightTypeface);
        dailyCarbTotal.setTypeface(lightTypeface);
        dailyFatTotal.setTypeface(lightTypeface);

        factCalLabel.setTypeface(boldTypeface);
        factProteinLabel.setTypeface(boldTypeface);
        factCarbLabel.setTypeface(boldTypeface);
        factFiberLabel.setTypeface(lightTypeface);
        factSugarLabel.setTypeface(lightTypeface);
        factFatLabel.setTypeface(boldTypeface);
        factTransFatLabel.setTypeface(lightTypeface);
        factSatFatLabel.setTypeface(lightTypeface);
        factPolyFatLabel.setTypeface(lightTypeface);
        factMonoFatLabel.setTypeface(lightTypeface);
        factOtherLabel.setTypeface(boldTypeface);
        factCholLabel.setTypeface(lightTypeface);
        factSodiumLabel.setTypeface(lightTypeface);
        factPotassiumLabel.setTypeface(lightTypeface);
        factIronLabel.setTypeface(lightTypeface);
        factCalciumLabel.setTypeface(lightTypeface);

        factCalValue.setTypeface(boldTypeface);
        factProteinValue.setTypeface(boldTypeface);
        factCarbValue.setTypeface(boldTypeface);
        factFiberValue.setTypeface(lightTypeface);
        factSugarValue.setTypeface(lightTypeface);
        factFatValue.setTypeface(boldTypeface);
        factTransFatValue.setTypeface(lightTypeface);
        factSatFatValue.setTypeface(lightTypeface);
        factPolyFatValue.setTypeface(lightTypeface);
        factMonoFatValue.setTypeface(lightTypeface);
        factCholValue.setTypeface(lightTypeface);
        factSodiumValue.setTypeface(lightTypeface);
        factPotassiumValue.setTypeface(lightTypeface);
        factIronValue.setTypeface(lightTypeface);
        factCalciumValue.setTypeface(lightTypeface);

        vipText1.setTypeface(mediumTypeface);
        vipText2.setTypeface(mediumTypeface);
        vipText3.setTypeface(mediumTypeface);
        vipText4.setTypeface(mediumTypeface);
        vipText5.setTypeface(mediumTypeface);
        vipText6.setTypeface(mediumTypeface);
        vipText7.setTypeface(mediumTypeface);
        vipText8.setTypeface(mediumTypeface);
        vipText9.setTypeface(mediumTypeface);
        vipText10.setTypeface(mediumTypeface);
        vipText11.setTypeface(mediumTypeface);

        // set up input type
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        // Keeps the recipe name on a single visible line.
        nameInput.setMaxLines(1);
        // Allows a decimal point and a minus sign. saveRecipe converts the text with
        // parseFloatSafe, so any text that does not parse as a float is stored as 0.
        servingInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
        servingInput.setMaxLines(1);

        // Stops the name from starting with a space by wiping the field whenever its text begins
        // with one.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // The listener is removed before setText because setText fires
                    // afterTextChanged again, and this would re-enter the watcher. It is put back
                    // on both the normal path and the catch path.
                    nameInput.removeTextChangedListener(this);

                    String test = nameInput.getText().toString();
                    // The whole field is cleared, not just trimmed: " ab" becomes "", while "a b"
                    // is kept. Because the check runs on every edit, the field can never hold only
                    // spaces, so validateInputs' empty check also covers blank names.
                    if (!test.equals("") && test.startsWith(" ")) {
                        nameInput.setText("");
                    }
                    nameInput.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Re-registers the watcher so a failure inside the handler does not leave the
                    // field permanently unwatched.
                    nameInput.addTextChangedListener(this);
                }
            }
        });

        servingInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    servingInput.removeTextChangedListener(this);

                    String test = servingInput.getText().toString();
                    // Same leading-space rule as the name field. A serving such as " 2" is wiped
                    // to "", which validateInputs then reports as missing.
                    if (!test.equals("") && test.startsWith(" ")) {
                        servingInput.setText("");
                    }
                    servingInput.addTextChangedListener(this);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    servingInput.addTextChangedListener(this);
                }
            }
        });

        collapseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the details section and keeps the arrow and background in step with it.
                // Collapsed means rotation 0 and a white background; expanded means rotation 180
                // and a light gray background.
                if (expandableLayout.isExpanded()) {
                    expandableLayout.collapse();
                    collapseImage.setRotation(0);
                    collapseLayout.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    expandableLayout.expand();
                    collapseImage.setRotation(180);
                    collapseLayout.setBackgroundColor(getResources().getColor(R.color.gray_light2));
                }

            }
        });

        addToMealLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops focus from both inputs before leaving for the food picker, so neither
                // field keeps the keyboard or cursor across the screen change.
                nameInput.clearFocus();
                servingInput.clearFocus();

                Intent foodIntent = new Intent(activity, FoodActivity.class);

                // The same 200 is passed to FoodItemAdapter2 in setupRecyclerView. The chosen food
                // comes back through AppConstants.selectedFood, which onResume reads.
                foodIntent.putExtra("creation", 200);

                startActivity(foodIntent);
            }
        });

        // check energy unit preference and set label accordingly
        PreferenceStore pref = PreferenceStore.peekInstance();

        // An energy unit of 2 shows the kJ label and any other value shows kcal. The numbers
        // themselves are scaled by AppConstants.scale, and the nutrition-facts line takes its unit
        // from AppConstants.energyUnitLabel, not from this preference.
        if (pref.getEnergyUnit() == 2) {
            calorieLabel.setText(getString(R.string.kj));
        } else {
            calorieLabel.setText(getString(R.string.kcal));
        }

        // Read once per view creation, so a VIP change takes effect only when the view is created
        // again.
        vipUser = vipChecker.isVip();

        // Order matters here. setupRecyclerView fills foodItems from the recipe content,
        // recalculateNutrition sums that list into the totals, and updateMacroChart reads those
        // totals. Swapping the calls would chart stale zeros.
        setupRecyclerView();
        recalculateNutrition();

        updateMacroChart();

        // Runs after the totals are written, so hidden detail values already hold correct text if
        // VIP status later shows them.
        toggleVipLayouts();

        return rootView;
    }

    /**
     * Consumes one-shot handoffs left in static AppConstants fields by other screens, then
     * recomputes everything through refreshFoodList. Each field is reset after use so the same
     * food is not applied again on the next resume.
     */
    @Override
    public void onResume() {
        // add a newly chosen food item
        if (AppConstants.selectedFood != null) {
            // Appends the picked food to the list the adapter holds, then clears the static field.
            // Without the reset, every later resume would add the same food again.
            foodItems.add(AppConstants.selectedFood);
            foodAdapter.notifyDataSetChanged();
            AppConstants.selectedFood = null;

            refreshFoodList();
        }

        // replace an edited food item
        if (AppConstants.featuredFood != null) {
            // Replaces the portion at selectedIndex in place. The index must lie within the
            // current list, otherwise set throws IndexOutOfBoundsException. It is reset to 0 along
            // with the food after use.
            foodItems.set(AppConstants.selectedIndex, AppConstants.featuredFood);
            foodAdapter.notifyItemChanged(AppConstants.selectedIndex);
            AppConstants.featuredFood = null;
            AppConstants.selectedIndex = 0;

            refreshFoodList(); // recalculate
        }

        super.onResume();
    }

    /**
     * Keeps the context only when it is an Activity. Any other context leaves activity null, and
     * onCreateView would then fail on its first use.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity)
            this.activity = (Activity) context;
    }

    /**
     * Every view that registers this fragment as its listener gets the same action: the account
     * screen opens, whichever prompt was tapped.
     */
    @Override
    public void onClick(View v) {
        Intent i = new Intent(activity, AccountActivity.class);
        startActivity(i);
    }

    /**
     * Drops the Activity reference so the fragment does not hold the Activity after detaching.
     * Anything that runs afterwards and uses activity will see null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Recomputes totals and daily progress, shows the empty-list image only when no portions
     * remain, then redraws the pie. Both onResume branches use it after changing the list.
     */
    public void refreshFoodList() {
        recalculateNutrition();

        if (foodItems.isEmpty()) {
            emptyCircleImage.setVisibility(View.VISIBLE);
        } else {
            emptyCircleImage.setVisibility(View.GONE);
        }

        updateMacroChart();
    }

    /**
     * Turns totals into whole percentages of the budget as round(total / target × 100) with
     * HALF_UP. For example, 450 kcal against a 2000 kcal target gives 22.5, which rounds to 23 and
     * shows as "23%". Totals of 0 give "0%".
     */
    public void updateDailyProgress() {
        dailyCalTarget = budget.getCalorie();
        dailyProteinTarget = budget.getProtein();
        dailyCarbTarget = budget.getCarb();
        dailyFatTarget = budget.getFat();

        // calculate percentage
        calPercentValue = (int) roundTo(((totalCalories / dailyCalTarget) * 100.0), 0);
        proteinPercentValueInt = (int) roundTo(((totalProtein / dailyProteinTarget) * 100.0), 0);
        carbPercentValueInt = (int) roundTo(((totalCarbs / dailyCarbTarget) * 100.0), 0);
        fatPercentValueInt = (int) roundTo(((totalFat / dailyFatTarget) * 100.0), 0);

        // set text
        dailyCalPercent.setText(calPercentValue + "%");
        dailyProteinPercent.setText(proteinPercentValueInt + "%");
        dailyCarbPercent.setText(carbPercentValueInt + "%");
        dailyFatPercent.setText(fatPercentValueInt + "%");

        // Only the calorie target is multiplied by AppConstants.scale, matching the calorie figure
        // in recalculateNutrition. The percentage above uses unscaled values on both sides, so the
        // scale does not change the ratio. Gram targets are shown unscaled.
        dailyCalTotal.setText((int) roundTo(dailyCalTarget * AppConstants.scale, 0) + "");
        dailyProteinTotal.setText((int) roundTo(dailyProteinTarget, 0) + "g");
        dailyCarbTotal.setText((int) roundTo(dailyCarbTarget, 0) + "g");
        dailyFatTotal.setText((int) roundTo(dailyFatTarget, 0) + "g");

        // animate
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each bar animates from its current progress to its new value over 500 ms at
                // constant speed. ProgressBar clamps values above its maximum, so a day's share
                // over 100% fills the bar fully.
                ObjectAnimator caloriePrimaryAnimation = ObjectAnimator.ofInt(calProgress, "progress", calProgress.getProgress(), calPercentValue);
                caloriePrimaryAnimation.setDuration(500);
                caloriePrimaryAnimation.setInterpolator(new LinearInterpolator());
                caloriePrimaryAnimation.start();

                ObjectAnimator carbPrimaryAnimation = ObjectAnimator.ofInt(carbProgress, "progress", carbProgress.getProgress(), carbPercentValueInt);
                carbPrimaryAnimation.setDuration(500);
                carbPrimaryAnimation.setInterpolator(new LinearInterpolator());
                carbPrimaryAnimation.start();

                ObjectAnimator proteinPrimaryAnimation = ObjectAnimator.ofInt(proteinProgress, "progress", proteinProgress.getProgress(), proteinPercentValueInt);
                proteinPrimaryAnimation.setDuration(500);
                proteinPrimaryAnimation.setInterpolator(new LinearInterpolator());
                proteinPrimaryAnimation.start();

                ObjectAnimator fatPrimaryAnimation = ObjectAnimator.ofInt(fatProgress, "progress", fatProgress.getProgress(), fatPercentValueInt);
                fatPrimaryAnimation.setDuration(500);
                fatPrimaryAnimation.setInterpolator(new LinearInterpolator());
                fatPrimaryAnimation.start();
            }
        }, 500);
    }

    /**
     * For VIP users it shows the eleven detailed nutrient values and hides the eleven prompt
     * layouts; otherwise it does the reverse. Only the value views change, and the labels stay
     * visible in both cases.
     */
    public void toggleVipLayouts() {
        // show nutrient values or vip prompts based on vip status
        if (vipUser) {
            factFiberValue.setVisibility(View.VISIBLE);
            factSugarValue.setVisibility(View.VISIBLE);

            factTransFatValue.setVisibility(View.VISIBLE);
            factSatFatValue.setVisibility(View.VISIBLE);
            factPolyFatValue.setVisibility(View.VISIBLE);
            factMonoFatValue.setVisibility(View.VISIBLE);

            factCholValue.setVisibility(View.VISIBLE);
            factSodiumValue.setVisibility(View.VISIBLE);
            factPotassiumValue.setVisibility(View.VISIBLE);
            factIronValue.setVisibility(View.VISIBLE);
            factCalciumValue.setVisibility(View.VISIBLE);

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

            factTransFatValue.setVisibility(View.GONE);
            factSatFatValue.setVisibility(View.GONE);
            factPolyFatValue.setVisibility(View.GONE);
            factMonoFatValue.setVisibility(View.GONE);

            factCholValue.setVisibility(View.GONE);
            factSodiumValue.setVisibility(View.GONE);
            factPotassiumValue.setVisibility(View.GONE);
            factIronValue.setVisibility(View.GONE);
            factCalciumValue.setVisibility(View.GONE);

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

        // click listeners are set regardless of vip status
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
     * Checks, in this order, the name, the serving and the food list, and stops at the first
     * failure. It pulses the offending layout for 500 ms, shows a toast and returns false. Only
     * emptiness is checked, so any non-empty serving text passes.
     */
    public boolean validateInputs() {
        // validate recipe name
        if (nameInput.getText().toString().equals("")) {
            YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(nameLayout);
            showToast(getString(R.string.recipe_name_error));
            return false;
        }

        // validate serving size
        if (servingInput.getText().toString().equals("")) {
            YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(servingLayout);
            showToast(getString(R.string.recipe_serving_error));
            return false;
        }

        // validate food items
        if (foodItems.isEmpty()) {
            YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(addToMealLayout);
            showToast(getString(R.string.recipe_item_error));
            return false;
        }

        return true;
    }

    /**
     * Writes the page's state into the shared static recipe. serializeFoods runs first so the
     * stored content matches the current list. The serving goes through parseFloatSafe, so
     * unparsable text becomes 0. The calorie value is the unscaled totalCalories from the most
     * recent recalculateNutrition.
     */
    public void saveRecipe() {
        // serialize food items into the recipe content
        serializeFoods();

        CreateRecipeActivity.recipe.setName(nameInput.getText().toString());
        CreateRecipeActivity.recipe.setServing(parseFloatSafe(servingInput.getText().toString()));
        CreateRecipeActivity.recipe.setCalorie(totalCalories);
    }

    /**
     * Builds the list and its adapter. Change animations are turned off so that notifyItemChanged
     * from onResume redraws the row in place instead of cross-fading it.
     */
    public void setupRecyclerView() {
        foodItems = new ArrayList<>();

        // set layout manager
        layoutManager = new WrapContentLinearLayoutManager(activity);
        foodRecycler.setLayoutManager(layoutManager);

        RecyclerView.ItemAnimator itemAnimator = foodRecycler.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // Must run before the adapter is created, because restoreFoods replaces foodItems with a
        // new list and the adapter needs to hold that final instance.
        restoreFoods();

        foodAdapter = new FoodItemAdapter2(foodItems, activity, false, 200);
        foodRecycler.setAdapter(foodAdapter);
    }

    /**
     * Rebuilds the portion list from the recipe's JSON content. The key names must match those
     * serializeFoods writes. Each value is read with getString and converted with the safe
     * parsers, so a malformed number becomes 0. A missing key throws JSONException, which ends the
     * loop and keeps the items parsed before it.
     */
    public void restoreFoods() {
        foodItems = new ArrayList<>();

        // load food items from the recipe content
        if (!CreateRecipeActivity.recipe.getContent().equals("[]")) {
            JSONObject jObject = new JSONObject();
            try {
                JSONArray foods = new JSONArray(CreateRecipeActivity.recipe.getContent());

                for (int i = 0; i < foods.length(); i++) {
                    JSONObject foodObj = foods.getJSONObject(i);

                    String foodVal = foodObj.getString("foodVal");
                    String unitId = foodObj.getString("unitId");

                    String foodId = foodObj.getString("foodId");
                    String name = foodObj.getString("name");
                    String brand = foodObj.getString("brand");
                    String verify = foodObj.getString("verify");
                    String catId = foodObj.getString("catId");

                    String cal = foodObj.getString("cal");
                    String pro = foodObj.getString("pro");
                    String car = foodObj.getString("car");
                    String fib = foodObj.getString("fib");
                    String sug = foodObj.getString("sug");
                    String fat = foodObj.getString("fat");
                    String tra = foodObj.getString("tra");
                    String sfa = foodObj.getString("sfa");
                    String puf = foodObj.getString("puf");
                    String muf = foodObj.getString("muf");
                    String cho = foodObj.getString("cho");
                    String sod = foodObj.getString("sod");
                    String pot = foodObj.getString("pot");
                    String iro = foodObj.getString("iro");
                    String cac = foodObj.getString("cac");
                    // Units arrive as a JSON string nested inside the food object, because
                    // serializeFoods stores them with toString. They are therefore parsed again as
                    // a separate array.
                    String units = foodObj.getString("units");

                    JSONObject obj = new JSONObject();
                    List<FoodUnit> u = new ArrayList<>();

                    // A broken unit entry ends the unit loop but still adds the food. If the unit
                    // it uses was lost, recalculateNutrition finds no matching id and the food
                    // contributes nothing to the totals.
                    try {
                        JSONArray array = new JSONArray(units);

                        for (int j = 0; j < array.length(); j++) {
                            JSONObject tempObj = array.getJSONObject(j);

                            String unitsId = tempObj.getString("id");

                            String unitsName = tempObj.getString("name");

                            String unitsGram = tempObj.getString("gram");

                            FoodUnit fu = new FoodUnit(parseIntSafe(unitsId), unitsName, parseDoubleSafe(unitsGram));
                            u.add(fu);
                        }
                    } catch (JSONException ex) {
                        // keep the units parsed so far
                    }

                    // The amount and unit id describe the portion, and the FoodItem carries
                    // per-100 g nutrient values plus its unit list, which recalculateNutrition
                    // uses to convert the amount into grams.
                    foodItems.add(new FoodContent(parseDoubleSafe(foodVal), parseIntSafe(unitId), new FoodItem(foodId, name, brand, parseIntSafe(verify), parseIntSafe(catId),
                            parseDoubleSafe(cal), parseDoubleSafe(pro),
                            parseDoubleSafe(car), parseDoubleSafe(fib), parseDoubleSafe(sug),
                            parseDoubleSafe(fat), parseDoubleSafe(tra), parseDoubleSafe(sfa),
                            parseDoubleSafe(puf), parseDoubleSafe(muf), parseDoubleSafe(cho),
                            parseDoubleSafe(sod), parseDoubleSafe(pot), parseDoubleSafe(iro),
                            parseDoubleSafe(cac), u)));
                }
            } catch (JSONException ex) {
                // stop at the first malformed food item
            }
        }

        // Shows the empty-list image only when nothing was restored, covering "[]", an empty array
        // and content that failed on the first item.
        if (foodItems.isEmpty()) {
            emptyCircleImage.setVisibility(View.VISIBLE);
        } else {
            emptyCircleImage.setVisibility(View.GONE);
        }

    }

    /**
     * Inverse of restoreFoods: every portion becomes one JSON object with the same keys. An empty
     * list produces "[]", which restoreFoods skips. Numbers are stored as JSON numbers, and
     * restoreFoods reads them back as strings, for example 1.5 is read as "1.5", before parsing.
     */
    public void serializeFoods() {
        JSONArray foodArray = new JSONArray();

        // serialize food items as json
        if (!foodItems.isEmpty()) {
            for (int i = 0; i < foodItems.size(); i++) {
                FoodContent f = foodItems.get(i);

                JSONObject foodObj = new JSONObject();
                try {
                    foodObj.put("foodVal", f.getFoodVal());
                    foodObj.put("unitId", f.getUnitId());

                    foodObj.put("foodId", f.getFoodItem().getFoodId());
                    foodObj.put("name", f.getFoodItem().getName());
                    foodObj.put("brand", f.getFoodItem().getBrand());
                    foodObj.put("verify", f.getFoodItem().getVerify());
                    foodObj.put("catId", f.getFoodItem().getCatId());

                    foodObj.put("cal", f.getFoodItem().getCal());
                    foodObj.put("pro", f.getFoodItem().getPro());
                    foodObj.put("car", f.getFoodItem().getCar());

                    foodObj.put("fib", f.getFoodItem().getFib());
                    foodObj.put("sug", f.getFoodItem().getSug());
                    foodObj.put("fat", f.getFoodItem().getFat());
                    foodObj.put("tra", f.getFoodItem().getTra());
                    foodObj.put("sfa", f.getFoodItem().getSfa());
                    foodObj.put("puf", f.getFoodItem().getPuf());
                    foodObj.put("muf", f.getFoodItem().getMuf());

                    foodObj.put("cho", f.getFoodItem().getCho());
                    foodObj.put("sod", f.getFoodItem().getSod());
                    foodObj.put("pot", f.getFoodItem().getPot());
                    foodObj.put("iro", f.getFoodItem().getIro());
                    foodObj.put("cac", f.getFoodItem().getCac());

                    JSONArray units1 = new JSONArray();

                    // Each unit keeps its id, name and gram weight so the unit lookup in
                    // recalculateNutrition still works after a save and restore.
                    if (!f.getFoodItem().getUnits().isEmpty()) {
                        for (int j = 0; j < f.getFoodItem().getUnits().size(); j++) {
                            FoodUnit u = f.getFoodItem().getUnits().get(j);

                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("id", u.getId());

                                obj.put("name", u.getName());
                                obj.put("gram", u.getGram());
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }

                            units1.put(obj);
                        }
                    }

                    // Stored as a string rather than a nested array. restoreFoods depends on this
                    // exact form when it calls new JSONArray on the value.
                    foodObj.put("units", units1.toString());

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                // Sits outside the try, so if a put fails the object is still appended with only
                // the keys written before the failure.
                foodArray.put(foodObj);
            }
        }

        // Replaces the recipe content with the whole current list; nothing from earlier content is
        // merged in.
        CreateRecipeActivity.recipe.setContent(foodArray.toString());
    }

    /**
     * Copies the stored name and serving back into the inputs. The serving is a float turned into
     * text, so 2 appears as "2.0". Each setText passes through the leading-space watchers.
     */
    public void loadRecipeInfo() {
        nameInput.setText(CreateRecipeActivity.recipe.getName());
        servingInput.setText(CreateRecipeActivity.recipe.getServing() + "");
    }

    /**
     * Resets every total to zero and rebuilds it from the list, so repeated calls never
     * double-count. Nutrient values are per 100 g. For each portion, the factor is the gram weight
     * of the matching unit divided by 100, times the amount. For example, a 30 g unit × 2 gives
     * 0.6, so 250 kcal per 100 g adds 150 kcal.
     */
    public void recalculateNutrition() {
        // calculate total for every nutrients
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

        for (int i = 0; i < foodItems.size(); i++) {
            FoodContent food = foodItems.get(i);
            double gram = 0;

            // convert food amount to g based on the selected unit
            for (int j = 0; j < food.getFoodItem().getUnits().size(); j++) {
                FoodUnit u = food.getFoodItem().getUnits().get(j);
                // When several units share the portion's unit id, the last one wins. When none
                // matches, gram stays 0 and the portion adds nothing to any total.
                if (u.getId() == food.getUnitId()) {
                    gram = u.getGram();
                }
            }

            // The factor passes through float, so totals carry float precision in this step, not
            // double.
            float grams = (float) (gram / 100);
            double totalGram = grams * food.getFoodVal();

            totalCalories += food.getFoodItem().getCal() * totalGram;
            totalProtein += food.getFoodItem().getPro() * totalGram;
            totalCarbs += food.getFoodItem().getCar() * totalGram;
            totalFat += food.getFoodItem().getFat() * totalGram;
            totalTransFat += food.getFoodItem().getTra() * totalGram;
            totalSatFat += food.getFoodItem().getSfa() * totalGram;
            totalPolyFat += food.getFoodItem().getPuf() * totalGram;
            totalMonoFat += food.getFoodItem().getMuf() * totalGram;
            totalFiber += food.getFoodItem().getFib() * totalGram;
            totalSugar += food.getFoodItem().getSug() * totalGram;
            totalSodium += food.getFoodItem().getSod() * totalGram;
            totalCholesterol += food.getFoodItem().getCho() * totalGram;
            totalPotassium += food.getFoodItem().getPot() * totalGram;
            totalIron += food.getFoodItem().getIro() * totalGram;
            totalCalcium += food.getFoodItem().getCac() * totalGram;
        }

        // The calorie headline is the total multiplied by AppConstants.scale and rounded HALF_UP
        // to a whole number.
        calorieValue.setText((int) roundTo((totalCalories * AppConstants.scale), 0) + "");

        // set up nutrition facts text
        factCalValue.setText((int) roundTo((totalCalories * AppConstants.scale), 0) + " " + AppConstants.energyUnitLabel);
        factProteinValue.setText(formatNutrient(totalProtein) + " g");
        factCarbValue.setText(formatNutrient(totalCarbs) + " g");
        factFatValue.setText(formatNutrient(totalFat) + " g");

        factTransFatValue.setText(formatNutrient(totalTransFat) + " g");
        factFiberValue.setText(formatNutrient(totalFiber) + " g");
        factSugarValue.setText(formatNutrient(totalSugar) + " g");
        factSatFatValue.setText(formatNutrient(totalSatFat) + " g");
        factPolyFatValue.setText(formatNutrient(totalPolyFat) + " g");
        factMonoFatValue.setText(formatNutrient(totalMonoFat) + " g");

        // Values of 1000 mg or more are shown in grams: 1500 mg becomes "1.5 g". A value such as
        // 999.96 stays in milligrams and, after one-decimal rounding, shows as "1000 mg". The same
        // rule applies to sodium, potassium, iron and calcium below.
        if (totalCholesterol >= 1000) {
            factCholValue.setText(formatNutrient(totalCholesterol / 1000) + " g");
        } else {
            factCholValue.setText(formatNutrient(totalCholesterol) + " mg");
        }

        if (totalSodium >= 1000) {
            factSodiumValue.setText(formatNutrient(totalSodium / 1000) + " g");
        } else {
            factSodiumValue.setText(formatNutrient(totalSodium) + " mg");
        }

        if (totalPotassium >= 1000) {
            factPotassiumValue.setText(formatNutrient(totalPotassium / 1000) + " g");
        } else {
            factPotassiumValue.setText(formatNutrient(totalPotassium) + " mg");
        }

        if (totalIron >= 1000) {
            factIronValue.setText(formatNutrient(totalIron / 1000) + " g");
        } else {
            factIronValue.setText(formatNutrient(totalIron) + " mg");
        }

        if (totalCalcium >= 1000) {
            factCalciumValue.setText(formatNutrient(totalCalcium / 1000) + " g");
        } else {
            factCalciumValue.setText(formatNutrient(totalCalcium) + " mg");
        }

        // grams of each macro
        proteinGram.setText(formatNutrient(totalProtein) + " g");
        carbGram.setText(formatNutrient(totalCarbs) + " g");
        fatGram.setText(formatNutrient(totalFat) + " g");

        // Every recalculation ends by refreshing the daily percentages, so the progress bars
        // always follow the totals written here.
        updateDailyProgress();
    }

    /**
     * Splits energy among the macros using 4 kcal/g for carbs and protein and 9 kcal/g for fat.
     * For example, 50 g carbs, 25 g protein and 20 g fat give 200, 100 and 180 kcal, 480 in total.
     * Carbs round to 42 and protein to 21, and fat becomes the remainder 37, so the three add to
     * 100. These shares come from grams, not from totalCalories.
     */
    public void updateMacroChart() {
        // calculate macro percentages
        float carbCalories = (float) (totalCarbs * 4);
        float proteinCalories = (float) (totalProtein * 4);
        float fatCalories = (float) (totalFat * 9);
        float totalCals = carbCalories + proteinCalories + fatCalories;

        if (totalCals > 0) {
            carbPercentValue = (carbCalories / totalCals) * 100;
            proteinPercentValue = (proteinCalories / totalCals) * 100;
            fatPercentValue = (fatCalories / totalCals) * 100;

            // round to whole percentages
            carbPercentValue = (int) roundTo(carbPercentValue, 0);
            proteinPercentValue = (int) roundTo(proteinPercentValue, 0);

            fatPercentValue = 100 - carbPercentValue - proteinPercentValue;
        } else {
            carbPercentValue = 0;
            proteinPercentValue = 0;
            fatPercentValue = 0;
        }

        // set text
        carbPercent.setText((int) carbPercentValue + "%");
        proteinPercent.setText((int) proteinPercentValue + "%");
        fatPercent.setText((int) fatPercentValue + "%");

        // create pie chart
        float[] macroPercentage = {carbPercentValue, proteinPercentValue, fatPercentValue};
        String[] macroLabels = {getString(R.string.carb), getString(R.string.protein), getString(R.string.fat)};

        // populate available properties of pie chart
        macroPieChart.setRotationEnabled(true);
        // The chart turns entries into percentages itself; because the three values already sum to
        // 100, they are unchanged.
        macroPieChart.setUsePercentValues(true);

        macroPieChart.setTransparentCircleColor(getResources().getColor(R.color.white));
        macroPieChart.setTransparentCircleAlpha(110);
        // A hole of 85% of the radius leaves a thin ring instead of a full pie.
        macroPieChart.setHoleRadius(85f);
        macroPieChart.setHoleColor(getResources().getColor(R.color.white));
        macroPieChart.setTransparentCircleRadius(25f);

        macroPieChart.highlightValues(null);
        macroPieChart.setDrawMarkers(true);

        macroPieChart.setDrawEntryLabels(true);

        macroPieChart.setDrawCenterText(false);
        macroPieChart.setCenterTextSize(12f);

        // add data to the chart
        ArrayList<PieEntry> newMacro = new ArrayList<>();
        ArrayList<String> xLabel = new ArrayList<>();

        // Entries go in the order carb, protein, fat, matching the red, orange, blue order set
        // below. The loop index is attached to each entry as its data object.
        for (int i = 0; i < macroPercentage.length; i++) {
            newMacro.add(new PieEntry(macroPercentage[i], i));
        }

        for (int i = 1; i < macroLabels.length; i++) {
            xLabel.add(macroLabels[i]);
        }

        PieDataSet pieDataSet = new PieDataSet(newMacro, "");
        pieDataSet.setSliceSpace(2);
        pieDataSet.setSelectionShift(5);
        pieDataSet.setValueTextSize(12);
        pieDataSet.setDrawValues(false);

        pieDataSet.setValueTypeface(lightTypeface);
        pieDataSet.setValueTextColor(getResources().getColor(R.color.white));

        // This overload takes color resource ids and resolves them through the given Context,
        // which is why activity is passed.
        pieDataSet.setColors(new int[]{R.color.red, R.color.orange, R.color.blue}, activity);

        PieData data = new PieData(pieDataSet);
        macroPieChart.setData(data);

        macroPieChart.getLegend().setEnabled(false);
        macroPieChart.getDescription().setEnabled(false);
        // Replays a 1400 ms sweep-in animation on every update.
        macroPieChart.animateY(1400, Easing.EaseInOutQuad);

        // undo all highlights
        macroPieChart.highlightValues(null);
        // Forces a redraw so the new data and the cleared highlight appear at once.
        macroPieChart.invalidate();
    }

    /**
     * Returns 0 for text Integer.parseInt rejects, including null, "" and decimals such as "3.0".
     * It is used for ids, verify and category flags.
     */
    public int parseIntSafe(String value) {
        try {
            int val = Integer.parseInt(value);
            return val;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns 0 for text Double.parseDouble rejects, such as "" or "1,5", so a bad nutrient value
     * counts as zero instead of stopping the restore.
     */
    public double parseDoubleSafe(String value) {
        try {
            double val = Double.parseDouble(value);
            return val;
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    /**
     * Returns 0 for unparsable text. Besides reading the serving input, formatNutrient uses it to
     * read back its own formatted string.
     */
    public float parseFloatSafe(String value) {
        try {
            float val = Float.parseFloat(value);
            return val;
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * Rounds to one decimal, then drops a trailing ".0": 12.04 becomes "12", and 3.46 becomes
     * "3.5". Locale.US forces a dot separator so that parseFloatSafe can read the string on any
     * device locale.
     */
    public String formatNutrient(double value) {
        float val = parseFloatSafe(String.format(Locale.US, "%.1f", value));

        if (val == (int) val) {
            return ((int) val) + "";
        } else {
            return val + "";
        }
    }

    /**
     * Rounds HALF_UP to the given number of decimals; a negative scale is rejected. new
     * BigDecimal(double) uses the exact binary value, so 2.675 at scale 2 gives 2.67, because the
     * stored value lies just below 2.675.
     */
    public double roundTo(double value, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException();
        }

        BigDecimal bigDecimal = new BigDecimal(value);
        bigDecimal = bigDecimal.setScale(scale, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * Short toast on the host Activity, used for the validation messages.
     */
    public void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
