/*
 * Collects a name, an energy amount and a duration for a personal exercise, checks them, writes a
 * MyExercise record through LifestyleDatabase, then finishes. onCreate reads the intent extras
 * into exerciseId and editMode before anything else. The title, the delete button's visibility,
 * the prefilled fields and the choice between insert and update all depend on editMode being 1
 * with a non-empty exerciseId. The save button runs hideKeyboard, then validateInputs, then
 * saveExercise, while the delete button removes the record directly. Both paths set
 * MyItemsActivity.pendingRefreshTab to 4 before finishing.
 */
package com.syrarex.lifestyle.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.syrarex.lifestyle.Model.MyExercise;
import com.syrarex.lifestyle.R;

import java.util.Locale;

import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import app.session.AppConstants;
import app.session.PreferenceStore;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Creates or edits a personal exercise: a name and the energy it burns in a given time (for
 * example 300 kcal in 45 minutes). ExerciseItemActivity later scales that calorie/minute pair to
 * the logged duration.
 *
 * Started from the exercise search list (no extras), from the "my exercises" tabs (enterType 2 in
 * ExerciseActivity, 1 in MyItemsActivity) and from ExerciseItemActivity's edit button with
 * exerciseId, enterType and edit=1, which opens the stored exercise for editing. Edit mode also
 * offers deletion. Saving goes through LifestyleDatabase's my-exercise methods (saveMyExercise,
 * updateMyExercise, removeExercise); MyItemsActivity reloads its lists on return, and
 * ExerciseActivity reloads its tabs in onResume.
 */
public class CreateExerciseActivity extends AppCompatActivity {

    private TextView titleText, descText, timeText;
    private ImageView backButton, deleteButton;
    private AppCompatEditText nameInput, calorieInput;
    private TextInputLayout nameLayout, calorieLayout;
    private NumberPicker hourPicker, minutePicker;
    private FloatingActionButton saveButton;

    private Typeface lightFont, boldFont, mediumFont;

    private LifestyleDatabase exerciseStore;

    /**
     * Empty means no stored exercise is open; the value is passed as the id of every MyExercise
     * this screen builds, so a new record is built with an empty id.
     */
    private String exerciseId = "";
    private int enterType = 0;
    /**
     * Only 1, together with a non-empty exerciseId, selects editing; any other value, including
     * the 0 a missing extra gives, creates a new exercise.
     */
    private int editMode = 0;

    @Override
    protected void attachBaseContext(Context base) {
        // The locale is applied to the base context before ViewPump wraps it, so resources loaded
        // by this screen use the chosen language.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(base)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_create);
        // Portrait is requested on every Android version except 8.0 (API 26), where the
        // orientation request is skipped.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        titleText = findViewById(R.id.create_name_txt);
        descText = findViewById(R.id.create_desc);
        timeText = findViewById(R.id.time_txt);
        backButton = findViewById(R.id.back_btn);
        deleteButton = findViewById(R.id.delete_btn);
        nameLayout = findViewById(R.id.input_name_layout);
        nameInput = findViewById(R.id.input_name);
        calorieLayout = findViewById(R.id.input_calorie_layout);
        calorieInput = findViewById(R.id.input_calorie);
        hourPicker = findViewById(R.id.hour_picker);
        minutePicker = findViewById(R.id.min_picker);
        saveButton = findViewById(R.id.create_button);

        lightFont = ResourcesCompat.getFont(this, R.font.light);
        boldFont = ResourcesCompat.getFont(this, R.font.bold);
        mediumFont = ResourcesCompat.getFont(this, R.font.medium);

        titleText.setTypeface(boldFont);
        descText.setTypeface(lightFont);
        timeText.setTypeface(mediumFont);
        nameInput.setTypeface(mediumFont);
        calorieInput.setTypeface(mediumFont);

        // Resetting before reading extras makes a launch without extras fall back to create mode;
        // Bundle.getInt also returns 0 for a missing key, which is the create value.
        exerciseId = "";
        enterType = 0;
        editMode = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getString returns null for a missing key; the check keeps exerciseId non-null, so
            // the later equals("") calls cannot throw.
            if (extras.getString("exerciseId") != null) {
                exerciseId = extras.getString("exerciseId");
            }
            enterType = extras.getInt("enterType");
            editMode = extras.getInt("edit");
        }

        // Same ranges as ExerciseItemActivity: up to 24 h 59 min, 30 minutes by default.
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(24);
        hourPicker.setValue(0);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(30);

        nameInput.setMaxLines(1);
        calorieInput.setMaxLines(1);
        // Digits and a decimal point but no sign, so a negative energy cannot be typed; zero still
        // can be, and validateInputs rejects it.
        calorieInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Any name that starts with a space and any energy that starts with "." is cleared
        // entirely, not just trimmed.
        addLeadingCharFilter(nameInput, " ");
        addLeadingCharFilter(calorieInput, ".");

        // The typed energy is in the user's unit; it is stored in kcal (divided by
        // AppConstants.scale), as on the create-food screen.
        if (PreferenceStore.peekInstance().getEnergyUnit() == 2) {
            calorieLayout.setHint(getString(R.string.kj_name));
        } else {
            calorieLayout.setHint(getString(R.string.cal_name));
        }

        exerciseStore = new LifestyleDatabase(this);

