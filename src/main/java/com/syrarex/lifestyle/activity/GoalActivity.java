/*
 * Runs a seven-page goal wizard in a pager that cannot be swiped, so pages change only through
 * goToNextPage and goToPreviousPage. The next button, the back arrow and the system back key all
 * feed those two methods. Each forward step first asks that page's fragment to validate. When
 * flowType is 2 the forward and backward steps both jump over pages 3 and 5. The static goal and
 * macros are loaded from LifestyleDatabase in onCreate, or reset to defaults when nothing is
 * stored. On the last page the fragments' save methods run before saveGoalAndFinish writes goal
 * back.
 */
package com.syrarex.lifestyle.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.adapter.TabPagerAdapter;
import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import database.SlidePageTransformer;
import app.goal.ActivityLevelFragment;
import app.goal.BmiGaugeFragment;
import app.goal.CalorieChartFragment;
import app.goal.GoalTypeFragment;
import app.goal.GoalWeightFragment;
import app.goal.GoalWeightFragment2;
import app.goal.SecondOptionFragment;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.Model.Goal;
import com.syrarex.lifestyle.Model.Macros;
import com.syrarex.lifestyle.classes.NonSwipeableViewPager;

public class GoalActivity extends AppCompatActivity {

    private ImageView backButton, deleteButton;
    private NonSwipeableViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private TextView titleText;
    private Button nextButton;

    private Typeface lightFont, boldFont, mediumFont;

    private LifestyleDatabase goalRepository;

    private BmiGaugeFragment goalFragment1;
    private GoalTypeFragment goalFragment2;
    private GoalWeightFragment goalFragment3;
    private GoalWeightFragment2 goalFragment4;
    private ActivityLevelFragment goalFragment5;
    private SecondOptionFragment goalFragment6;
    private CalorieChartFragment goalFragment7;

    /**
     * Static, so the value outlives this activity; onCreate sets it back to 0 on every launch.
     */
    public static int flowType; // 2 skips the target weight and second option pages
    /**
     * Null until onCreate loads or resets it; saveGoalAndFinish passes this same object to the
     * repository after every fragment save call has run.
     */
    public static Goal goal = null;
    public static Macros macros;

    public void resetGoal() {
        // Default goal for a new entry: empty strings and zeros, except the eighth argument, which
        // is 0.5.
        goal = new Goal("", 0, 0, 0, 0, 0, 0, (float) 0.5, "", "", 0.0, 0.0, 0.0, 0.0);
    }

