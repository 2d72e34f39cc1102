/*
 * Lets the user set a duration for one exercise, shows the calories it burns and saves it to the
 * local database. onCreate reads the intent extras and chooses between editing an existing log,
 * when a LogExerciseReport extra is present, and adding a new one. It then loads the matching
 * MyExercise and presets the hour and minute pickers. updateCalorie recomputes calories and
 * totalMinutes on load and on every picker change. saveExercise stores whatever those fields hold,
 * updating the report in edit mode or saving a RecentExercise and a new LogExercise otherwise,
 * then shows a toast and closes.
 */
package com.syrarex.lifestyle.activity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;

import com.syrarex.lifestyle.Model.LogExercise;
import com.syrarex.lifestyle.Model.LogExerciseReport;
import com.syrarex.lifestyle.Model.MyExercise;
import com.syrarex.lifestyle.Model.RecentExercise;
import com.syrarex.lifestyle.R;
import com.github.library.bubbleview.BubbleTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.session.AppConstants;
import app.session.PreferenceStore;

import app.database.LifestyleDatabase;
import app.database.LocaleHelper;

public class ExerciseItemActivity extends AppCompatActivity {
    private TextView exerciseNameView, calorieView, calorieLabelView, exerciseNameTxtView, excludeCalorieView;
    private FloatingActionButton addButton;
    private Typeface lightTypeface, boldTypeface, mediumTypeface;
    private SwitchCompat excludeSwitch;
    private NumberPicker hourPicker, minutePicker;
    private ImageView backButton, editButton;
    private BubbleTextView addExerciseTextView;
    private RecentExercise recentExercise;
    private LogExercise logExercise;
    private LogExerciseReport logExerciseReport;
    private MyExercise myExercise;
    /**
     * Values 1 and 2 choose which database lookup loads a personal exercise in onCreate; the value
     * is also passed on to the edit screen.
     */
    private int enterType = 0;
    private int hours, minutes, totalMinutes;
    private String exerciseId = "";
    private int editFlag = 0;                        //1: personal exercise
    /**
     * Taken from the extras, or from the loaded exercise when editing a non-personal log; used by
     * the MET formula in updateCalorie.
     */
    private double met = 0;
    /**
     * userWeight is the latest stored weight; calories is the unscaled result of updateCalorie
     * that saveExercise stores.
     */
    private double userWeight, calories;
    private String exerciseName = "", resultMessage = "";
    private LifestyleDatabase exerciseDao;

