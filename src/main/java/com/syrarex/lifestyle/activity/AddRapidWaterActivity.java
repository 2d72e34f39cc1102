/*
 * Runs a quick water-logging screen. It reads today's stored intake from LifestyleDatabase, turns
 * it into a whole number of drinks, and shows it as a glass or bottle picture, a counter, a volume
 * label and a progress bar. The plus and minus images change drinkCount, which every other method
 * reads. Each change plays a fill or empty frame animation, moves the bar by ten steps and,
 * through updateCountText, writes the new total back with saveWaterIntake. goalWater is set only
 * by loadTodayLog, so onCreate calls it before setClickListeners and before any tap can happen.
 */
package com.syrarex.lifestyle.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syrarex.lifestyle.Model.GoalWater;
import com.syrarex.lifestyle.Model.LogDaily;
import com.syrarex.lifestyle.R;

import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class AddRapidWaterActivity extends AppCompatActivity {
    /**
     * Shows either a static container image or, after a tap, an animated background; the code
     * swaps them by clearing one and setting the other.
     */
    private ImageView glassImage;
    private Typeface lightTypeface;
    private Typeface boldTypeface;
    private ImageView addGlassImage;
    private ImageView removeGlassImage;
    private TextView glassCountText;
    private TextView volumeText;
    private Button lunchAppButton;
    private Button closeAppButton;
    private ProgressBar progressBar;
    private LinearLayout waterLayout;
    /**
     * Whole drinks logged today, and the one piece of state that picks images, labels, progress
     * and the saved amount. It never drops below zero but has no upper limit.
     */
    private int drinkCount = 0;
    /**
     * Volume for the label in the goal's own unit, drinkCount × drink size, without the 0.03
     * factor used when saving.
     */
    private float totalVolume = 0.0f;
    private LifestyleDatabase waterRepository;
    private LogDaily todayLog;
    /**
     * Holds drink size, goal, unit and container type; everywhere, unit 1 and container 1 pick one
     * branch and any other value picks the other.
     */
    private GoalWater goalWater;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied to the base context first and ViewPump then wraps the result, so
        // both affect this activity's resources and inflated views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(newBase)));
    }

    /**
     * Picks the bottle fill animation for the count just reached, 1 to 5; larger counts leave the
     * background unchanged, and the add handler only starts an animation up to 5.
     */
    public void setBottleAddFrame(){
        if (drinkCount == 1) {
            glassImage.setBackgroundResource(R.drawable.bottle_1_2);
        } else if (drinkCount == 2) {
            glassImage.setBackgroundResource(R.drawable.bottle_2_3);
        } else if (drinkCount == 3) {
            glassImage.setBackgroundResource(R.drawable.bottle_3_4);
        } else if (drinkCount == 4) {
            glassImage.setBackgroundResource(R.drawable.bottle_4_5);
        } else if (drinkCount == 5) {
            glassImage.setBackgroundResource(R.drawable.bottle_5_6);
        }
    }

    /**
     * Same as setBottleAddFrame for the glass, with nine steps; from 10 drinks on nothing is set.
     */
    public void setGlassAddFrame(){
        if (drinkCount == 1) {
            glassImage.setBackgroundResource(R.drawable.fill_1_2);
        } else if (drinkCount == 2) {
            glassImage.setBackgroundResource(R.drawable.fill_2_3);
        } else if (drinkCount == 3) {
            glassImage.setBackgroundResource(R.drawable.fill_3_4);
        } else if (drinkCount == 4) {
            glassImage.setBackgroundResource(R.drawable.fill_4_5);
        } else if (drinkCount == 5) {
            glassImage.setBackgroundResource(R.drawable.fill_5_6);
        } else if (drinkCount == 6) {
            glassImage.setBackgroundResource(R.drawable.fill_6_7);
        } else if (drinkCount == 7) {
            glassImage.setBackgroundResource(R.drawable.fill_7_8);
        } else if (drinkCount == 8) {
            glassImage.setBackgroundResource(R.drawable.fill_8_9);
        } else if (drinkCount == 9) {
            glassImage.setBackgroundResource(R.drawable.fill_9_10);
        }
    }

    /**
     * Example: goal 2.0 and volume 0.25 give (int) 8.0 × 10 = 80, so eight drinks fill the bar.
     * The cast truncates before multiplying, so a goal of 2.1 also gives 8 × 10 = 80; further
     * drinks keep the bar at its maximum because ProgressBar clamps progress to max.
     */
    public void setProgressMax(){
        // Ten progress steps per drink
        int max = (int)(goalWater.getGoal() / goalWater.getVolume()) * 10;
        progressBar.setMax(max);;
    }

    /**
     * Shows the static picture for the current count with no animation. A glass shows glass1 for 0
     * drinks up to glass10 for 9 or more, and a bottle shows bottle1 up to bottle6 for 5 or more.
     * The background is cleared first so a leftover animation frame does not show behind it.
     */
    public void updateContainerImage(){
        glassImage.setBackground(null);
        if (goalWater.getContainer() == 1){
            if (drinkCount == 0) {
                glassImage.setImageDrawable(this.getDrawable(R.drawable.glass1));
            } else if (drinkCount == 1) {
                glassImage.setImageDrawable(this.getDrawable(R.drawable.glass2));
            } else if (drinkCount == 2) {
                glassImage.setImageDrawable(this.getDrawable(R.drawable.glass3));
            } else if (drinkCount == 3) {
                glassImage.setImageDrawable(this.getDrawable(R.drawable.glass4));
            } else if (drinkCount == 4) {
                glassImage.setImageDrawable(this.getDrawable(R.drawable.glass5));
            } else if (drinkCount == 5) {
                glassImage.setImageDrawable(this.getDrawable(R.drawable.glass6));
            } else if (drinkCount == 6) {
                glassImage.setImageDrawable(this.getDrawable(R.drawable.glass7));
            } else if (drinkCount == 7) {
                glassImage.setImageDrawable(this.getDrawable(R.drawable.glass8));
            } else if (drinkCount == 8) {
                glassImage.setImageDrawable(this.getDrawable(R.drawable.glass9));
            } else {
                glassImage.setImageDrawable(this.getDrawable(R.drawable.glass10));
            }
        }else {
            if (drinkCount == 0) {
                glassImage.setImageDrawable(this.getDrawable(R.drawable.bottle1));
            } else if (drinkCount == 1) {
                glassImage.setImageDrawable(this.getDrawable(R.drawable.bottle2));
            } else if (drinkCount == 2) {
                glassImage.setImageDrawable(this.getDrawable(R.drawable.bottle3));
            } else if (drinkCount == 3) {
                glassImage.setImageDrawable(this.getDrawable(R.drawable.bottle4));
            } else if (drinkCount == 4) {
                glassImage.setImageDrawable(this.getDrawable(R.drawable.bottle5));
            } else {
                glassImage.setImageDrawable(this.getDrawable(R.drawable.bottle6));
            }
        }
    }

    /**
     * goalWater must be non-null, because setProgressMax and everything after it dereference it.
     * The count is recovered by dividing the stored amount by the drink size, undoing the scaling
     * in saveWaterIntake. For unit 1, a stored 1.0 with volume 0.25 gives 4. Partial drinks are
     * truncated after rounding to two decimals, as the dashboard does, so float error (a 16 oz
     * bottle stored as 0.48 L reads back as 0.99999… bottles) does not drop a drink.
     */
    public void loadTodayLog(){
        todayLog = waterRepository.getTodayLog();
        goalWater = waterRepository.getGoalWater();
        setProgressMax();
        if (todayLog != null) {
            double water = todayLog.getWater();
            if (goalWater.getUnit() == 1)
                drinkCount = (int) (Math.round(water / goalWater.getVolume() * 100) / 100.0);
            else
                drinkCount = (int) (Math.round(water / (goalWater.getVolume()*0.03) * 100) / 100.0);
        }
        else
            drinkCount = 0;

        // updateCountText also saves, so opening the screen rewrites today's amount as drinkCount
        // × drink size. For unit 1, a stored 1.1 with volume 0.25 reads as 4.4, truncates to 4,
        // and is saved back as 1.0.
        updateContainerImage();

        updateCountText();

        // After one second the bar fills from 0 to drinkCount × 10 over 500 ms; for example, 3
        // drinks animate to 30.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, drinkCount*10);
                animation.setDuration(500);
                animation.setInterpolator(new LinearInterpolator());
                animation.start();
            }
        }, 1000);
    }

    /**
     * Needs goalWater, so it runs after loadTodayLog. It sets the empty container as background,
     * then installs the add and remove handlers.
     */
    public void setClickListeners(){
        if (goalWater.getContainer() == 1) {
            glassImage.setBackgroundResource(R.drawable.glass1);
        } else {
            glassImage.setBackgroundResource(R.drawable.bottle1);
        }

        // Both handlers follow the same steps: change the count, pick and start a frame animation,
        // move the bar by ten, and refresh the labels, which also saves.
        addGlassImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drinkCount++;
                if (goalWater.getContainer() == 1) {
                    // Up to nine glasses, the static image is cleared so the animated background
                    // shows. Beyond that, the image and background stay as they are and only the
                    // counter and bar move.
                    if (drinkCount <= 9)
                        glassImage.setImageDrawable(null);
                    setGlassAddFrame();
                    if (drinkCount <= 9)
                        ((AnimationDrawable) glassImage.getBackground()).start();
                } else{
                    if (drinkCount <= 5)
                        glassImage.setImageDrawable(null);
                    setBottleAddFrame();
                    if (drinkCount <= 5)
                        ((AnimationDrawable) glassImage.getBackground()).start();
                }

                // Animates from the previous step to the new one, for example from 20 to 30 on the
                // third drink.
                ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", (drinkCount-1)*10, drinkCount*10);
                animation.setDuration(250);
                animation.setInterpolator(new LinearInterpolator());
                animation.start();

                updateCountText();
            }
        });

        removeGlassImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count stops at zero, so removing at zero leaves it at zero.
                if (drinkCount > 0)
                    drinkCount--;
                if (goalWater.getContainer() == 1) {
                    // Remove frames are chosen by the count after decrementing, so going from 9
                    // glasses to 8 plays unfill_10_9. When the new count is above 8 glasses or
                    // above 4 bottles, no frame plays.
                    if (drinkCount <= 8)
                        glassImage.setImageDrawable(null);
                    setGlassRemoveFrame();
                    if (drinkCount <= 8)
                        ((AnimationDrawable) glassImage.getBackground()).start();
                } else{
                    if (drinkCount <= 4)
                        glassImage.setImageDrawable(null);
                    setBottleRemoveFrame();
                    if (drinkCount <= 4)
                        ((AnimationDrawable) glassImage.getBackground()).start();
                }

                // Runs the bar back from (drinkCount + 1) × 10 to drinkCount × 10, for example
                // from 30 to 20 when going from three drinks to two.
                ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", (drinkCount+1)*10, drinkCount*10);
                animation.setDuration(250);
                animation.setInterpolator(new LinearInterpolator());
                animation.start();
                updateCountText();
            }
        });
    }

    /**
     * Chooses the bottle emptying animation by the count reached after removal, 4 down to 0; other
     * counts leave the background unchanged.
     */
    public void setBottleRemoveFrame(){
        if (drinkCount == 4) {
            glassImage.setBackgroundResource(R.drawable.unbottle_6_5);
        } else if (drinkCount == 3) {
            glassImage.setBackgroundResource(R.drawable.unbottle_5_4);
        } else if (drinkCount == 2) {
            glassImage.setBackgroundResource(R.drawable.unbottle_4_3);
        } else if (drinkCount == 1) {
            glassImage.setBackgroundResource(R.drawable.unbottle_3_2);
        } else if (drinkCount == 0) {
            glassImage.setBackgroundResource(R.drawable.unbottle_2_1);
        }
    }

    /**
     * Chooses the glass emptying animation by the count reached after removal, 8 down to 0; other
     * counts leave the background unchanged.
     */
    public void setGlassRemoveFrame(){
        if (drinkCount == 8) {
            glassImage.setBackgroundResource(R.drawable.unfill_10_9);
        } else if (drinkCount == 7) {
            glassImage.setBackgroundResource(R.drawable.unfill_9_8);
        } else if (drinkCount == 6) {
            glassImage.setBackgroundResource(R.drawable.unfill_8_7);
        } else if (drinkCount == 5) {
            glassImage.setBackgroundResource(R.drawable.unfill_7_6);
        } else if (drinkCount == 4) {
            glassImage.setBackgroundResource(R.drawable.unfill_6_5);
        } else if (drinkCount == 3) {
            glassImage.setBackgroundResource(R.drawable.unfill_5_4);
        } else if (drinkCount == 2) {
            glassImage.setBackgroundResource(R.drawable.unfill_4_3);
        } else if (drinkCount == 1) {
            glassImage.setBackgroundResource(R.drawable.unfill_3_2);
        } else if (drinkCount == 0) {
            glassImage.setBackgroundResource(R.drawable.unfill_2_1);
        }
    }

    /**
     * Unit 1 stores drinkCount × volume directly, so 4 × 0.25 = 1.0. Otherwise 3 drinks of 16
     * store 3 × 16 × 0.03 = 1.44. loadTodayLog divides by the same factor to read it back.
     */
    public void saveWaterIntake(){
        double water;
        // Units other than 1 are scaled by 0.03 before being stored
        if (goalWater.getUnit() == 1)
            water = drinkCount * goalWater.getVolume();
        else
            water = drinkCount * goalWater.getVolume() * 0.03;
        waterRepository.saveWater(water);
    }

    /**
     * Refreshes both labels from drinkCount and then saves, so every count change and every load
     * is written at once. Counts of one or more use the plural strings; zero uses the singular
     * ones.
     */
    public void updateCountText(){
        if (drinkCount >= 1) {
            if (goalWater.getContainer() == 1)
                glassCountText.setText(drinkCount + " " + getString(R.string.glasses));
            else
                glassCountText.setText(drinkCount + " " + getString(R.string.bottles));
            // The label uses the unscaled drink size in the goal's unit, so 3 × 0.25 shows as
            // "0.75" and the zero branch shows "0.0".
            totalVolume = drinkCount * goalWater.getVolume();
            if (goalWater.getUnit() == 1)
                volumeText.setText(totalVolume + " " + getString(R.string.liter00));
            else
                volumeText.setText(totalVolume + " " + getString(R.string.floz0));
        }else {
            if (goalWater.getContainer() == 1)
                glassCountText.setText(drinkCount + " " +getString(R.string.glass));
            else
                glassCountText.setText(drinkCount + " " +getString(R.string.bottle));
            totalVolume = 0.0f;
            if (goalWater.getUnit() == 1)
                volumeText.setText(totalVolume + " " + getString(R.string.liter00));
            else
                volumeText.setText(totalVolume + " " + getString(R.string.floz0));
        }
        saveWaterIntake();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_rapid_water);
        // Portrait is requested on every SDK level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        glassImage = findViewById(R.id.glass_img);
        addGlassImage = findViewById(R.id.add_glass);
        removeGlassImage = findViewById(R.id.remove_glass);
        glassCountText = findViewById(R.id.glass_count);
        volumeText = findViewById(R.id.volume_count);
        lunchAppButton = findViewById(R.id.lunch_app);
        closeAppButton = findViewById(R.id.close_app);
        progressBar = findViewById(R.id.progressbar_water);
        waterLayout = findViewById(R.id.water_layout);

        lightTypeface = ResourcesCompat.getFont(this, R.font.light);
        boldTypeface = ResourcesCompat.getFont(this, R.font.bold);

        glassCountText.setTypeface(boldTypeface);

        // Created before loadTodayLog, which reads from it.
        waterRepository = new LifestyleDatabase(this);

        lunchAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the current task, starts MainActivity as the root of a new one, then
                // finishes this screen.
                Intent intent = new Intent(AddRapidWaterActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

        closeAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run before setClickListeners, which reads the goalWater set here.
        loadTodayLog();
        setClickListeners();

        // Half a second after creation, the content layout is made visible and faded in over 500
        // ms. The bar animation starts later, one second after loadTodayLog.
        Handler mhandler = new Handler();
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                waterLayout.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).duration(500).repeat(0).playOn(waterLayout);
            }
        }, 500);
    }
}