    @Override
    protected void attachBaseContext(Context baseContext) {
        // The locale is applied first, and ViewPump then wraps that localized context, so both
        // take effect for this activity.
        Context context = LocaleHelper.applyLocale(baseContext);
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    /**
     * These accessors read live values from the page fragments, so they work only after setupPager
     * has assigned the fragment fields.
     */
    public int getSelectedOption() {
        return goalFragment5.getSelectedIndex();
    }

    public float getWeightValue() {
        return goalFragment3.getWeightKg();
    }

    public int getSecondOption() {
        return goalFragment6.getSecondOptionValue();
    }

    public float getTargetValue() {
        return goalFragment4.getWeightKg();
    }

    /**
     * Pushes the stored goal into the fragments at pages 1 to 4; onCreate calls it only in edit
     * mode, through a 500 ms delayed post.
     */
    public void loadFragmentValues() {

        goalFragment2.loadGoalType();
        goalFragment3.restoreMode();
        goalFragment4.loadGoalWeight();
        goalFragment5.restoreSelection();
    }

    public void setupPager(Bundle savedInstanceState) {

        // A new adapter is built on every call, and the fragments are then added to it in page
        // order.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        // After recreation, the fragment manager hands back the instances that onSaveInstanceState
        // registered under the same string keys, so the pager keeps the restored fragments instead
        // of new, empty ones.
        if (savedInstanceState != null) {
            goalFragment1 = (BmiGaugeFragment) getSupportFragmentManager().getFragment(savedInstanceState, getString(R.string.goal1));
            goalFragment2 = (GoalTypeFragment) getSupportFragmentManager().getFragment(savedInstanceState, getString(R.string.goal2));
            goalFragment3 = (GoalWeightFragment) getSupportFragmentManager().getFragment(savedInstanceState, getString(R.string.goal3));
            goalFragment4 = (GoalWeightFragment2) getSupportFragmentManager().getFragment(savedInstanceState, getString(R.string.goal4));
            goalFragment5 = (ActivityLevelFragment) getSupportFragmentManager().getFragment(savedInstanceState, getString(R.string.goal5));
            goalFragment6 = (SecondOptionFragment) getSupportFragmentManager().getFragment(savedInstanceState, getString(R.string.goal6));
            goalFragment7 = (CalorieChartFragment) getSupportFragmentManager().getFragment(savedInstanceState, getString(R.string.goal7));

        } else {
            goalFragment1 = new BmiGaugeFragment();
            goalFragment2 = new GoalTypeFragment();
            goalFragment3 = new GoalWeightFragment();
            goalFragment4 = new GoalWeightFragment2();
            goalFragment5 = new ActivityLevelFragment();
            goalFragment6 = new SecondOptionFragment();
            goalFragment7 = new CalorieChartFragment();
        }

        // Insertion order fixes the page indexes 0 to 6, which the hard-coded numbers in
        // goToNextPage and goToPreviousPage depend on.
        pagerAdapter.addFragment(goalFragment1, getString(R.string.goal1));
        pagerAdapter.addFragment(goalFragment2, getString(R.string.goal2));
        pagerAdapter.addFragment(goalFragment3, getString(R.string.goal3));
        pagerAdapter.addFragment(goalFragment4, getString(R.string.goal4));
        pagerAdapter.addFragment(goalFragment5, getString(R.string.goal5));
        pagerAdapter.addFragment(goalFragment6, getString(R.string.goal6));
        pagerAdapter.addFragment(goalFragment7, getString(R.string.goal7));

        // A limit of 7 covers all seven pages, so every fragment stays alive while the user is on
        // any page, and the getters and save calls can reach all of them.
        viewPager.setOffscreenPageLimit(7);
        viewPager.setAdapter(pagerAdapter);

        // The true argument reverses the drawing order of pages for the slide transformer.
        viewPager.setPageTransformer(true, new SlidePageTransformer());

        viewPager.setCurrentItem(0, true);

        nextButton.setText(getString(R.string.next_btn));

        // goToNextPage replaces this listener on the last page, and goToPreviousPage puts it back.
        nextButton.setOnClickListener(v -> {
            goToNextPage();
        });
    }

    /**
     * Walks one page back, and on page 0 closes the activity instead. With flowType 2 it mirrors
     * the forward skips without animation: page 4 goes back to 2 and page 6 goes back to 4. The
     * button text is reset first so that leaving the last page drops its final label.
     */
    public void goToPreviousPage() {
        int curPage = viewPager.getCurrentItem();

        nextButton.setText(getString(R.string.next_btn));

        if (curPage == 0) {
            finish();
        } else if (curPage == 1) {
            viewPager.setCurrentItem(0, true);
        } else if (curPage == 2) {
            viewPager.setCurrentItem(1, true);
        } else if (curPage == 3) {
            viewPager.setCurrentItem(2, true);
        } else if (curPage == 4) {
            if (flowType == 2)
                viewPager.setCurrentItem(2, false);
            else {
                viewPager.setCurrentItem(3, true);
            }

        } else if (curPage == 5) {
            viewPager.setCurrentItem(4, true);
        } else if (curPage == 6) {
            if (flowType == 2)
                viewPager.setCurrentItem(4, false);
            else
                viewPager.setCurrentItem(5, true);

            // Hides the chart when leaving the last page; goToNextPage animates it again on the
            // next arrival.
            goalFragment7.hidePieChart();
        }

        // Reinstalls the next-page listener, because arriving on the last page swapped it for
        // saveGoalAndFinish.
        nextButton.setOnClickListener(v -> {
            goToNextPage();
        });
    }

    /**
     * Advances one page only if the current page's fragment check passes; otherwise the page stays
     * put. Page 0 and page 5 advance without any check. Page 6 has no branch, because there the
     * button's listener is saveGoalAndFinish.
     */
    public void goToNextPage() {
        int curPage = viewPager.getCurrentItem();

        if (curPage == 0) {
            viewPager.setCurrentItem(1, true);
            nextButton.setText(getString(R.string.next_btn));
        } else if (curPage == 1) {
            if (goalFragment2.checkGoalSelected()) {
                viewPager.setCurrentItem(2, true);
                nextButton.setText(getString(R.string.next_btn));
            }
        } else if (curPage == 2) {
            if (goalFragment3.isWeightValid()) {
                // For example, with flowType 2 a valid weight on page 2 goes straight to page 4
                // and skips the target weight page.
                if (flowType == 2)
                    viewPager.setCurrentItem(4, false);
                else
                    viewPager.setCurrentItem(3, true);

                nextButton.setText(getString(R.string.next_btn));
            }
        } else if (curPage == 3) {
            boolean isLimitValid = goalFragment4.validateWeight();
            if (isLimitValid) {
                viewPager.setCurrentItem(4, true);
                nextButton.setText(getString(R.string.next_btn));
            }
        } else if (curPage == 4) {
            // The returned boolean is treated as whether an activity level was selected; false
            // keeps the user on page 4.
            boolean optionSelected = goalFragment5.animateInitialPulse();
            if (optionSelected) {

                if (flowType == 2) {
                    viewPager.setCurrentItem(6, false);
                    // The page 5 options are refreshed even though this path jumps over that page.
                    goalFragment6.refreshOptions();
                    goalFragment7.animateCalories();
                    nextButton.setText(getString(R.string.lets_go));

                    // On the last page the button stops advancing and saves instead.
                    nextButton.setOnClickListener(v -> {
                        saveGoalAndFinish();
                    });

                } else {
                    // Options are refreshed before page 5 is shown, so it opens with current
                    // values.
                    goalFragment6.refreshOptions();

                    viewPager.setCurrentItem(5, true);
                    nextButton.setText(getString(R.string.next_btn));
                }
            }
        } else if (curPage == 5) {
            viewPager.setCurrentItem(6, true);
            goalFragment7.animateCalories();
            nextButton.setText(getString(R.string.lets_go));

            nextButton.setOnClickListener(v -> {
                saveGoalAndFinish();
            });
        }
    }

    /**
     * Clears the inputs on both weight pages, at indexes 2 and 3.
     */
    public void applyWeightSettings() {
        goalFragment3.clearInputs();
        goalFragment4.clearInputs();
    }

    /**
     * Each fragment save runs before the repository call so the goal object is written in full
     * first. Page 0 to page 5 are saved, and the chart page has no save call.
     */
    public void saveGoalAndFinish() {

        goalFragment1.saveProfile();
        goalFragment2.saveGoalType();
        goalFragment3.saveWeight();
        goalFragment4.saveGoalWeight();
        goalFragment5.saveSelection();
        goalFragment6.saveSecondOption();

        goalRepository.saveGoal(goal);

        finish();
    }

    @Override
    public void onBackPressed() {
        // System back follows the wizard's back steps instead of leaving directly; it closes the
        // activity only from page 0.
        goToPreviousPage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goal);

        // Portrait is locked on every API level except 26.
        if (Build.VERSION.SDK_INT != 26){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        deleteButton = findViewById(R.id.delete_btn);
        backButton = findViewById(R.id.back_btn);
        viewPager = findViewById(R.id.viewPager);
        titleText = findViewById(R.id.my_goal);
        nextButton = findViewById(R.id.next_btn);

        lightFont = ResourcesCompat.getFont(this, R.font.light);
        boldFont = ResourcesCompat.getFont(this, R.font.bold);
        mediumFont = ResourcesCompat.getFont(this, R.font.medium);

        titleText.setTypeface(boldFont);
        nextButton.setTypeface(mediumFont);

        goalRepository = new LifestyleDatabase(this);

        backButton.setOnClickListener(v -> {
            goToPreviousPage();
        });

        flowType = 0;

        // Must come after the findViewById calls, since setupPager uses viewPager and nextButton.
        setupPager(savedInstanceState);

        goal = goalRepository.getGoal();
        macros = goalRepository.getMacros();

        // A null result means no goal is stored: the delete button is hidden and a default goal is
        // created.
        if (goal == null) {
            deleteButton.setVisibility(View.GONE);
            // new goal
            resetGoal();
        } else {
            // edit goal
            deleteButton.setVisibility(View.VISIBLE);

            // The Handler runs on this activity's main thread and loads the stored values into the
            // fragments after 500 ms.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    loadFragmentValues();
                }
            }, 500);
        }

        // Deletes the stored goal and closes the activity without running any fragment save.
        deleteButton.setOnClickListener(v -> {
            goalRepository.deleteGoal();
            finish();
        });
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Registers each of the seven fragments under the same key that setupPager reads back on
        // recreation.
        getSupportFragmentManager().putFragment(outState,
                getString(R.string.goal1),
                goalFragment1);

        getSupportFragmentManager().putFragment(outState,
                getString(R.string.goal2),
                goalFragment2);

        getSupportFragmentManager().putFragment(outState,
                getString(R.string.goal3),
                goalFragment3);

        getSupportFragmentManager().putFragment(outState,
                getString(R.string.goal4),
                goalFragment4);

        getSupportFragmentManager().putFragment(outState,
                getString(R.string.goal5),
                goalFragment5);

        getSupportFragmentManager().putFragment(outState,
                getString(R.string.goal6),
                goalFragment6);

        getSupportFragmentManager().putFragment(outState,
                getString(R.string.goal7),
                goalFragment7);

    }
}
