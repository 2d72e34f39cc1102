/*
 * Lets the user choose a daily water goal and a per-drink container volume in liters or fluid
 * ounces, shows how many glasses or bottles that takes, and stores the choice through
 * LifestyleDatabase. onCreate reads the stored GoalWater, loadSavedGoal copies its unit,
 * container, goal and volume into the activity's flags and per-unit fields, and configureSliders
 * turns those into slider ranges and positions. Slider changes run updateGoalLabel or
 * updateVolumeLabel, and each of these ends in updateFinalText. The unit, container and reset
 * buttons go through resetDefaults before reconfiguring, so any switch discards the current
 * positions. saveGoal writes the slider values back and closes the screen, and it is reached only
 * when the session reported VIP at creation.
 */
package com.syrarex.lifestyle.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import app.database.UserSession;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import com.syrarex.lifestyle.Model.GoalWater;
import com.syrarex.lifestyle.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.slider.Slider;

import java.util.Locale;

public class WaterGoalActivity extends AppCompatActivity {

    private TextView mealText, goalText, volumeText;
    private TextView literButton, flozButton;
    private TextView goalValue, volumeValue;
    private TextView glassButton, bottleButton;
    private TextView finalText;
    private TextView saveGoalText;
    private LinearLayout saveGoalLayout;

    private Slider goalSlider, volumeSlider;

    /**
     * Selected unit and container; they start as liters and glass and are replaced by
     * loadSavedGoal before the sliders are first configured.
     */
    private boolean literUnit = true;
    private boolean glassContainer = true;

    /**
     * Goal and volume are kept in separate fields per unit and container, because configureSliders
     * picks one of them for each slider depending on the two flags.
     */
    private float literGoal;
    private int flozGoal;
    private float literGlassVolume;
    private float literBottleVolume;
    private int flozGlassVolume;
    private int flozBottleVolume;

    private GoalWater goalWater;
    private LifestyleDatabase goalStore;
    private UserSession accountSession = new UserSession();
    /**
     * Read once in onCreate from isVip(), so a change in the session while this screen is open is
     * not seen by the save click or the label setup.
     */
    private boolean loggedIn = false;

