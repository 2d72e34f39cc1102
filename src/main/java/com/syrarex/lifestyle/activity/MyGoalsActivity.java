/*
 * Shows and edits the user's goal settings: the goal category, the daily calorie budget, the macro
 * split, the water goal and the step goal. onCreate loads the goal, macros, water goal, step goal
 * and a computed budget from the database. setupSettingList then turns them into five rows at
 * fixed positions 0 to 4 of settingList. The calorie and step dialogs save to the database and
 * patch their row in place. When the screen resumes after the first time, refreshSettings reloads
 * the database-backed rows. Calories are stored in a base unit and shown multiplied by
 * AppConstants.scale with the label AppConstants.energyUnitLabel.
 */
package com.syrarex.lifestyle.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GoalSettingAdapter;
import app.session.AppConstants;
import app.database.BudgetProvider;
import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.Model.Budget;
import com.syrarex.lifestyle.Model.Goal;
import com.syrarex.lifestyle.Model.GoalWater;
import com.syrarex.lifestyle.Model.Macros;
import com.syrarex.lifestyle.Model.SettingItem;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class MyGoalsActivity extends AppCompatActivity {

    private AppBarLayout appBarLayout;
    private TextView mealText;
    private RecyclerView settingRecycler;
    private RecyclerView.LayoutManager mLayoutManager;
    private GoalSettingAdapter adapter;
    private List<SettingItem> settingList = new ArrayList<>();
    private LifestyleDatabase db;
    /**
     * budget is the working budget that the rows, updateBudget and the save and reset buttons read
     * and replace.
     */
    private Budget budget, currentBudget;
    private Goal goal = null;
    private Macros macros = null;
    private GoalWater goalWater = null;
    /**
     * goalCalorie normally holds the shown, scaled calorie figure. During a calorie save it
     * briefly holds the unscaled value that updateBudget needs.
     */
    private int goalCalorie = 0, goalStep = 0;
    private ImageView backBtn, barcodeImg;
    private Button saveBtn, resetBtn, cancelBtn;
    private TextView currentCalorieTxt, currentStepTxt;
    private AppCompatEditText calorieTxt, stepTxt;
    private TextInputLayout inputCalorieL;
    private TextView alertTitle, alertDesc;
    private BudgetProvider budgetCalculator = new BudgetProvider();
    private Typeface lightFont, boldFont, mediumFont;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    /**
     * firstResume lets onResume skip a refresh right after onCreate, because onCreate has just
     * built the list from fresh data.
     */
    private boolean firstResume = true;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(base)));
    }

    // Macros are percentages of the calorie goal: carbs and protein give 4 kcal per gram, fat 9.
    public void updateBudget() {
        // Each macro is a percentage of goalCalorie, turned into kcal and then divided by kcal per
        // gram. For example, 50 % carbs of 2000 gives 0.5 × 2000 / 4 = 250 g, and 30 % fat gives
        // 0.3 × 2000 / 9 ≈ 66.7 g. The result uses goalCalorie as it stands, so callers must set
        // it to the unscaled calorie value first.
        float carbGram, proteinGram, fatGram;
        carbGram = macros.getCarb() / 100.0F * goalCalorie / 4.0F;
        proteinGram = macros.getProtein() / 100.0F * goalCalorie / 4.0F;
        fatGram = macros.getFat() / 100.0F * goalCalorie / 9.0F;
        budget = new Budget(goalCalorie, carbGram, proteinGram, fatGram);
    }

    public String getWaterGoalText() {
        String waterGoalText;
        // The container count is the goal divided by one container's volume, for example 2000 /
        // 250 = 8. It is cut to an int for display, and the singular word is used only when the
        // count is exactly 1.0.
        float value = goalWater.getGoal() / goalWater.getVolume();
        waterGoalText = (int) value + " ";
        // Container code 1 selects the glass strings and any other code selects the bottle
        // strings.
        if (goalWater.getContainer() == 1) {
            if (value == 1.0F) {
                waterGoalText += getString(R.string.glass);
            } else {
                waterGoalText += getString(R.string.glasses);
            }
        } else {
            if (value == 1.0F) {
                waterGoalText += getString(R.string.bottle);
            } else {
                waterGoalText += getString(R.string.bottles);
            }
        }
        return waterGoalText;
    }

    public void buildSettingItems() {
        // A fresh list is built each time. The update methods later rely on the order of the adds:
        // 0 category, 1 calories, 2 macros, 3 water, 4 steps.
        settingList = new ArrayList<>();
        String category, calorieText, macrosText, stepText;
        // The stored budget is in the base unit, so it is scaled for display and rounded half up
        // to a whole number. goalCalorie then holds the shown value that the calorie dialog
        // pre-fills.
        goalCalorie = (int) roundHalfUp((double) budget.getCalorie() * AppConstants.scale, 0);
        if (goal == null) {
            category = getString(R.string.my_goal0);
        } else {
            category = getString(R.string.my_goal1);
        }
        calorieText = goalCalorie + " " + AppConstants.energyUnitLabel;
        // The macros text lists carbs, protein and fat in that order as plain percentages.
        macrosText = macros.getCarb() + " - " + macros.getProtein() + " - " + macros.getFat();
        stepText = goalStep + " steps";
        SettingItem goalItem = new SettingItem(1, category, "", R.drawable.setting_goal, false);
        settingList.add(goalItem);
        SettingItem calorieItem = new SettingItem(2, getString(R.string.my_goal2), calorieText, R.drawable.setting_calorie, false);
        settingList.add(calorieItem);
        SettingItem macrosItem = new SettingItem(3, getString(R.string.my_goal3), macrosText, R.drawable.setting_nutrition, false);
        settingList.add(macrosItem);
        SettingItem waterItem = new SettingItem(4, getString(R.string.my_goal4), getWaterGoalText(), R.drawable.setting_water, false);
        settingList.add(waterItem);
        SettingItem stepItem = new SettingItem(5, getString(R.string.my_goal5), stepText, R.drawable.setting_step, false);
        settingList.add(stepItem);

    }

    public void setupSettingList() {
        // The list must be built before the adapter is created, because the adapter is handed this
        // list instance and later updates change its items in place.
        buildSettingItems();
        mLayoutManager = new WrapContentLinearLayoutManager(MyGoalsActivity.this);
        settingRecycler.setLayoutManager(mLayoutManager);
        adapter = new GoalSettingAdapter(settingList, MyGoalsActivity.this, settingRecycler);
        settingRecycler.setAdapter(adapter);
    }


    public void showCalorieDialog() {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.alert_change_calorie_layout, null);
        builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(true);
        // The background is made transparent only after show(), once the dialog has a window, so
        // the inflated layout's own background is what appears.
        dialog = builder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        saveBtn = view.findViewById(R.id.save_btn);
        resetBtn = view.findViewById(R.id.reset_btn);
        cancelBtn = view.findViewById(R.id.cancel_btn);
        alertTitle = view.findViewById(R.id.alert_title);
        alertDesc = view.findViewById(R.id.alert_desc);
        barcodeImg = view.findViewById(R.id.barcode_img);
        currentCalorieTxt = view.findViewById(R.id.current_calorie_txt);
        inputCalorieL = view.findViewById(R.id.input_calorie_layout);
        calorieTxt = view.findViewById(R.id.calorie_txt);
        alertTitle.setTypeface(boldFont);
        alertDesc.setTypeface(mediumFont);
        currentCalorieTxt.setTypeface(boldFont);
        inputCalorieL.setSuffixText(AppConstants.energyUnitLabel);
        String calorieDesc = "";
        // The recommended line appears only when a goal record exists. It shows that goal's day
        // calorie figure scaled into the display unit and cut to an int.
        if (goal != null) {
            calorieDesc = getString(R.string.recom_calorie) + " " + goalCalorie + " " + AppConstants.energyUnitLabel;
            if (goal != null) {
                calorieDesc = getString(R.string.recom_calorie) + " " + (int) (goal.getDayCalorie() * AppConstants.scale) + " " + AppConstants.energyUnitLabel;
            }
            currentCalorieTxt.setText(calorieDesc);
            currentCalorieTxt.setVisibility(View.VISIBLE);
        } else {
            currentCalorieTxt.setVisibility(View.GONE);
        }
        calorieTxt.setText(goalCalorie + "");
        // Input type 2 is InputType.TYPE_CLASS_NUMBER, which gives a digits-only keyboard.
        calorieTxt.setInputType(2);
        calorieTxt.setMaxLines(1);
        calorieTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // The watcher detaches itself before calling setText, so that change does not
                    // re-enter afterTextChanged. It is re-attached on both the normal path and the
                    // exception path.
                    calorieTxt.removeTextChangedListener(this);
                    String value = calorieTxt.getText().toString();

                    if (!value.equals("")) {
                        // A value starting with a space or a zero is cleared, so "0" and "05" both
                        // become empty. An empty field is left as it is.
                        if (value.startsWith(" ") | value.startsWith("0")) {
                            calorieTxt.setText("");
                        }
                    }
                    calorieTxt.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    calorieTxt.addTextChangedListener(this);
                }
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed value is in the display unit. Dividing by scale and rounding gives the
                // base value used to build and save the budget; with a scale of 2, typing 4000
                // saves a 2000 budget. Empty or non-numeric input parses to 0.
                goalCalorie = (int) roundHalfUp(parseIntOrZero(calorieTxt.getText().toString()) / AppConstants.scale, 0);
                updateBudget();
                db.saveBudget(budget);
                // goalCalorie is reset to the typed display value so the later dialogs and the row
                // show what the user entered.
                goalCalorie = (int) roundHalfUp(parseIntOrZero(calorieTxt.getText().toString()), 0);
                updateCalorieSetting(calorieTxt.getText().toString());
                dialog.dismiss();
            }
        });

        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset removes the stored calorie goal and recomputes the budget through
                // BudgetProvider. The scaled figure is cut by an int cast here rather than
                // rounded.
                db.deleteCalorieGoal();
                budget = budgetCalculator.getBudget(MyGoalsActivity.this);
                goalCalorie = (int) (budget.getCalorie() * AppConstants.scale);
                updateCalorieSetting("" + goalCalorie);
                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    public void showStepDialog() {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.alert_change_step_layout, null);
        builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        saveBtn = view.findViewById(R.id.save_btn);
        resetBtn = view.findViewById(R.id.reset_btn);
        cancelBtn = view.findViewById(R.id.cancel_btn);
        alertTitle = view.findViewById(R.id.alert_title);
        alertDesc = view.findViewById(R.id.alert_desc);
        barcodeImg = view.findViewById(R.id.barcode_img);
        currentStepTxt = view.findViewById(R.id.current_step_txt);
        stepTxt = view.findViewById(R.id.step_txt);
        alertTitle.setTypeface(boldFont);
        alertDesc.setTypeface(mediumFont);
        currentStepTxt.setTypeface(boldFont);
        // The recommendation shown is the fixed 10000 steps, which is also the value the reset
        // button restores.
        String goalStepText = getString(R.string.recom_calorie) + " 10000 steps";
        currentStepTxt.setText(goalStepText);
        stepTxt.setText(goalStep + "");
        stepTxt.setInputType(2);
        stepTxt.setMaxLines(1);
        stepTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    stepTxt.removeTextChangedListener(this);
                    String value = stepTxt.getText().toString();

                    if (!value.equals("")) {
                        if (value.startsWith(" ") | value.startsWith("0")) {
                            stepTxt.setText("");
                        }
                    }
                    stepTxt.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    stepTxt.addTextChangedListener(this);
                }
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty or non-numeric input saves a goal of 0 steps.
                goalStep = parseIntOrZero(stepTxt.getText().toString());
                db.saveSteps(goalStep);
                updateStepSetting(goalStep);
                dialog.dismiss();
            }
        });

        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goalStep = 10000;
                db.deleteStepGoal();
                updateStepSetting(goalStep);
                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_goals);
        // The screen is locked to portrait on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mealText = findViewById(R.id.meal_txt);
        backBtn = findViewById(R.id.back_btn);
        settingRecycler = findViewById(R.id.setting_recycler);
        appBarLayout = findViewById(R.id.appbar_layout);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        firstResume = true;
        db = new LifestyleDatabase(this);
        // These loads must finish before setupSettingList, because buildSettingItems and
        // getWaterGoalText dereference macros, goalWater and budget.
        goal = db.getGoal();
        macros = db.getMacros();
        goalWater = db.getGoalWater();
        goalStep = db.getStepGoal();
        currentBudget = db.getBudget();
        budget = budgetCalculator.getBudget(this);
        lightFont = ResourcesCompat.getFont(this, R.font.light);
        boldFont = ResourcesCompat.getFont(this, R.font.bold);
        mediumFont = ResourcesCompat.getFont(this, R.font.medium);
        mealText.setTypeface(boldFont);
        setupSettingList();
    }

    @Override
    protected void onResume() {
        // The first resume follows onCreate and is skipped. Later resumes, such as returning from
        // another screen, reload the goal, macros, water goal and budget rows from the database.
        if (!firstResume) {
            refreshSettings();
        }
        firstResume = false;
        super.onResume();
    }

    /**
     * new BigDecimal(d) uses the exact binary value of d, and HALF_UP then rounds ties away from
     * zero, so 2.5 becomes 3. A negative decimal count throws.
     */
    public double roundHalfUp(double d, int decimal) {
        if (decimal < 0) {
            throw new IllegalArgumentException();
        }

        return new BigDecimal(d).setScale(decimal, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Returns 0 for empty text, non-digits or a number outside the int range, so callers never see
     * a NumberFormatException.
     */
    public int parseIntOrZero(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void updateCalorieSetting(String calorie) {
        // Position 1 is the calorie row. The text is shown as given, followed by the energy unit
        // label.
        settingList.get(1).setDesc(calorie + " " + AppConstants.energyUnitLabel);
        adapter.notifyItemChanged(1);
    }

    public void refreshSettings() {
        goal = db.getGoal();
        macros = db.getMacros();
        goalWater = db.getGoalWater();
        budget = budgetCalculator.getBudget(this);
        // goalCalorie is recomputed in the display unit exactly as buildSettingItems does it, so
        // the calorie dialog pre-fills with the refreshed value.
        goalCalorie = (int) roundHalfUp((double) budget.getCalorie() * AppConstants.scale, 0);
        String category, calorieText;
        if (goal == null) {
            category = getString(R.string.my_goal0);
        } else {
            category = getString(R.string.my_goal1);
        }
        calorieText = goalCalorie + " " + AppConstants.energyUnitLabel;
        // Rows 0 to 3 are patched in place and each is notified by position. The step row at 4 is
        // not touched here and changes only through updateStepSetting.
        settingList.get(0).setName(category);
        adapter.notifyItemChanged(0);
        settingList.get(1).setDesc(calorieText);
        adapter.notifyItemChanged(1);
        String macrosText = macros.getCarb() + " - " + macros.getProtein() + " - " + macros.getFat();
        settingList.get(2).setDesc(macrosText);
        adapter.notifyItemChanged(2);
        settingList.get(3).setDesc(getWaterGoalText());
        adapter.notifyItemChanged(3);
    }

    public void updateStepSetting(int step) {
        // Position 4 is the step row.
        settingList.get(4).setDesc(step + " " + getString(R.string.steps));
        adapter.notifyItemChanged(4);
    }
}
