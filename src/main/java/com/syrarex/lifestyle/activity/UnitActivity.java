/*
 * Android settings screen where the user picks measurement units for weight, energy, body,
 * distance, glucose and pressure, each stored in PreferenceStore as a small integer code. onCreate
 * inflates the layout, binds the views and fonts, wires the click listeners, and last calls
 * loadSelections to check the buttons that match the stored codes. Reset only changes which
 * buttons are checked. Save turns the checked buttons back into codes, writes them, updates the
 * shared energy scale and label in AppConstants, and closes the screen. The back arrow and the
 * system back key close it without writing anything.
 */
package com.syrarex.lifestyle.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.syrarex.lifestyle.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.database.LocaleHelper;

import app.session.AppConstants;

import app.session.PreferenceStore;

/**
 * Activity for selecting units for user.
 */
public class UnitActivity extends AppCompatActivity
{
    private TextView reminderText;
    private TextView mealReminderTitle;
    private TextView mealReminderText;
    private ImageView resetButton;
    private ImageView backButton;
    /**
     * Each category has one radio button per stored code, and button N stands for code N. Weight
     * has three buttons; every other category has two.
     */
    private RadioButton weight1Button;
    private RadioButton weight2Button;
    private RadioButton weight3Button;
    private RadioButton energy1Button;
    private RadioButton energy2Button;
    private RadioButton body1Button;
    private RadioButton body2Button;
    private RadioButton distance1Button;
    private RadioButton distance2Button;
    private RadioButton glucose1Button;
    private RadioButton glucose2Button;
    private RadioButton pressure1Button;
    private RadioButton pressure2Button;
    private Button saveButton;
    /**
     * Loaded from font resources in onCreate and applied to the reminder text and the save button.
     */
    private Typeface lightFont;
    private Typeface boldFont;
    private Typeface mediumFont;
    private RadioGroup weightGroup;
    private RadioGroup energyGroup;
    private RadioGroup bodyGroup;
    private RadioGroup distanceGroup;
    private RadioGroup glucoseGroup;
    private RadioGroup pressureGroup;

    private Display display;