    private ImageView backButton;
    private ImageView infoButton;
    private ImageView resetButton;
    private ImageView vipImage;
    private ImageView containerImage;
    private Typeface lightFont, boldFont, mediumFont;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog infoDialog;
    private Button gotItButton;
    private TextView alertTitle, alertDesc1, alertDesc2, alertDesc3, papayaSource;
    private AppBarLayout appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_goal);
        // Portrait is requested on every release except API 26 (Android 8.0), where no orientation
        // is requested.
        if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mealText = findViewById(R.id.meal_txt);
        goalText = findViewById(R.id.goal_txt);
        volumeText = findViewById(R.id.volume_txt);
        backButton = findViewById(R.id.back_btn);
        infoButton = findViewById(R.id.info_btn);
        resetButton = findViewById(R.id.reset_btn);
        vipImage = findViewById(R.id.vip_img);
        containerImage = findViewById(R.id.container);
        literButton = findViewById(R.id.liter_btn);
        flozButton = findViewById(R.id.floz_btn);
        goalValue = findViewById(R.id.goal_val);
        goalSlider = findViewById(R.id.slider_goal);
        volumeSlider = findViewById(R.id.slider_volume);
        saveGoalLayout = findViewById(R.id.save_goal);
        saveGoalText = findViewById(R.id.save_goal_txt);
        glassButton = findViewById(R.id.glass_btn);
        bottleButton = findViewById(R.id.bottle_btn);
        volumeValue = findViewById(R.id.volume_val);
        finalText = findViewById(R.id.final_txt);
        appBarLayout = findViewById(R.id.appbar_layout);

        // The database must be opened and the goal read before loadSavedGoal runs, because that
        // method dereferences goalWater.
        loggedIn = accountSession.isVip();
        goalStore = new LifestyleDatabase(this);
        goalWater = goalStore.getGoalWater();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Saving is only allowed for signed-in users; others are sent to the account screen
        saveGoalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loggedIn) {
                    saveGoal();
                } else {
                    Intent intent = new Intent(WaterGoalActivity.this, AccountActivity.class);
                    startActivity(intent);
                }
            }
        });

        lightFont = ResourcesCompat.getFont(this, R.font.light);
        boldFont = ResourcesCompat.getFont(this, R.font.bold);
        mediumFont = ResourcesCompat.getFont(this, R.font.medium);

        mealText.setTypeface(boldFont);
        goalText.setTypeface(mediumFont);
        volumeText.setTypeface(mediumFont);
        goalValue.setTypeface(boldFont);
        volumeValue.setTypeface(boldFont);
        literButton.setTypeface(mediumFont);
        flozButton.setTypeface(mediumFont);
        glassButton.setTypeface(mediumFont);
        bottleButton.setTypeface(mediumFont);
        saveGoalText.setTypeface(mediumFont);
        finalText.setTypeface(boldFont);

        // Default look of the unit toggle; loadSavedGoal repaints both buttons from the stored
        // unit a few steps later.
        literButton.setBackground(getResources().getDrawable(R.drawable.left_water_btn_on));
        flozButton.setBackground(getResources().getDrawable(R.drawable.right_btn_off));

        literButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLiterUnit();
            }
        });

        flozButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectFlozUnit();
            }
        });

        glassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectGlassContainer();
            }
        });

        bottleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectBottleContainer();
            }
        });

        // These listeners are registered before configureSliders, so the programmatic setValue
        // calls there can also refresh the labels.
        goalSlider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {
                updateGoalLabel();
            }
        });

        volumeSlider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {
                updateVolumeLabel();
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoDialog();
            }
        });

        // Reset goes back to liters and glass; each call runs resetDefaults and configureSliders,
        // so the result is a 3 L goal with a 0.25 L glass.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectLiterUnit();
                selectGlassContainer();
            }
        });

        // Only VIP sessions get the save label and lose the VIP badge; otherwise the layout's own
        // text and badge stay.
        if (loggedIn) {

            saveGoalText.setText(getString(R.string.save_goal));
            vipImage.setVisibility(View.GONE);
        }

        // Order matters: loadSavedGoal fills the flags and fields, configureSliders reads them,
        // and the explicit label updates make sure both value texts are filled even without a
        // change callback.
        loadSavedGoal();

        configureSliders();

        updateGoalLabel();
        updateVolumeLabel();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Unit code 1 means liters and any other code means fluid ounces; container code 1 means glass
     * and any other means bottle, matching what saveGoal writes. Only the goal field of the saved
     * unit and the volume field of the saved unit and container are filled; the rest keep their
     * current values. Fluid-ounce values are truncated to int, so a stored 10.9 becomes 10.
     */
    public void loadSavedGoal() {
        if (goalWater.getUnit() == 1) {
            literUnit = true;
            literButton.setBackground(getResources().getDrawable(R.drawable.left_water_btn_on));
            flozButton.setBackground(getResources().getDrawable(R.drawable.right_btn_off));
            literButton.setTextColor(getResources().getColor(R.color.white));
            flozButton.setTextColor(getResources().getColor(R.color.black));
            literGoal = goalWater.getGoal();
        } else {
            literUnit = false;
            literButton.setBackground(getResources().getDrawable(R.drawable.left_btn_off));
            flozButton.setBackground(getResources().getDrawable(R.drawable.right_water_btn_on));
            literButton.setTextColor(getResources().getColor(R.color.black));
            flozButton.setTextColor(getResources().getColor(R.color.white));
            flozGoal = (int) goalWater.getGoal();
        }
        if (goalWater.getContainer() == 1) {
            glassContainer = true;
            glassButton.setBackground(getResources().getDrawable(R.drawable.left_water_btn_on));
            bottleButton.setBackground(getResources().getDrawable(R.drawable.right_btn_off));
            glassButton.setTextColor(getResources().getColor(R.color.white));
            bottleButton.setTextColor(getResources().getColor(R.color.black));
            containerImage.setImageDrawable(getResources().getDrawable(R.drawable.glass10));

            if (literUnit) {
                literGlassVolume = goalWater.getVolume();
            } else {
                flozGlassVolume = (int) goalWater.getVolume();
            }
        } else {
            glassContainer = false;
            glassButton.setBackground(getResources().getDrawable(R.drawable.left_btn_off));
            bottleButton.setBackground(getResources().getDrawable(R.drawable.right_water_btn_on));
            glassButton.setTextColor(getResources().getColor(R.color.black));
            bottleButton.setTextColor(getResources().getColor(R.color.white));
            containerImage.setImageDrawable(getResources().getDrawable(R.drawable.bottle6));

            if (literUnit) {
                literBottleVolume = goalWater.getVolume();
            } else {
                flozBottleVolume = (int) goalWater.getVolume();
            }
        }
    }

    /**
     * Each of the four selectors repaints its toggle pair, sets one flag, then resets all six
     * stored values to defaults before reconfiguring, so the previous slider positions are not
     * carried over or converted.
     */
    public void selectLiterUnit() {
        literButton.setBackground(getResources().getDrawable(R.drawable.left_water_btn_on));
        flozButton.setBackground(getResources().getDrawable(R.drawable.right_btn_off));
        literButton.setTextColor(getResources().getColor(R.color.white));
        flozButton.setTextColor(getResources().getColor(R.color.black));
        literUnit = true;
        resetDefaults();
        configureSliders();
    }

    public void selectFlozUnit() {
        literButton.setBackground(getResources().getDrawable(R.drawable.left_btn_off));
        flozButton.setBackground(getResources().getDrawable(R.drawable.right_water_btn_on));
        literButton.setTextColor(getResources().getColor(R.color.black));
        flozButton.setTextColor(getResources().getColor(R.color.white));
        literUnit = false;
        resetDefaults();
        configureSliders();
    }

    public void selectGlassContainer() {
        glassButton.setBackground(getResources().getDrawable(R.drawable.left_water_btn_on));
        bottleButton.setBackground(getResources().getDrawable(R.drawable.right_btn_off));
        glassButton.setTextColor(getResources().getColor(R.color.white));
        bottleButton.setTextColor(getResources().getColor(R.color.black));
        glassContainer = true;
        // The container picture follows the selection; the bottle selector uses bottle6 instead.
        containerImage.setImageDrawable(getResources().getDrawable(R.drawable.glass10));
        resetDefaults();
        configureSliders();
    }

    public void selectBottleContainer() {
        glassButton.setBackground(getResources().getDrawable(R.drawable.left_btn_off));
        bottleButton.setBackground(getResources().getDrawable(R.drawable.right_water_btn_on));
        glassButton.setTextColor(getResources().getColor(R.color.black));
        bottleButton.setTextColor(getResources().getColor(R.color.white));
        glassContainer = false;
        containerImage.setImageDrawable(getResources().getDrawable(R.drawable.bottle6));
        resetDefaults();
        configureSliders();
    }

    // Default goal and container volumes for both units
    public void resetDefaults() {
        literGoal = 3f;
        flozGoal = 100;
        literGlassVolume = 0.25f;
        literBottleVolume = 0.5f;
        flozGlassVolume = 10;
        flozBottleVolume = 10;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is first given the app locale by LocaleHelper and then wrapped by
        // ViewPumpContextWrapper, so view inflation in this activity goes through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(newBase)));
    }

    /**
     * Sets each slider's range and step, then its value from the fields. Ranges: liters goal 0.1
     * to 5 in 0.1 steps, glass 0.1 to 0.5 and bottle 0.1 to 1.5 in 0.05 steps; fluid ounces goal 1
     * to 170, glass 1 to 20 and bottle 1 to 40, all in steps of 1. The value handed to setValue is
     * expected to lie inside the range just set and on its step grid.
     */
    public void configureSliders() {
        if (literUnit) {
            goalSlider.setValueFrom(0.1f);
            goalSlider.setValueTo(5f);
            goalSlider.setStepSize(0.1f);
            goalSlider.setValue(literGoal);

            if (glassContainer) {
                volumeSlider.setValueFrom(0.1f);
                volumeSlider.setValueTo(0.5f);
                volumeSlider.setStepSize(0.05f);
                volumeSlider.setValue(literGlassVolume);
            } else {
                volumeSlider.setValueFrom(0.1f);
                volumeSlider.setValueTo(1.5f);
                volumeSlider.setStepSize(0.05f);
                volumeSlider.setValue(literBottleVolume);
            }
        } else {
            goalSlider.setValueFrom(1f);
            goalSlider.setValueTo(170f);
            goalSlider.setStepSize(1f);
            goalSlider.setValue(flozGoal);

            if (glassContainer) {
                volumeSlider.setValueFrom(1f);
                volumeSlider.setValueTo(20f);
                volumeSlider.setStepSize(1f);
                volumeSlider.setValue(flozGlassVolume);
            } else {
                volumeSlider.setValueFrom(1f);
                volumeSlider.setValueTo(40f);
                volumeSlider.setStepSize(1f);
                volumeSlider.setValue(flozBottleVolume);
            }
        }
        // Recomputed here too, so the count stays in step with the sliders even if no change
        // callback ran.
        updateFinalText();
    }

    public void updateGoalLabel() {
        String goal;
        if (literUnit) {
            // Locale.US keeps a dot as the decimal separator whatever locale LocaleHelper applied;
            // one decimal matches the 0.1 goal step, e.g. 2.5 shows as "2.5".
            goal = String.format(Locale.US, "%.1f", goalSlider.getValue()) + " " + getString(R.string.liter0);
        } else {
            // The int cast drops any fraction, which the whole-number step of the fluid-ounce
            // range leaves as zero.
            goal = (int) goalSlider.getValue() + " " + getString(R.string.floz0);
        }
        goalValue.setText(goal);
        updateFinalText();
    }

    public void updateVolumeLabel() {
        String value;
        if (literUnit) {
            // Two decimals match the 0.05 step, so a 0.25 glass shows as "0.25" rather than being
            // rounded.
            value = String.format(Locale.US, "%.2f", volumeSlider.getValue()) + " " + getString(R.string.liter0);
        } else {
            value = (int) volumeSlider.getValue() + " " + getString(R.string.floz0);
        }
        volumeValue.setText(value);
        updateFinalText();
    }

    /**
     * The count is the goal divided by one container's volume, truncated by the int cast. Example:
     * 3 L over 0.25 L is 12, giving "12 glasses"; 2 L over 0.3 L is 6.67, giving "6 glasses". The
     * singular string is used only when the ratio is exactly 1, e.g. a 0.5 L goal with a 0.5 L
     * glass. Both sliders are read in the same unit, so the ratio needs no conversion.
     */
    public void updateFinalText() {
        float val = goalSlider.getValue() / volumeSlider.getValue();
        String finalString = (int) val + " ";
        if (glassContainer) {
            if (val == 1) {
                finalString += getString(R.string.glass);
            } else {
                finalString += getString(R.string.glasses);
            }
        } else {
            if (val == 1) {
                finalString += getString(R.string.bottle);
            } else {
                finalString += getString(R.string.bottles);
            }
        }
        finalText.setText(finalString);
    }

    /**
     * Stores the raw slider values in the chosen unit, with codes 1 and 2 that loadSavedGoal reads
     * back, and updates the GoalWater object loaded in onCreate before handing it to the database.
     */
    public void saveGoal() {
        if (literUnit) {
            goalWater.setUnit(1);
        } else {
            goalWater.setUnit(2);
        }
        if (glassContainer) {
            goalWater.setContainer(1);
        } else {
            goalWater.setContainer(2);
        }
        goalWater.setGoal(goalSlider.getValue());
        goalWater.setVolume(volumeSlider.getValue());
        goalStore.saveGoalWater(goalWater);
        // Closing right after saving returns the user to the previous screen.
        finish();
    }

    /**
     * Builds a fresh dialog on each call and stores it in infoDialog, which the button listener
     * dismisses.
     */
    public void showInfoDialog() {
        View infoLayout = LayoutInflater.from(this).inflate(R.layout.alert_water_info_layout, null);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(infoLayout);
        dialogBuilder.setCancelable(true);
        infoDialog = dialogBuilder.create();
        infoDialog.show();
        // Called after show(), so the window exists; a transparent window background lets the
        // inflated layout supply the dialog's visible shape.
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Looked up in the inflated dialog layout, not the activity, because these views exist
        // only there.
        gotItButton = infoLayout.findViewById(R.id.gotit_btn);
        alertTitle = infoLayout.findViewById(R.id.alert_title);
        alertDesc1 = infoLayout.findViewById(R.id.alert_desc1);
        alertDesc2 = infoLayout.findViewById(R.id.alert_desc2);
        alertDesc3 = infoLayout.findViewById(R.id.alert_desc3);
        papayaSource = infoLayout.findViewById(R.id.papaya_source);

        alertTitle.setTypeface(boldFont);
        alertDesc1.setTypeface(lightFont);
        alertDesc2.setTypeface(lightFont);
        alertDesc3.setTypeface(lightFont);
        papayaSource.setTypeface(lightFont);

        // The two strings are joined and parsed as HTML, and LinkMovementMethod makes any links in
        // the result respond to taps.
        String col = getString(R.string.papaya_source1) + " " + getString(R.string.papaya_source2);
        papayaSource.setMovementMethod(LinkMovementMethod.getInstance());
        papayaSource.setText(Html.fromHtml(col));

        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        });
    }
}