    public void initPickers() {
        // Hours range 0–24 and minutes 0–59, so the longest duration is 24*60+59 = 1499 minutes;
        // the default 0 h 30 min stands until onCreate loads stored values.
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(24);
        hourPicker.setValue(0);

        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(30);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(base)));
    }

    //Update calories value
    public void updateCalorie() {
        hours = hourPicker.getValue();
        minutes = minutePicker.getValue();
        // For example, 1 h 15 min gives 75 minutes.
        totalMinutes = hours * 60 + minutes;
        calories = 0;

        // Non-personal exercises use minutes * MET * 3.5 * weight / 200; for example, 30 min at
        // MET 8 and weight 70 gives 30*8*3.5*70/200 = 294.
        if (editFlag == 1) {
            // Personal exercises scale their stored calories by duration; the float cast keeps the
            // ratio fractional, so 45 minutes of a 30-minute, 200-calorie exercise gives 1.5 * 200
            // = 300.
            calories = ((float) totalMinutes / myExercise.getMinute()) * myExercise.getCalorie();
        } else
            calories = totalMinutes * met * 3.5 * userWeight / 200.0;

        // The displayed number is calories times AppConstants.scale, truncated to an int with a
        // trailing space; the unscaled value is what gets saved.
        String calorieValue = (int) (AppConstants.scale * calories) + " ";
        calorieView.setText(calorieValue);
    }

    public void saveExercise() {
        // Edit mode overwrites the existing log's calories, minutes and exclude flag with the
        // current screen values and writes it back.
        if (logExerciseReport != null) {
            int excludeDailyBurnedCal = 0;
            if (excludeSwitch.isChecked())
                excludeDailyBurnedCal = 1;


            logExerciseReport.setCalorie(calories);
            logExerciseReport.setMinute(totalMinutes);
            logExerciseReport.setExclude(excludeDailyBurnedCal);

            //Update record
            exerciseDao.updateLogExercise(logExerciseReport);
            resultMessage = getString(R.string.exercise_updated);
        } else {
            // In add mode myExercise is non-null here because onCreate substitutes an all-zero
            // placeholder when nothing was loaded; its calorie and minute values go into the
            // recent entry.
            recentExercise = new RecentExercise(editFlag, exerciseId, exerciseName, met,
                    myExercise.getCalorie(), myExercise.getMinute());
            // The switch maps to 1 when checked and 0 otherwise.
            int excludeDailyBurnedCal = 0;
            if (excludeSwitch.isChecked())
                excludeDailyBurnedCal = 1;
            logExercise = new LogExercise(editFlag, exerciseId, totalMinutes, calories, "", excludeDailyBurnedCal);

            //Save all added record
            exerciseDao.saveRecentExercise(recentExercise);
            exerciseDao.saveLogExercise(logExercise);
            resultMessage = getString(R.string.exercise_added);
        }
        // The toast is shown before finish, so it still appears as the screen closes.
        showResultMessage();
        finish();
    }

    //Show toast
    public void showResultMessage() {
        // Skipped while resultMessage is empty, which it stays until saveExercise sets it.
        if (!resultMessage.equals("")) {
            Toast.makeText(ExerciseItemActivity.this, resultMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_item);

        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        exerciseNameTxtView = (TextView) findViewById(R.id.exercise_name_txt);
        exerciseNameView = (TextView) findViewById(R.id.exercise_name);
        calorieView = (TextView) findViewById(R.id.exercise_cal);
        calorieLabelView = (TextView) findViewById(R.id.exercise_cal_txt);
        excludeCalorieView = findViewById(R.id.exclude_calorie);
        backButton = (ImageView) findViewById(R.id.back_btn);
        editButton = (ImageView) findViewById(R.id.edit_btn);
        addButton = (FloatingActionButton) findViewById(R.id.add_exercise_button);
        hourPicker = (NumberPicker) findViewById(R.id.hour_picker);
        minutePicker = (NumberPicker) findViewById(R.id.min_picker);
        excludeSwitch = (SwitchCompat) findViewById(R.id.switch_exclude);
        addExerciseTextView = findViewById(R.id.add_exercise_txt);

        // The user's last stored weight feeds the MET formula for the whole visit.
        exerciseDao = new LifestyleDatabase(this);
        userWeight = exerciseDao.getLastWeight();

        // Defaults that apply when the intent carries no extras.
        exerciseName = "";
        exerciseId = "";
        resultMessage = "";
        enterType = 0;
        editFlag = 0;
        met = 0;

        Bundle data = getIntent().getExtras();
        if (data != null) {
            // exerciseId keeps "" when absent; if other extras exist, a missing name becomes null,
            // and getInt and getDouble give 0.
            if (data.getString("exerciseId") != null)
                exerciseId = data.getString("exerciseId");
            enterType = data.getInt("enterType");
            exerciseName = data.getString("exerciseName");
            met = data.getDouble("met");
            editFlag = data.getInt("edit");
        }

        // A non-null report switches the screen into edit mode for an existing log entry.
        logExerciseReport = (LogExerciseReport) getIntent().getSerializableExtra("logExerciseReport");

        //Go to edit exercise page
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the id, entry type and personal flag to the creation screen, then closes
                // this one.
                Intent intent = new Intent(ExerciseItemActivity.this, CreateExerciseActivity.class);

                intent.putExtra("exerciseId", exerciseId);
                intent.putExtra("enterType", enterType);
                intent.putExtra("edit", editFlag);
                startActivity(intent);
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Get Typeface
        lightTypeface = ResourcesCompat.getFont(this, R.font.light);
        boldTypeface = ResourcesCompat.getFont(this, R.font.bold);
        mediumTypeface = ResourcesCompat.getFont(this, R.font.medium);

        exerciseNameTxtView.setTypeface(boldTypeface);
        exerciseNameView.setTypeface(boldTypeface);
        calorieView.setTypeface(boldTypeface);
        calorieLabelView.setTypeface(mediumTypeface);
        addExerciseTextView.setTypeface(mediumTypeface);
        initPickers();

        if (logExerciseReport != null) {
            editButton.setVisibility(View.GONE);    //Disable edit button
            addExerciseTextView.setText(getString(R.string.update_exercise_log));
            // Edit mode loads the exercise by the log's exercise id through getRecentExercise.
            myExercise = exerciseDao.getRecentExercise(logExerciseReport.getExerciseId());

            // Stored minutes are split across the pickers; for example, 95 gives 1 h and 35 min.
            hours = logExerciseReport.getMinute() / 60;
            minutes = logExerciseReport.getMinute() - hours * 60;
            hourPicker.setValue(hours);
            minutePicker.setValue(minutes);

            if (logExerciseReport.getExclude() == 1)
                excludeSwitch.setChecked(true);
            else
                excludeSwitch.setChecked(false);

            // Personal logs use proportional scaling; other logs take MET from the loaded
            // exercise, replacing any value from the extras.
            if (logExerciseReport.getPersonal() == 1)
                editFlag = 1;
            else {
                met = myExercise.getMet();
                editFlag = 0;
            }

            exerciseNameView.setText(logExerciseReport.getName());
        } else {
            addExerciseTextView.setText(getString(R.string.add_exercise_log));

            // Only enterType 1 with editFlag 1 shows the edit button. enterType 1 loads with
            // getExercise, enterType 2 with getRecentExercise.
            if (editFlag == 1 && enterType == 1) {
                editButton.setVisibility(View.VISIBLE);
                myExercise = exerciseDao.getExercise(exerciseId);
            } else if (editFlag == 1 && enterType == 2) {
                editButton.setVisibility(View.GONE);
                myExercise = exerciseDao.getRecentExercise(exerciseId);
            } else
                editButton.setVisibility(View.GONE);

            // Non-personal entries load nothing, so they get an all-zero placeholder and the
            // pickers keep the 0:30 default.
            if (myExercise != null) {
                hours = myExercise.getMinute() / 60;
                minutes = myExercise.getMinute() - hours * 60;
                hourPicker.setValue(hours);
                minutePicker.setValue(minutes);
            } else {
                myExercise = new MyExercise("", "", 0, 0, 0);
            }
            exerciseNameView.setText(exerciseName);
        }

        //Save exercise click
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveExercise();
            }
        });

        // Computed once so the label matches the preset duration before the user touches the
        // pickers.
        updateCalorie();

        // Recalculate calories when the hour changes
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateCalorie();
            }
        });

        // Recalculate calories when the minute changes
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateCalorie();
            }
        });

        // Energy unit 2 changes only the label text to joules; the number still comes from
        // updateCalorie.
        if (PreferenceStore.peekInstance().getEnergyUnit() == 2) {
            calorieLabelView.setText(getString(R.string.joules_burned));
        } else {
            calorieLabelView.setText(getString(R.string.calories_burned));
        }
    }
}
