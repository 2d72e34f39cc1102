/*
 * Shows a form for quickly logging a food entry by its calorie value, with optional protein, carb,
 * fat and detail values, either as a new row or as an edit of an existing logged entry. onCreate
 * binds the views, reads the meal id and creation mode from the intent extras, pre-fills the
 * fields when editing, and installs watchers that clear any field whose text begins with a space.
 * The add button checks the calorie field through isCalorieValid, parses each number with
 * parseNumber, builds a LogFood and then either updates or inserts it through the
 * LifestyleDatabase before closing. The energy unit preference decides whether the calorie field
 * is shown and hinted as kJ or as calories.
 */
package com.syrarex.lifestyle.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syrarex.lifestyle.Model.LogFood;
import com.syrarex.lifestyle.Model.LogFoodReport;
import com.syrarex.lifestyle.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import app.session.AppConstants;
import app.session.PreferenceStore;

public class AddQuickActivity extends AppCompatActivity {
    private TextView nameText, descText, calorieRequiredText, nutrientsText, detailsText;
    private ImageView backButton;
    private AppCompatEditText calorieInput, proteinInput, carbInput, fatInput, detailInput;
    private LogFood logFood;
    private LifestyleDatabase foodStore;
    private FloatingActionButton addButton;
    /**
     * Both creationType and mealId default to 0, and they keep that value when the intent carries
     * no extras or lacks the key, because Bundle.getInt returns 0 for a missing key.
     */
    private int creationType = 0;
    private int mealId = 0;
    /**
     * Set only in the 800 branch of onCreate; the add button uses whether it is null to choose
     * between update and insert.
     */
    private LogFoodReport logFoodReport;
    private TextInputLayout calorieLayout;
    private Typeface lightTypeface, boldTypeface, mediumTypeface;

    @Override
    protected void attachBaseContext(Context context) {
        // The base context is first localized by LocaleHelper and then wrapped by ViewPump, so the
        // inflated layout gets both the chosen locale and ViewPump's inflation handling.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(context)));
    }

    /**
     * Strictly positive values pass. An empty field, "0", "-5" or "abc" all resolve to 0.0 or
     * less, so they pulse the calorie layout, show a toast and return false.
     */
    public boolean isCalorieValid() {
        if (Double.valueOf(parseNumber(calorieInput.getText().toString())) > 0.0) {
            return true;
        } else {
            YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(calorieLayout);
            showValueError();
            return false;
        }
    }

    public void showValueError() {
        Toast.makeText(this, getString(R.string.quick_value_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only NumberFormatException is caught, so empty or malformed text such as "" or "1.2.3"
     * quietly becomes 0.0 rather than ending the save.
     */
    public double parseNumber(String editTextChangeLogFoodModal) {
        try {
            Double valueOf = Double.parseDouble(editTextChangeLogFoodModal);
            return valueOf.doubleValue();
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly, just like the back button, so nothing typed is saved.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_quick);
        // Portrait is locked on every API level except 26 (Build.VERSION_CODES.O), which keeps the
        // default orientation.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        nameText = findViewById(R.id.create_name_txt);
        descText = findViewById(R.id.create_desc);
        calorieRequiredText = findViewById(R.id.calorie_required_txt);
        nutrientsText = findViewById(R.id.nutrients_optional_txt);
        detailsText = findViewById(R.id.details_optional_txt);
        backButton = findViewById(R.id.back_btn);
        calorieInput = findViewById(R.id.input_calorie);
        proteinInput = findViewById(R.id.input_protein);
        carbInput = findViewById(R.id.input_carb);
        fatInput = findViewById(R.id.input_fat);
        detailInput = findViewById(R.id.input_detail);
        addButton = findViewById(R.id.add_button);
        calorieLayout = findViewById(R.id.input_calorie_layout);
        foodStore = new LifestyleDatabase(AddQuickActivity.this);
        creationType = 0;
        mealId = 0;
        // A missing extras bundle leaves mealId and creationType at 0, which is the plain insert
        // mode.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mealId = extras.getInt("mealId");
            creationType = extras.getInt("creation");
        }
        // 800: editing an existing logged entry
        if (creationType == 800) {
            logFoodReport = (LogFoodReport) getIntent().getSerializableExtra("logFoodReport");
            // When the energy unit preference is 2, the report's calorie value is multiplied by
            // 4.184 so that it matches the kJ hint set at the end of onCreate; for example, a
            // stored 100 is shown as about 418.4.
            if(PreferenceStore.peekInstance().getEnergyUnit() == 2){
                calorieInput.setText("" + 4.184f * logFoodReport.getCalorie());
            }
            else {
                calorieInput.setText("" + logFoodReport.getCalorie());
            }
            carbInput.setText("" + logFoodReport.getCarb());
            proteinInput.setText("" + logFoodReport.getProtein());
            fatInput.setText("" + logFoodReport.getFat());
            detailInput.setText("" + logFoodReport.getFoodId());
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lightTypeface = ResourcesCompat.getFont(this, R.font.light);
        boldTypeface = ResourcesCompat.getFont(this, R.font.bold);
        mediumTypeface = ResourcesCompat.getFont(this, R.font.medium);
        nameText.setTypeface(boldTypeface);
        descText.setTypeface(lightTypeface);
        calorieRequiredText.setTypeface(mediumTypeface);
        nutrientsText.setTypeface(mediumTypeface);
        detailsText.setTypeface(mediumTypeface);
        // The signed, decimal keyboard lets a minus sign be typed. A negative calorie value is
        // then rejected by isCalorieValid when the user taps add.
        calorieInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        calorieInput.setMaxLines(1);
        proteinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        proteinInput.setMaxLines(1);
        carbInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        carbInput.setMaxLines(1);
        fatInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        fatInput.setMaxLines(1);
        // The detail field is free text and may span several lines, unlike the single-line numeric
        // fields.
        detailInput.setInputType(InputType.TYPE_CLASS_TEXT);
        detailInput.setSingleLine(false);

        calorieInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The listener is removed before setText and added back afterwards, because
                    // setText would otherwise call afterTextChanged again from inside itself.
                    calorieInput.removeTextChangedListener(this);
                    String value = calorieInput.getText().toString();
                    if (!value.equals("")) {
                        // A leading space clears the whole field, not just the space; for example,
                        // " 12" becomes "". Text with a space later on, such as "12 ", is left
                        // alone.
                        if (value.startsWith(" ")) {
                            calorieInput.setText("");
                        }
                    }
                    calorieInput.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    calorieInput.addTextChangedListener(this);
                }
            }
        });

        proteinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Same leading-space rule and listener removal as the calorie watcher.
                    proteinInput.removeTextChangedListener(this);
                    String value = proteinInput.getText().toString();
                    if (!value.equals("")) {
                        if (value.startsWith(" ")) {
                            proteinInput.setText("");
                        }
                    }
                    proteinInput.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    proteinInput.addTextChangedListener(this);
                }
            }
        });

        carbInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Same leading-space rule and listener removal as the calorie watcher.
                    carbInput.removeTextChangedListener(this);
                    String value = carbInput.getText().toString();
                    if (!value.equals("")) {
                        if (value.startsWith(" ")) {
                            carbInput.setText("");
                        }
                    }
                    carbInput.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    carbInput.addTextChangedListener(this);
                }
            }
        });

        fatInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Same leading-space rule and listener removal as the calorie watcher.
                    fatInput.removeTextChangedListener(this);
                    String value = fatInput.getText().toString();
                    if (!value.equals("")) {
                        if (value.startsWith(" ")) {
                            fatInput.setText("");
                        }
                    }
                    fatInput.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    fatInput.addTextChangedListener(this);
                }
            }
        });

        detailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Same leading-space rule as the numeric fields, so a detail starting with a
                    // space is wiped entirely.
                    detailInput.removeTextChangedListener(this);
                    String value = detailInput.getText().toString();
                    if (!value.equals("")) {
                        if (value.startsWith(" ")) {
                            detailInput.setText("");
                        }
                    }
                    detailInput.addTextChangedListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    detailInput.addTextChangedListener(this);
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCalorieValid()) {
                    // Re-parsing here cannot fail, because isCalorieValid has just confirmed a
                    // positive number. Only the calorie is divided by AppConstants.scale; the
                    // macro values are stored as typed.
                    double calorie = Double.valueOf(parseNumber(calorieInput.getText().toString())) / AppConstants.scale;
                    // Empty or unparsable macro fields become 0.0 through parseNumber rather than
                    // blocking the save.
                    double carbs = Double.valueOf(parseNumber(carbInput.getText().toString()));
                    double protein = Double.valueOf(parseNumber(proteinInput.getText().toString()));
                    double fat = Double.valueOf(parseNumber(fatInput.getText().toString()));
                    String details = detailInput.getText().toString();
                    // Arguments in order are mealId, a fixed 4, the detail text, 0, 0.0, then
                    // calorie, protein, carbs and fat; every remaining numeric field is 0.0 and
                    // the final string is empty.
                    logFood = new LogFood(mealId
                            , 4, details, 0, 0.0, calorie,
                            protein, carbs, fat, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, "");
                    // The choice between update and insert depends on whether a report arrived,
                    // not on creationType itself.
                    if (logFoodReport != null) {
                        // The original log date is copied onto the new LogFood before
                        // updateLogFood2, so the edited entry keeps its date; the insert path
                        // leaves the date as the constructor set it.
                        logFood.setLogDate(logFoodReport.getLogDate());
                        foodStore.updateLogFood2(logFood);
                    }
                    else {
                        foodStore.insertLogFood(logFood);
                    }
                    // Reached only after a valid calorie value and a database call. An invalid
                    // value keeps the screen open with what the user typed.
                    finish();
                }
            }
        });

        // The hint follows the same energy unit check as the pre-fill in the edit branch, so the
        // label and the shown value agree.
        if(PreferenceStore.peekInstance().getEnergyUnit() == 2){
            calorieLayout.setHint(getString(R.string.kj_name));
        }
        else {
            calorieLayout.setHint(getString(R.string.cal_name));
        }
    }
}