    /**
     * Attach base context.
     *
     * @param base Context
     */
    @Override
    protected void attachBaseContext(Context base) {
        // Wrap the context before attaching it
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(base)));
    }
    /**
     * Load user selections.
     */
    public void loadSelections()
    {
        // For weight, code 1 checks the first button and code 2 the second. Any other value, such
        // as 3, 0 or 7, falls through to the third button.
        if(PreferenceStore.peekInstance().getWeightUnit() == 1)
        {
            weight1Button.setChecked(true);
        }
        else if(PreferenceStore.peekInstance().getWeightUnit() == 2)
        {
            weight2Button.setChecked(true);
        }
        else
        {
            weight3Button.setChecked(true);
        }

        // This and each of the later two-button categories treat only code 1 as the first choice.
        // Every other stored value, including 0, checks the second button.
        if(PreferenceStore.peekInstance().getEnergyUnit() == 1)
        {
            energy1Button.setChecked(true);
        }
        else
        {
            energy2Button.setChecked(true);
        }

        if(PreferenceStore.peekInstance().getBodyUnit() == 1)
        {
            body1Button.setChecked(true);
        }
        else
        {
            body2Button.setChecked(true);
        }

        if(PreferenceStore.peekInstance().getDistanceUnit() == 1)
        {
            distance1Button.setChecked(true);
        }
        else
        {
            distance2Button.setChecked(true);
        }

        if(PreferenceStore.peekInstance().getGlucoseUnit() == 1)
        {
            glucose1Button.setChecked(true);
        }
        else
        {
            glucose2Button.setChecked(true);
        }

        if(PreferenceStore.peekInstance().getPressureUnit() == 1)
        {
            pressure1Button.setChecked(true);
        }
        else
        {
            pressure2Button.setChecked(true);
        }
    }

    /**
     * Set selections to defaults.
     */
    public void resetSelections()
    {
        // Checks the first button of every category, which is code 1 when saved. Nothing is
        // written here, so a reset is only kept if the user then presses save; leaving by back
        // drops it.
        weight1Button.setChecked(true);
        energy1Button.setChecked(true);
        body1Button.setChecked(true);
        distance1Button.setChecked(true);
        glucose1Button.setChecked(true);
        pressure1Button.setChecked(true);
    }

    /**
     * Handle pressing of back button.
     */
    @Override
    public void onBackPressed()
    {
        // Closes the screen without writing to PreferenceStore, so any unsaved button changes are
        // lost.
        finish();
    }

    /**
     * Create activity view.
     *
     * @param savedInstanceState Instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate runs before setContentView, and the layout must be set before any
        // findViewById call below can find its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit);

        // Portrait is forced on every API level except 26, where the orientation declared for the
        // activity is left as it is.
        if(android.os.Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Every view that later code touches is bound here. loadSelections and all the listeners
        // depend on these fields, so they must be set before those run.
        resetButton = (ImageView) findViewById(R.id.reset_btn);
        backButton = (ImageView) findViewById(R.id.back_btn);
        reminderText = (TextView) findViewById(R.id.reminder_txt);
        mealReminderTitle = (TextView) findViewById(R.id.meal_reminder_title);
        mealReminderText = (TextView) findViewById(R.id.meal_reminder_txt);
        saveButton = (Button) findViewById(R.id.save_btn);
        weightGroup = (RadioGroup) findViewById(R.id.group_weight);
        energyGroup = (RadioGroup) findViewById(R.id.group_energy);
        bodyGroup = (RadioGroup) findViewById(R.id.group_body);
        distanceGroup = (RadioGroup) findViewById(R.id.group_distance);
        glucoseGroup = (RadioGroup) findViewById(R.id.group_glucose);
        pressureGroup = (RadioGroup) findViewById(R.id.group_pressure);
        weight1Button = (RadioButton) findViewById(R.id.rd_weight1);
        weight2Button = (RadioButton) findViewById(R.id.rd_weight2);
        weight3Button = (RadioButton) findViewById(R.id.rd_weight3);
        energy1Button = (RadioButton) findViewById(R.id.rd_energy1);
        energy2Button = (RadioButton) findViewById(R.id.rd_energy2);
        body1Button = (RadioButton) findViewById(R.id.rd_body1);
        body2Button = (RadioButton) findViewById(R.id.rd_body2);
        distance1Button = (RadioButton) findViewById(R.id.rd_distance1);
        distance2Button = (RadioButton) findViewById(R.id.rd_distance2);
        glucose1Button = (RadioButton) findViewById(R.id.rd_glucose1);
        glucose2Button = (RadioButton) findViewById(R.id.rd_glucose2);
        pressure1Button = (RadioButton) findViewById(R.id.rd_pressure1);
        pressure2Button = (RadioButton) findViewById(R.id.rd_pressure2);
        // ResourcesCompat resolves the bundled font resources so the same typefaces are used on
        // older API levels.
        lightFont = ResourcesCompat.getFont(this, R.font.light);
        boldFont = ResourcesCompat.getFont(this, R.font.bold);
        mediumFont = ResourcesCompat.getFont(this,R.font.medium);
        reminderText.setTypeface(boldFont);
        mealReminderText.setTypeface(lightFont);
        saveButton.setTypeface(mediumFont);
        // The default display is taken from the window manager once the window exists.
        display= getWindowManager().getDefaultDisplay();

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same effect as the system back key: the screen closes and nothing is saved.
                finish();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Runs the reset on the current buttons only; the stored codes stay unchanged
                // until save.
                resetSelections();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Save maps the buttons back to the same codes that loadSelections reads, so a
                // stored value survives a round trip through this screen.
                if(weight1Button.isChecked())
                {
                    PreferenceStore.peekInstance().setWeightUnit(1);
                }
                else if(weight2Button.isChecked())
                {
                    PreferenceStore.peekInstance().setWeightUnit(2);
                }
                else
                {
                    // Reached whenever neither of the first two weight buttons is checked, which
                    // also covers the case where no weight button is checked.
                    PreferenceStore.peekInstance().setWeightUnit(3);
                }

                if(energy1Button.isChecked())
                {
                    // Besides the stored code, the energy choice also sets the shared
                    // AppConstants.scale and AppConstants.energyUnitLabel to the factor and unit label.
                    // This screen sets them only here on save, and loadSelections leaves them as
                    // they were.
                    PreferenceStore.peekInstance().setEnergyUnit(1);
                    AppConstants.scale = 1.0f;
                    AppConstants.energyUnitLabel = UnitActivity.this.getString(R.string.kcal);
                }
                else
                {
                    PreferenceStore.peekInstance().setEnergyUnit(2);
                    // 4.184 is the number of kilojoules in one kilocalorie, so 500 kcal times this
                    // factor gives 2092 kJ.
                    AppConstants.scale = 4.184f;
                    AppConstants.energyUnitLabel = UnitActivity.this.getString(R.string.kj);
                }

                if(body1Button.isChecked())
                {
                    // As with energy, each of the remaining categories stores code 2 whenever its
                    // first button is not checked.
                    PreferenceStore.peekInstance().setBodyUnit(1);
                }
                else
                {
                    PreferenceStore.peekInstance().setBodyUnit(2);
                }

                if(distance1Button.isChecked())
                {
                    PreferenceStore.peekInstance().setDistanceUnit(1);
                }
                else
                {
                    PreferenceStore.peekInstance().setDistanceUnit(2);
                }

                if(glucose1Button.isChecked())
                {
                    PreferenceStore.peekInstance().setGlucoseUnit(1);
                }
                else
                {
                    PreferenceStore.peekInstance().setGlucoseUnit(2);
                }

                if(pressure1Button.isChecked())
                {
                    PreferenceStore.peekInstance().setPressureUnit(1);
                }
                else
                {
                    PreferenceStore.peekInstance().setPressureUnit(2);
                }

                // The screen closes only after every category has been written, so the next screen
                // sees the full set of new units.
                finish();
            }
        });

        // Each category's RadioGroup gets its own checked-change listener here. Saving does not go
        // through these listeners; it reads the buttons' checked state directly.
        weightGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {

            }
        });

        energyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {

            }
        });

        bodyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {

            }
        });

        distanceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {

            }
        });

        glucoseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {

            }
        });

        pressureGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {

            }
        });

        // Called last so that all the button fields are already bound. Each time the activity is
        // created, the checks shown come from the stored codes and not from earlier unsaved
        // clicks.
        loadSelections();
    }
}