        if (editMode == 1 && !exerciseId.equals("")) {
            titleText.setText(getString(R.string.edit_exercise));
            deleteButton.setVisibility(View.VISIBLE);
            MyExercise stored = exerciseStore.getExercise(exerciseId);
            // If no record exists for the id, the fields keep their defaults (empty text, 0 h 30
            // min), but the screen stays in edit mode and saving calls updateMyExercise.
            if (stored != null) {
                nameInput.setText(stored.getName());
                // Reverses the division in saveExercise so the field shows the user's unit; saving
                // an untouched field gives back the same kcal, up to formatValue's one-decimal
                // rounding.
                calorieInput.setText(formatValue(stored.getCalorie() * AppConstants.scale));
                // Splits the stored minutes into the two pickers, e.g. 135 gives 2 h and 15 min.
                // Hours are capped at the picker's 24, so 1500 minutes shows as 24 h 0 min.
                hourPicker.setValue(Math.min(24, stored.getMinute() / 60));
                minutePicker.setValue(stored.getMinute() % 60);
            }
        } else {
            titleText.setText(getString(R.string.create_exercise));
            deleteButton.setVisibility(View.GONE);
        }
        descText.setText(getString(R.string.create_exercise_desc));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden on every tap, whether or not validation then passes.
                hideKeyboard(CreateExerciseActivity.this);
                if (validateInputs()) {
                    saveExercise();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This repeats the condition that made the button visible, so a tap in create mode
                // does nothing.
                if (editMode == 1 && !exerciseId.equals("")) {
                    exerciseStore.removeExercise(exerciseId);
                    // Set before finish, so the value is in place when the previous screen
                    // resumes; saveExercise sets the same value.
                    MyItemsActivity.pendingRefreshTab = 4;
                    Toast.makeText(CreateExerciseActivity.this, getString(R.string.exercise_deleted), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    /**
     * Combines the two pickers, e.g. 1 h 15 min gives 75; the result ranges from 0 to 24 × 60 + 59
     * = 1499.
     */
    public int getTotalMinutes() {
        return hourPicker.getValue() * 60 + minutePicker.getValue();
    }

    /**
     * A name, an energy above 0 and a duration above 0 are required; the first missing one is
     * pulsed and named in a toast.
     */
    public boolean validateInputs() {
        // The checks run in order and stop at the first failure, so only one field is pulsed per
        // tap; trimming makes a name of only spaces count as missing.
        if (nameInput.getText().toString().trim().equals("")) {
            YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(nameLayout);
            showToast(getString(R.string.exercise_name_error));
            return false;
        }
        // Empty or unparsable text parses to 0 and fails here the same way as a typed 0.
        if (parseDoubleOrZero(calorieInput.getText().toString()) <= 0) {
            YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(calorieLayout);
            showToast(getString(R.string.exercise_cal_error));
            return false;
        }
        if (getTotalMinutes() <= 0) {
            // Only the minute picker is pulsed, although the hour picker also counts towards the
            // total.
            YoYo.with(Techniques.Pulse).duration(500).repeat(0).playOn(minutePicker);
            showToast(getString(R.string.exercise_time_error));
            return false;
        }
        return true;
    }

    /**
     * Inserts a new exercise, or updates the one opened for editing, then closes.
     */
    public void saveExercise() {
        String name = nameInput.getText().toString().trim();
        // The typed value is in the user's unit and is divided by AppConstants.scale to get the
        // kcal that is stored.
        double calorie = parseDoubleOrZero(calorieInput.getText().toString()) / AppConstants.scale;
        // The third constructor argument is always 0.0 here; the duration is the combined picker
        // value in minutes.
        MyExercise exercise = new MyExercise(exerciseId, name, 0.0, calorie, getTotalMinutes());

        // Uses the same condition as onCreate, so an exercise opened for editing is overwritten in
        // place rather than duplicated.
        if (editMode == 1 && !exerciseId.equals("")) {
            exerciseStore.updateMyExercise(exercise);
            showToast(getString(R.string.exercise_updated));
        } else {
            exerciseStore.saveMyExercise(exercise);
            showToast(getString(R.string.exercise_created));
        }
        MyItemsActivity.pendingRefreshTab = 4;
        finish();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Empty or non-numeric text, for example "", gives 0, which validateInputs treats as a missing
     * energy.
     */
    public double parseDoubleOrZero(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * Whole values drop the ".0": 300.0 gives "300", 12.36 gives "12.4".
     */
    public String formatValue(double value) {
        // Rounds to one decimal through tenths: 2.96 × 10 = 29.6 rounds to 30, giving 3.0, which
        // the next check prints as "3".
        double rounded = Math.round(value * 10) / 10.0;
        // A value equal to its nearest integer is whole, so the cast to long prints it without a
        // decimal part.
        if (rounded == Math.rint(rounded)) {
            return String.valueOf((long) rounded);
        }
        // Locale.US forces a dot separator, so the text parses back with Double.parseDouble
        // whatever the app's language is.
        return String.format(Locale.US, "%.1f", rounded);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With no focused view, a fresh unattached View is used, so getWindowToken is still called
        // on a non-null object.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Text that starts with the given character is wiped, like the other input screens do.
     */
    private void addLeadingCharFilter(final AppCompatEditText input, final String leading) {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener is detached while setText runs, so clearing the field does not call
                // afterTextChanged again; it is then re-attached for later edits.
                input.removeTextChangedListener(this);
                // Only the first character is checked: " run" is wiped whole, while "run " is kept
                // and trimmed when saved.
                if (input.getText().toString().startsWith(leading)) {
                    input.setText("");
                }
                input.addTextChangedListener(this);
            }
        });
    }
}
