/*
 * Drives a one-day dashboard screen: onCreateView inflates the layout, looks up every view, sets
 * fonts and click handlers, loads the nutrient budget and restores the stored day, and each
 * onResume then reloads the goal card, the day's summary and the water buttons through
 * refreshContent. The day on show lives in selectedCalendar; every way of changing it (arrows,
 * dialog buttons) runs updateDateLabel, then saveSelectedDate, then refreshSummary, so the header,
 * the stored day and the figures move together. The water count glassesDrunk is shared by the
 * image, label and save helpers, and goalWater must be loaded by refreshSummary before any of them
 * run. activity is set in onAttach and cleared in onDetach, and nearly every method reaches
 * resources, Glide and intents through it.
 */
package app.home;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import app.database.BudgetProvider;
import app.database.LifestyleDatabase;
import app.database.MainOfferBanner;
import app.database.SyncManager;
import app.session.AppConstants;
import app.session.PreferenceStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syrarex.lifestyle.Model.Budget;
import com.syrarex.lifestyle.Model.Goal;
import com.syrarex.lifestyle.Model.GoalWater;
import com.syrarex.lifestyle.Model.LogDaily;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.AccountActivity;
import com.syrarex.lifestyle.activity.AddBloodGlucose;
import com.syrarex.lifestyle.activity.AddBloodPressure;
import com.syrarex.lifestyle.activity.ChartActivity;
import com.syrarex.lifestyle.activity.ConnectedAppsActivity;
import com.syrarex.lifestyle.activity.ExerciseActivity;
import com.syrarex.lifestyle.activity.ExerciseOverviewActivity;
import com.syrarex.lifestyle.activity.GoalActivity;
import com.syrarex.lifestyle.activity.MealOverviewActivity;
import com.syrarex.lifestyle.activity.SettingActivity;
import com.google.android.material.appbar.AppBarLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DashboardFragment extends Fragment{

    private TextView goalTitle, goalDesc, appName, dateText, fatLabel, proteinLabel, carbLabel, eatenValue, eatenLabel, burnedValue, burnedLabel, calorieValue, calorieLabel,dayValue, hourValue, minuteValue, secondValue, dot1, dot2, dot3, offerText, chartTitle, chartDesc;
    private TextView fatLeft, proteinLeft, carbLeft, stepText, stepGoalText, breakfastTotal, lunchTotal, dinnerTotal, snackTotal, exerciseTotal, lastSugar, lastPressure, breakfastSuggestion, lunchSuggestion, dinnerSuggestion, snackSuggestion, exerciseSuggestion,pressureSuggestion,sugarSuggestion;

    private ImageView glassImage, breakfastImage, lunchImage, dinnerImage, snackImage, exerciseImage, addGlassButton,removeGlassButton;

    private AppBarLayout appBarLayout;

    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;

    private TextView glassCount,volumeCount, exerciseLabel;

    private RelativeLayout fadeLayout;
    private LinearLayout datePickerLayout, forwardDateLayout, backwardDateLayout, pressureLayout,sugarLayout, addExerciseLayout;
    private CardView goalLayout, chartLayout, offerLayout, pedometerLayout, exerciseLayout, breakfastLayout, lunchLayout, dinnerLayout, snackLayout;
    private ProgressBar calorieProgress, fatProgress, proteinProgress, carbProgress, stepProgress;

    private Toolbar toolbar;



    /**
     * Number of containers shown for the day; refreshSummary rebuilds it from the stored water
     * amount, the add and remove buttons change it, and it picks the image frame, the labels and
     * the saved amount.
     */
    private int glassesDrunk = 0;
    /**
     * Recomputed by updateGlassLabels as glassesDrunk times the container volume, so it only holds
     * a value after that method runs.
     */
    private float waterVolume = 0;

    /**
     * Set only in onAttach when the context is an Activity and set back to null in onDetach, so
     * the Glide, drawable, dialog and intent calls that go through it need the fragment attached.
     */
    private Activity activity;
    /**
     * Built when the fragment object is created and rebuilt only when the date dialog opens;
     * updateDateLabel compares selectedCalendar against it to decide whether the header reads as
     * today.
     */
    private Calendar todayCalendar = Calendar.getInstance();
    /**
     * The day the dashboard shows; loadSelectedDate replaces it with a fresh instance, while the
     * arrows and dialog buttons change it in place.
     */
    private Calendar selectedCalendar = Calendar.getInstance();

    /**
     * Bound once per view creation with the offer card, the day, hour, minute and second fields
     * and the offer text.
     */
    private MainOfferBanner summaryBinder = new MainOfferBanner();

    private Display display;
    /**
     * startInitialSync is called on it with the activity on every refreshContent, so each resume
     * starts a sync.
     */
    private SyncManager pedometerHelper = new SyncManager();
    /**
     * A field rather than a local because the delayed runnable in refreshSummary reads it when it
     * runs, 150 ms later, not when it is posted.
     */
    private int steps = 0;

    /**
     * Loaded once in onCreateView; refreshSummary reads it on every refresh, which works because
     * onCreateView runs before onResume.
     */
    private Budget budget;
    private Goal goal;
    /**
     * Reloaded on each refreshSummary; getContainer() == 1 selects the glass art and wording and
     * any other value the bottle, while getUnit() == 1 selects the liter00 label and the plain
     * volume factor.
     */
    private GoalWater goalWater;

    private BudgetProvider budgetProvider = new BudgetProvider();
    private LogDaily dailyLog;

    private Typeface boldFont, lightFont, mediumFont;
    private LifestyleDatabase healthRepo;
    /**
     * Written by updateDateLabel alongside the header text; true only when the selected day
     * matches todayCalendar in both day of year and year.
     */
    private boolean isToday = false;

    private DatePicker datePicker;
    private Button todayButton, doneButton, scopeButton;

    /**
     * dayOfMonth, month and year are refreshed as a side effect of every updateDateLabel call;
     * month keeps Calendar's zero-based value.
     */
    private int dayOfMonth;
    private int month;
    private int year;
    private String monthName, dateLabel;

    private View rootView;

    /**
     * Last readings as returned by the repository, shown as text under the pressure and glucose
     * cards.
     */
    private String lastPressureText, lastSugarText;

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference here means any callback still queued after detach, such as the
        // delayed progress animations, must not reach through activity.
        activity = null;
    }


    /**
     * Stores the day's water as glassesDrunk times the container volume, with the extra factor on
     * the other branch. Example: 3 glasses of 0.25 with unit 1 saves 0.75; 3 of 8 with any other
     * unit saves 3 × 8 × 0.03 = 0.72. refreshSummary divides by the same factors to turn the
     * stored amount back into a count.
     */
    public void saveWaterIntake() {

        double waterAmount = 0;
        // Non-litre volumes are scaled by 0.03 before saving
        if (goalWater.getUnit() == 1) {
            waterAmount = glassesDrunk * goalWater.getVolume();
        } else {
            waterAmount = glassesDrunk * goalWater.getVolume() * 0.03d;
        }

        healthRepo.saveWater(waterAmount);
    }


    /**
     * Turns a string into a float and answers 0 when it cannot be parsed; in this class it only
     * receives String.format output produced with Locale.US, so the decimal point is always a dot.
     */
    public float parseFloatSafe(String value) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException exception) {
            return 0f;
        }
    }


    /**
     * Writes the count and total volume labels. A count of 1 or more uses the plural word (glasses
     * or bottles), 0 uses the singular. Example: 4 glasses of 0.25 with unit 1 gives waterVolume
     * 1.0, shown as "1" followed by the liter00 string.
     */
    public void updateGlassLabels() {

        if (glassesDrunk >= 1) {

            if (goalWater.getContainer() == 1) {
                glassCount.setText(glassesDrunk + " " + getString(R.string.glasses));
            } else {
                glassCount.setText(glassesDrunk + " " + getString(R.string.bottles));
            }

            // The volume is count times container size with no unit factor, so it is shown in the
            // container's own unit, unlike the amount saveWaterIntake stores.
            waterVolume = glassesDrunk * goalWater.getVolume();

            if (goalWater.getUnit() == 1) {

                volumeCount.setText(formatVolume(waterVolume) + " "+ getString(R.string.liter00));

            } else {

                volumeCount.setText(formatVolume(waterVolume) + " "+ getString(R.string.floz0));

            }

        } else {

            if (goalWater.getContainer() == 1) {
                glassCount.setText(glassesDrunk + " " + getString(R.string.glass));
            } else {
                glassCount.setText(glassesDrunk + " " + getString(R.string.bottle));
            }
            // Reset to 0 here rather than computed, so a count of 0 always shows "0" whatever the
            // container size.
            waterVolume = 0;
            if (goalWater.getUnit() == 1) {

                volumeCount.setText(formatVolume(waterVolume) + " "+ getString(R.string.liter00));

            } else {

                volumeCount.setText(formatVolume(waterVolume) + " "+ getString(R.string.floz0));

            }

        }
    }


    @Override
    public void onResume() {
        // Content is refreshed before super.onResume(), so the labels and buttons are rebuilt from
        // the repository on every return to this screen, including after the meal, exercise and
        // reading screens close.
        refreshContent();
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * Sets the background to the fill frame for the step the bottle has just reached (1 to 5); any
     * other count leaves the background unchanged. The add handler then casts that background to
     * AnimationDrawable and starts it, so each resource set here must inflate to an
     * AnimationDrawable.
     */
    public void setBottleFillFrame() {

        if (glassesDrunk == 1) {
            glassImage.setBackgroundResource(R.drawable.bottle_1_2);
        } else if (glassesDrunk == 2) {
            glassImage.setBackgroundResource(R.drawable.bottle_2_3);
        } else if (glassesDrunk == 3) {
            glassImage.setBackgroundResource(R.drawable.bottle_3_4);
        } else if (glassesDrunk == 4) {
            glassImage.setBackgroundResource(R.drawable.bottle_4_5);
        } else if (glassesDrunk == 5) {
            glassImage.setBackgroundResource(R.drawable.bottle_5_6);
        }
    }


    /**
     * Glass version of the fill frames, covering counts 1 to 9; higher counts leave the previous
     * background in place, and the add handler skips starting an animation for them.
     */
    public void setGlassFillFrame() {

        if (glassesDrunk == 1) {
            glassImage.setBackgroundResource(R.drawable.fill_1_2);
        } else if (glassesDrunk == 2) {
            glassImage.setBackgroundResource(R.drawable.fill_2_3);
        } else if (glassesDrunk == 3) {
            glassImage.setBackgroundResource(R.drawable.fill_3_4);
        } else if (glassesDrunk == 4) {
            glassImage.setBackgroundResource(R.drawable.fill_4_5);
        } else if (glassesDrunk == 5) {
            glassImage.setBackgroundResource(R.drawable.fill_5_6);
        } else if (glassesDrunk == 6) {
            glassImage.setBackgroundResource(R.drawable.fill_6_7);
        } else if (glassesDrunk == 7) {
            glassImage.setBackgroundResource(R.drawable.fill_7_8);
        } else if (glassesDrunk == 8) {
            glassImage.setBackgroundResource(R.drawable.fill_8_9);
        } else if (glassesDrunk == 9) {
            glassImage.setBackgroundResource(R.drawable.fill_9_10);
        }

    }


    /**
     * Loads the five card pictures from drawable resources through Glide bound to the activity,
     * with the memory cache left on and the SOURCE disk strategy.
     */
    public void loadMealImages() {

        Glide.with(activity).load(R.drawable.breakfast).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(breakfastImage);
        Glide.with(activity).load(R.drawable.lunch).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(lunchImage);
        Glide.with(activity).load(R.drawable.dinner).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(dinnerImage);
        Glide.with(activity).load(R.drawable.snack).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(snackImage);
        Glide.with(activity).load(R.drawable.sport_shoe).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(exerciseImage);

    }



    /**
     * Returns the long form "Day D Mon, YYYY" built from English abbreviations, while the header
     * shows either that form or the localised today string. Calendar numbers Sunday as 1 and
     * January as 0, so DAY_OF_WEEK 4 with MONTH 2 and day 5 gives "Wed 5 Mar, " followed by the
     * year. The meal and exercise handlers pass the returned value as the "date" extra.
     */
    public String updateDateLabel() {

        dateLabel = "";
        dayOfMonth = selectedCalendar.get(Calendar.DAY_OF_MONTH);

        // Start values; every Calendar day-of-week and month value matches a branch below, so they
        // only stand if Calendar returns something outside 1..7 or 0..11.
        String dayName = "Mon";
        int dayOfWeek = selectedCalendar.get(Calendar.DAY_OF_WEEK);

        month = selectedCalendar.get(Calendar.MONTH);
        year = selectedCalendar.get(Calendar.YEAR);

        if (dayOfWeek == 1) {
            dayName = "Sun";
        } else if (dayOfWeek == 2) {
            dayName = "Mon";
        } else if (dayOfWeek == 3) {
            dayName = "Tue";
        } else if (dayOfWeek == 4) {
            dayName = "Wed";
        } else if (dayOfWeek == 5) {
            dayName = "Thu";
        } else if (dayOfWeek == 6) {
            dayName = "Fri";
        } else if (dayOfWeek == 7) {
            dayName = "Sat";
        }


        monthName = "Jan";

        if (month == 0) {
            monthName = "Jan";
        } else if (month == 1) {
            monthName = "Feb";
        } else if (month == 2) {
            monthName = "Mar";
        } else if (month == 3) {
            monthName = "Apr";
        } else if (month == 4) {
            monthName = "May";
        } else if (month == 5) {
            monthName = "Jun";
        } else if (month == 6) {
            monthName = "Jul";
        } else if (month == 7) {
            monthName = "Aug";
        } else if (month == 8) {
            monthName = "Sep";
        } else if (month == 9) {
            monthName = "Oct";
        } else if (month == 10) {
            monthName = "Nov";
        } else if (month == 11) {
            monthName = "Dec";
        }

        // Both day of year and year must match, so the same day of year in another year does not
        // count as today; the single & evaluates both comparisons.
        if ((todayCalendar.get(Calendar.DAY_OF_YEAR) == selectedCalendar.get(Calendar.DAY_OF_YEAR)) & (todayCalendar.get(Calendar.YEAR) == selectedCalendar.get(Calendar.YEAR))) {
            dateLabel = getString(R.string.today);
            isToday = true;
        } else {
            dateLabel = dayName + " " + dayOfMonth + " " + monthName + ", " + year;
            isToday = false;
        }

        // Built again separately so the returned value is always the long form, even when the
        // header shows the today string.
        String fullDateLabel = dayName + " " + dayOfMonth + " " + monthName + ", " + year;

        dateText.setText(dateLabel);

        return fullDateLabel;
    }

    /**
     * Shows the static picture for the current count and clears the background, so a leftover fill
     * or unfill animation frame does not show behind it. Glass counts of 9 or more share glass10
     * and bottle counts of 5 or more share bottle6.
     */
    public void updateGlassImage() {
        glassImage.setBackground(null);
        if (goalWater.getContainer() == 1) {
            if (glassesDrunk == 0) {
                glassImage.setImageDrawable(activity.getDrawable(R.drawable.glass1));
            } else if (glassesDrunk == 1) {
                glassImage.setImageDrawable(activity.getDrawable(R.drawable.glass2));
            } else if (glassesDrunk == 2) {
                glassImage.setImageDrawable(activity.getDrawable(R.drawable.glass3));
            } else if (glassesDrunk == 3) {
                glassImage.setImageDrawable(activity.getDrawable(R.drawable.glass4));
            } else if (glassesDrunk == 4) {
                glassImage.setImageDrawable(activity.getDrawable(R.drawable.glass5));
            } else if (glassesDrunk == 5) {
                glassImage.setImageDrawable(activity.getDrawable(R.drawable.glass6));
            } else if (glassesDrunk == 6) {
                glassImage.setImageDrawable(activity.getDrawable(R.drawable.glass7));
            } else if (glassesDrunk == 7) {
                glassImage.setImageDrawable(activity.getDrawable(R.drawable.glass8));
            } else if (glassesDrunk == 8) {
                glassImage.setImageDrawable(activity.getDrawable(R.drawable.glass9));
            } else {
                glassImage.setImageDrawable(activity.getDrawable(R.drawable.glass10));
            }
        } else {
            if (glassesDrunk == 0) {
                glassImage.setImageDrawable(activity.getDrawable(R.drawable.bottle1));
            } else if (glassesDrunk == 1) {
                glassImage.setImageDrawable(activity.getDrawable(R.drawable.bottle2));
            } else if (glassesDrunk == 2) {
                glassImage.setImageDrawable(activity.getDrawable(R.drawable.bottle3));
            } else if (glassesDrunk == 3) {
                glassImage.setImageDrawable(activity.getDrawable(R.drawable.bottle4));
            } else if (glassesDrunk == 4) {
                glassImage.setImageDrawable(activity.getDrawable(R.drawable.bottle5));
            } else {
                glassImage.setImageDrawable(activity.getDrawable(R.drawable.bottle6));
            }
        }
    }


    /**
     * Restores the day stored as "yyyy-MM-dd" by saveSelectedDate. On a ParseException,
     * selectedCalendar keeps the fresh instance made just before, so the screen falls back to the
     * current day and time; on success the time of day is midnight of that date in the default
     * zone.
     */
    public void loadSelectedDate() {
        String savedDate = PreferenceStore.peekInstance().getActiveDay();


        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        selectedCalendar = Calendar.getInstance();
        try {
            date = formatter.parse(savedDate);
            selectedCalendar.setTime(date);
        } catch (ParseException e) {

        }


        // Runs after either branch so the header and the date fields always match
        // selectedCalendar.
        updateDateLabel();

    }


    /**
     * Rebuilds every figure on the dashboard from the repository: energy and macro totals, meal
     * suggestions, steps, water, exercise and the last pressure and glucose readings. Each text
     * starts from a default meant for a day with no log and is overwritten when getTodayLog
     * returns one. It also sets glassesDrunk and goalWater, which bindGlassButtons and the water
     * helpers read afterwards.
     */
    public void refreshSummary() {

        // The label names the energy unit the figures below are shown in.
        if (PreferenceStore.peekInstance().getEnergyUnit() == 2) {
            calorieLabel.setText(getString(R.string.kj_left));
        } else {
            calorieLabel.setText(getString(R.string.kcal_left));
        }

        // Both are read again on each call, so changes made on other screens show up after a
        // refresh.
        dailyLog = healthRepo.getTodayLog();
        goalWater = healthRepo.getGoalWater();

        int stepGoal = healthRepo.getStepGoal();
        String stepTarget = "/ " + stepGoal + " " + getString(R.string.steps);

        stepGoalText.setText(stepTarget);

        // The bar's maximum is the step goal, so once steps reach the goal the bar is full.
        stepProgress.setMax(stepGoal);

        // Reset first so a day with no log shows and animates toward 0 rather than the previous
        // day's count.
        steps = 0;

        if (dailyLog != null) {
            steps = dailyLog.getSteps();

            stepText.setText("" + steps);
        } else {
            stepText.setText("0");
        }


        // After 150 ms, animates the step bar from its current progress to steps over 300 ms;
        // because steps is read only when the runnable runs, a second refresh within that delay
        // makes both animations head to the newer value.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator progressAnimator = ObjectAnimator.ofInt(stepProgress, "progress", new int[]{stepProgress.getProgress(), steps});
                progressAnimator.setDuration(300);
                progressAnimator.setInterpolator(new LinearInterpolator());
                progressAnimator.start();
            }
        }, 150);


        // Defaults used when no log exists; the suggestions are always overwritten, the totals
        // only when a log is found.
        String breakfastSuggestionText = "";
        String lunchSuggestionText = "";
        String dinnerSuggestionText = "";
        String snackSuggestionText = "";
        String breakfastTotalText = "";
        String lunchTotalText = "";
        String dinnerTotalText = "";
        String snackTotalText = "";


        // The budget is in kcal and the day's log comes back in the chosen unit, so the budget is
        // scaled the same way (kJ: times 4.184).
        double calorieBudget = budget.getCalorie() * AppConstants.scale;
        // The bar maximum is the budget truncated to an int, so a fractional part, such as the one
        // a kJ scale may produce, is dropped.
        calorieProgress.setMax((int) calorieBudget);
        // Starts at the whole budget so that, with no log, the bar is full and the remaining
        // figure equals the budget.
        int calorieProgressValue = (int) calorieBudget;
        int fatProgressValue = 0;
        int proteinProgressValue = 0;
        int carbProgressValue = 0;

        String calorieRemaining = "";
        String fatRemaining = "";
        String proteinRemaining = "";
        String carbRemaining = "";
        String caloriesConsumed = "0";
        String caloriesBurned = "0";


        // Each meal's suggested range is a fixed share of the budget, truncated. Example: a budget
        // of 2000 gives breakfast 400 to 600, lunch and dinner 600 to 800 each and snack 100 to
        // 200.
        int breakfastSuggestedMin = (int) (calorieBudget * 0.2f);
        int breakfastSuggestedMax = (int) (calorieBudget * 0.3f);

        int lunchSuggestedMin = (int) (calorieBudget * 0.3f);
        int lunchSuggestedMax = (int) (calorieBudget * 0.4f);

        int dinnerSuggestedMin = (int) (calorieBudget * 0.3f);
        int dinnerSuggestedMax = (int) (calorieBudget * 0.4f);

        int snackSuggestedMin = (int) (calorieBudget * 0.05f);
        int snackSuggestedMax = (int) (calorieBudget * 0.1f);

        // Every suggestion and total text ends with AppConstants.energyUnitLabel as its suffix.
        breakfastSuggestionText = getString(R.string.suggested) + " " + breakfastSuggestedMin + " - " + breakfastSuggestedMax + " " + AppConstants.energyUnitLabel;
        lunchSuggestionText = getString(R.string.suggested) + " " + lunchSuggestedMin + " - " + lunchSuggestedMax + " " + AppConstants.energyUnitLabel;
        dinnerSuggestionText = getString(R.string.suggested) + " " + dinnerSuggestedMin + " - " + dinnerSuggestedMax + " " + AppConstants.energyUnitLabel;
        snackSuggestionText = getString(R.string.suggested) + " " + snackSuggestedMin + " - " + snackSuggestedMax + " " + AppConstants.energyUnitLabel;

        // Without a log each meal shows the total0 string with the unit and no number; the log
        // branch below replaces these with total1 and the rounded meal figure.
        breakfastTotalText = getString(R.string.total0) + " " + AppConstants.energyUnitLabel;
        lunchTotalText = getString(R.string.total0) + " " + AppConstants.energyUnitLabel;
        dinnerTotalText = getString(R.string.total0) + " " + AppConstants.energyUnitLabel;
        snackTotalText = getString(R.string.total0) + " " + AppConstants.energyUnitLabel;

        // Defaults for a day with no log: the whole energy budget and every macro budget shown as
        // remaining.
        calorieRemaining = (int) calorieBudget + "";
        fatRemaining = (int) budget.getFat() + "g " + getString(R.string.left0);
        proteinRemaining = (int) budget.getProtein() + "g " + getString(R.string.left0);
        carbRemaining = (int) budget.getCarb() + "g " + getString(R.string.left0);


        if (dailyLog != null) {


            // Remaining energy is the budget plus what was burned minus the four meals. Example:
            // budget 2000, burned 300, meals 500 + 700 + 600 + 100 = 1900, so 400 remain. The
            // figure turns negative once intake passes budget plus burned, and the text shows that
            // negative number.
            calorieProgressValue = (int) (calorieBudget + dailyLog.getBurned() - dailyLog.getBreakfast() - dailyLog.getLunch() - dailyLog.getDinner() - dailyLog.getSnack());

            calorieRemaining = calorieProgressValue + "";

            // Intake is the sum of the four meals truncated after adding, so 500.6 + 700.6 gives
            // 1201, not 1200.
            caloriesConsumed = (int) (dailyLog.getBreakfast() + dailyLog.getLunch() + dailyLog.getDinner() + dailyLog.getSnack()) + "";

            caloriesBurned = (int) (dailyLog.getBurned()) + "";

            // The macro bars fill with grams eaten while their labels show grams left; the bar
            // maximums come from the budget in onCreateView.
            fatProgressValue = (int) dailyLog.getFat();
            proteinProgressValue = (int) dailyLog.getProtein();
            carbProgressValue = (int) dailyLog.getCarb();

            fatRemaining = (int) (budget.getFat() - dailyLog.getFat()) + "g " + getString(R.string.left0);
            proteinRemaining = (int) (budget.getProtein() - dailyLog.getProtein()) + "g " + getString(R.string.left0);
            carbRemaining = (int) (budget.getCarb() - dailyLog.getCarb()) + "g " + getString(R.string.left0);

            // Meal totals are rounded half up before the int cast, so 412.5 shows as 413 where a
            // plain cast would give 412.
            breakfastTotalText = getString(R.string.total1) + " " + (int) roundHalfUp(dailyLog.getBreakfast(), 0) + " " + AppConstants.energyUnitLabel;
            lunchTotalText = getString(R.string.total1) + " " + (int) roundHalfUp(dailyLog.getLunch(), 0) + " " + AppConstants.energyUnitLabel;
            dinnerTotalText = getString(R.string.total1) + " " + (int) roundHalfUp(dailyLog.getDinner(), 0) + " " + AppConstants.energyUnitLabel;
            snackTotalText = getString(R.string.total1) + " " + (int) roundHalfUp(dailyLog.getSnack(), 0) + " " + AppConstants.energyUnitLabel;

        }

        // Started only after all the values above are known; the animation itself begins 200 ms
        // later.
        animateNutrientProgress(calorieProgressValue, fatProgressValue, proteinProgressValue, carbProgressValue);

        calorieValue.setText(calorieRemaining);
        eatenValue.setText(caloriesConsumed);
        burnedValue.setText(caloriesBurned);

        fatLeft.setText(fatRemaining);
        proteinLeft.setText(proteinRemaining);
        carbLeft.setText(carbRemaining);

        breakfastTotal.setText(breakfastTotalText);
        lunchTotal.setText(lunchTotalText);
        dinnerTotal.setText(dinnerTotalText);
        snackTotal.setText(snackTotalText);

        breakfastSuggestion.setText(breakfastSuggestionText);
        lunchSuggestion.setText(lunchSuggestionText);
        dinnerSuggestion.setText(dinnerSuggestionText);
        snackSuggestion.setText(snackSuggestionText);


        float waterAmount = 0;

        if (dailyLog != null) {
            waterAmount = dailyLog.getWater();
        }

        // Inverts saveWaterIntake: the stored amount divided by the amount one container adds.
        // Rounding to two decimals before the int cast stops a quotient such as 2.9999999 from
        // truncating to 2; it becomes 3.00 and then 3.
        if (dailyLog != null) {
            if (goalWater.getUnit() == 1) {
                glassesDrunk = (int) (roundVolume((waterAmount / goalWater.getVolume())));
            } else {
                glassesDrunk = (int) (roundVolume((waterAmount / (goalWater.getVolume() * 0.03d))));
            }
        } else {
            glassesDrunk = 0;
        }

        // The image goes first and the labels second; both read the glassesDrunk just derived and
        // the goalWater loaded at the top of this method.
        updateGlassImage();
        updateGlassLabels();

        String exercisesText = "";

        if(dailyLog != null){

            // A burned value of exactly 0 counts as no exercise and shows the plain exercise
            // string; otherwise the line shows minutes and the rounded amount burned, with the
            // energy unit label.
            if(dailyLog.getBurned()==0){

                exercisesText = getString(R.string.exercise);

            } else {

                exercisesText = dailyLog.getMinute() + " " + activity.getString(R.string.minutes2)+" . "+(int)roundHalfUp(dailyLog.getBurned(),0)+" "+ AppConstants.energyUnitLabel;

            }

        } else {

            exercisesText = getString(R.string.exercise);

        }


        exerciseTotal.setText(exercisesText);


        String pressureSuggestionText = "", sugarSuggestionText = "";

        lastPressureText = healthRepo.getLastBloodPressureText();
        lastSugarText = healthRepo.getLastGlucoseText();


        // Unit 1 uses the fixed thresholds 130 and 80; any other unit formats the given constants
        // to one decimal, which shows as 17.3 and 10.7.
        if (PreferenceStore.peekInstance().getPressureUnit() == 1) {

            pressureSuggestionText = getString(R.string.normal) + " < 130 / < 80";

        } else {

            pressureSuggestionText = getString(R.string.normal) + " < " + formatOneDecimal(17.331022262573242) + " / < " + formatOneDecimal(10.665245056152344);

        }

        pressureSuggestion.setText(pressureSuggestionText);

        // Same choice for glucose: unit 1 shows 125, any other unit shows 6.9375 formatted to one
        // decimal as 6.9.
        if (PreferenceStore.peekInstance().getGlucoseUnit() == 1) {

            sugarSuggestionText = getString(R.string.normal) + " < 125";

        } else {

            sugarSuggestionText = getString(R.string.normal) + " < " + formatOneDecimal(6.9375);
        }

        sugarSuggestion.setText(sugarSuggestionText);

        lastPressure.setText(lastPressureText);
        lastSugar.setText(lastSugarText);

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other context leaves activity untouched, and the rest of the class then runs with
        // whatever value activity already holds.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Sets the starting background for the chosen container and attaches the add and remove
     * handlers. Each handler changes glassesDrunk, plays the matching fill or unfill animation,
     * rewrites the labels and saves the new amount at once. Because refreshContent calls this on
     * every resume, the listeners are set again each time, and each setOnClickListener call
     * replaces the view's previous listener.
     */
    public void bindGlassButtons() {

        if (goalWater.getContainer() == 1) {
            glassImage.setBackgroundResource(R.drawable.glass1);
        } else {
            glassImage.setBackgroundResource(R.drawable.bottle1);
        }

        addGlassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count has no upper limit; past 9 glasses or 5 bottles it keeps rising and
                // being saved, but no new animation frame is chosen.
                glassesDrunk++;
                if (goalWater.getContainer() == 1) {
                    // Clearing the foreground lets the background animation show; the bound
                    // matches the last frame setGlassFillFrame handles.
                    if (glassesDrunk <= 9) {
                        glassImage.setImageDrawable(null);
                    }
                    setGlassFillFrame();
                    if (glassesDrunk <= 9) {
                        // Started after setGlassFillFrame has swapped the background, so the cast
                        // applies to the new frame resource.
                        AnimationDrawable glassAnimation = (AnimationDrawable) glassImage.getBackground();
                        glassAnimation.start();
                    }
                } else {
                    if (glassesDrunk <= 5) {
                        glassImage.setImageDrawable(null);
                    }
                    setBottleFillFrame();
                    if (glassesDrunk <= 5) {
                        AnimationDrawable bottleAnimation = (AnimationDrawable) glassImage.getBackground();
                        bottleAnimation.start();
                    }
                }
                updateGlassLabels();
                saveWaterIntake();
            }
        });


        removeGlassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Floors the count at 0; a press at 0 still plays the unfill_2_1 or unbottle_2_1
                // frame and saves 0.
                if (glassesDrunk > 0) {
                    glassesDrunk--;
                }

                if (goalWater.getContainer() == 1) {

                    // The count has already been decremented, so 8 or less means it started at 9
                    // or less, the range the glass frames cover.
                    if (glassesDrunk <= 8) {
                        glassImage.setImageDrawable(null);
                    }
                    setGlassUnfillFrame();


                    if (glassesDrunk <= 8) {
                        AnimationDrawable glassAnimation = (AnimationDrawable) glassImage.getBackground();
                        glassAnimation.start();
                    }
                } else {

                    // Same rule for bottles: after decrementing, 4 or less means the bottle
                    // started within the five animated steps.
                    if (glassesDrunk <= 4) {
                        glassImage.setImageDrawable(null);
                    }
                    setBottleUnfillFrame();


                    if (glassesDrunk <= 4) {
                        AnimationDrawable bottleAnimation = (AnimationDrawable) glassImage.getBackground();
                        bottleAnimation.start();
                    }

                }
                updateGlassLabels();
                saveWaterIntake();
            }
        });
    }


    /**
     * Called from onResume. Shows the goal prompt card only when the repository has no goal.
     * refreshSummary must come before bindGlassButtons, because it loads goalWater and
     * glassesDrunk, which the buttons and their starting image read. The pedometer sync is started
     * last with the activity.
     */
    public void refreshContent() {

        goal = healthRepo.getGoal();

        if (goal == null) {
            goalLayout.setVisibility(View.VISIBLE);
        } else {
            goalLayout.setVisibility(View.GONE);
        }

        refreshSummary();

        bindGlassButtons();
        pedometerHelper.startInitialSync(activity);

    }

    /**
     * Rounds to two decimals and drops a trailing ".0" for whole numbers: 1.0 gives "1", 0.75
     * gives "0.75" and 1.5 gives "1.5". The result goes through float, so it is written by
     * Float.toString.
     */
    public String formatVolume(double volume) {
        String formattedVolume = String.format(Locale.US, "%.2f", volume);

        float valueAsFloat = parseFloatSafe(formattedVolume);

        if (valueAsFloat == (int) valueAsFloat) {

            return (int) valueAsFloat + "";

        } else {

            return valueAsFloat + "";

        }
    }


    /**
     * Rounds to two decimals through a string; refreshSummary uses it so a near-whole quotient is
     * not truncated by the int cast that follows.
     */
    public float roundVolume(double volume) {
        String formattedVolume = String.format(Locale.US, "%.2f", volume);

        return parseFloatSafe(formattedVolume);

    }

    /**
     * One-decimal version of formatVolume: 17.331… gives "17.3", and a value that rounds to 2.0
     * gives "2".
     */
    public String formatOneDecimal(double volume) {
        String formattedVolume = String.format(Locale.US, "%.1f", volume);

        float valueAsFloat = parseFloatSafe(formattedVolume);

        if (valueAsFloat == (int) valueAsFloat) {

            return (int) valueAsFloat + "";

        } else {

            return valueAsFloat + "";

        }
    }

    /**
     * Opening the dialog resets todayCalendar to the current moment. The header and stored day
     * change only on Today or Done; dismissing the dialog any other way changes neither.
     */
    public void showDatePickerDialog() {

        // Inflated with no parent; the dialog's setView supplies the container once it is shown.
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.alert_calendar_layout, null);

        dialogBuilder = new AlertDialog.Builder(activity);

        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);

        dialog = dialogBuilder.create();
        dialog.show();


        // A transparent window background, so only what the inflated layout draws is visible
        // around the calendar.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        todayButton = dialogView.findViewById(R.id.today_btn);
        doneButton = dialogView.findViewById(R.id.done_btn);

        datePicker = dialogView.findViewById(R.id.date_picker);


        todayCalendar = Calendar.getInstance();

        // The same two bounds guard the forward and backward arrows, so the picker and the arrows
        // share one date range.
        datePicker.setMinDate(946771200000L);
        datePicker.setMaxDate(4133894399000L);


        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only year, month and day are copied; the time of day stays as it was when
                // the dialog opened.
                selectedCalendar.set(Calendar.YEAR, todayCalendar.get(Calendar.YEAR));
                selectedCalendar.set(Calendar.MONTH, todayCalendar.get(Calendar.MONTH));
                selectedCalendar.set(Calendar.DAY_OF_MONTH, todayCalendar.get(Calendar.DAY_OF_MONTH));

                // Same order as the other date changes: header first, then the stored day, so the
                // summary reloads after the new day is saved.
                updateDateLabel();

                saveSelectedDate();

                refreshSummary();


                dialog.dismiss();

            }
        });


        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // DatePicker months are zero-based like Calendar.MONTH, so they are copied without
                // adjustment; the time of day stays as it was.
                selectedCalendar.set(Calendar.YEAR, datePicker.getYear());
                selectedCalendar.set(Calendar.MONTH, datePicker.getMonth());
                selectedCalendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());

                updateDateLabel();

                saveSelectedDate();

                refreshSummary();


                dialog.dismiss();

            }
        });
    }

    /**
     * Waits 200 ms, then animates the energy bar and the three macro bars from their current
     * progress to the given values over 500 ms each, all four starting together. The parameters
     * are captured by the anonymous runnable, so the values are fixed at call time.
     */
    public void animateNutrientProgress(int calorieProgressValue, int fatProgressValue, int proteinProgressValue, int carbProgressValue) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator calorieAnimator = ObjectAnimator.ofInt(calorieProgress, "progress", new int[]{calorieProgress.getProgress(), calorieProgressValue});
                calorieAnimator.setDuration(500);
                calorieAnimator.setInterpolator(new LinearInterpolator());
                calorieAnimator.start();

                ObjectAnimator fatAnimator = ObjectAnimator.ofInt(fatProgress, "progress", new int[]{fatProgress.getProgress(), fatProgressValue});
                fatAnimator.setDuration(500);
                fatAnimator.setInterpolator(new LinearInterpolator());
                fatAnimator.start();

                ObjectAnimator proteinAnimator = ObjectAnimator.ofInt(proteinProgress, "progress", new int[]{proteinProgress.getProgress(), proteinProgressValue});
                proteinAnimator.setDuration(500);
                proteinAnimator.setInterpolator(new LinearInterpolator());
                proteinAnimator.start();

                ObjectAnimator carbAnimator = ObjectAnimator.ofInt(carbProgress, "progress", new int[]{carbProgress.getProgress(), carbProgressValue});
                carbAnimator.setDuration(500);
                carbAnimator.setInterpolator(new LinearInterpolator());
                carbAnimator.start();
            }
        }, 200);


    }


    /**
     * Depends on onAttach having set activity, which it uses for the window, the fonts, the
     * repository and Glide. Creates healthRepo and loads the budget that refreshSummary later
     * reads, and restores the stored day before the first onResume refresh. Registers every click
     * handler; the water buttons are bound later by refreshContent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.main_page_1, container, false);
        // Pan mode keeps the window from resizing when the soft keyboard opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        display = activity.getWindowManager().getDefaultDisplay();

        pedometerLayout = (CardView) rootView.findViewById(R.id.pedo_layout);
        scopeButton = (Button) rootView.findViewById(R.id.scope_btn);
        goalTitle = (TextView) rootView.findViewById(R.id.goal_txt);
        goalDesc = (TextView) rootView.findViewById(R.id.goal_desc);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        appName = (TextView) rootView.findViewById(R.id.app_name);
        dateText = (TextView) rootView.findViewById(R.id.date_txt);

        fadeLayout = (RelativeLayout) rootView.findViewById(R.id.fade_layout);

        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appbar_layout);

        fatLabel = (TextView) rootView.findViewById(R.id.fat_txt);
        proteinLabel = (TextView) rootView.findViewById(R.id.protein_txt);
        carbLabel = (TextView) rootView.findViewById(R.id.carb_txt);

        glassImage = (ImageView) rootView.findViewById(R.id.glass_img);

        addGlassButton = (ImageView) rootView.findViewById(R.id.add_glass);
        removeGlassButton = (ImageView) rootView.findViewById(R.id.remove_glass);

        glassCount = (TextView) rootView.findViewById(R.id.glass_count);
        volumeCount = (TextView) rootView.findViewById(R.id.volume_count);

        goalLayout = (CardView) rootView.findViewById(R.id.goal_layout);
        chartLayout = (CardView) rootView.findViewById(R.id.chart_layout);

        offerLayout = (CardView) rootView.findViewById(R.id.offer_layout);

        calorieProgress = (ProgressBar) rootView.findViewById(R.id.progressbar_base);
        fatProgress = (ProgressBar) rootView.findViewById(R.id.progress_fat);
        proteinProgress = (ProgressBar) rootView.findViewById(R.id.progress_prot);
        carbProgress = (ProgressBar) rootView.findViewById(R.id.progress_carb);


        fatLeft = (TextView) rootView.findViewById(R.id.fat_left);
        proteinLeft = (TextView) rootView.findViewById(R.id.prot_left);
        carbLeft = (TextView) rootView.findViewById(R.id.carb_left);

        chartTitle = (TextView) rootView.findViewById(R.id.chart_txt);
        chartDesc = (TextView) rootView.findViewById(R.id.chart_desc);

        stepProgress = (ProgressBar) rootView.findViewById(R.id.progressbar_step);
        eatenValue = (TextView) rootView.findViewById(R.id.eaten_val);
        eatenLabel = (TextView) rootView.findViewById(R.id.eaten_txt);
        burnedValue = (TextView) rootView.findViewById(R.id.burned_val);
        burnedLabel = (TextView) rootView.findViewById(R.id.burned_txt);
        calorieValue = (TextView) rootView.findViewById(R.id.calorie_val);
        calorieLabel = (TextView) rootView.findViewById(R.id.calorie_txt);

        breakfastSuggestion = (TextView) rootView.findViewById(R.id.sug_breakfast);
        lunchSuggestion = (TextView) rootView.findViewById(R.id.sug_lunch);
        dinnerSuggestion = (TextView) rootView.findViewById(R.id.sug_dinner);
        snackSuggestion = (TextView) rootView.findViewById(R.id.sug_snack);
        exerciseSuggestion = (TextView) rootView.findViewById(R.id.exercise_sug);

        pressureSuggestion = (TextView) rootView.findViewById(R.id.sug_presure);
        lastPressure = (TextView) rootView.findViewById(R.id.last_presure);

        sugarSuggestion = (TextView) rootView.findViewById(R.id.sug_sugar);
        lastSugar = (TextView) rootView.findViewById(R.id.last_sugar);

        stepText = (TextView) rootView.findViewById(R.id.step_txt);
        stepGoalText = (TextView) rootView.findViewById(R.id.step_goal_txt);

        breakfastTotal = (TextView) rootView.findViewById(R.id.total_breakfast);
        lunchTotal = (TextView) rootView.findViewById(R.id.total_lunch);
        dinnerTotal = (TextView) rootView.findViewById(R.id.total_dinner);
        snackTotal = (TextView) rootView.findViewById(R.id.total_snack);
        exerciseTotal = (TextView) rootView.findViewById(R.id.exercise_total);


        breakfastImage = (ImageView) rootView.findViewById(R.id.breakfast_img);
        lunchImage = (ImageView) rootView.findViewById(R.id.lunch_img);
        dinnerImage = (ImageView) rootView.findViewById(R.id.dinner_img);
        snackImage = (ImageView) rootView.findViewById(R.id.snack_img);
        exerciseImage = (ImageView) rootView.findViewById(R.id.exercise_img);

        datePickerLayout = (LinearLayout) rootView.findViewById(R.id.date_picker_layout);
        backwardDateLayout = (LinearLayout) rootView.findViewById(R.id.backward_date_layout);
        forwardDateLayout = (LinearLayout) rootView.findViewById(R.id.forward_date_layout);

        pressureLayout = (LinearLayout) rootView.findViewById(R.id.pressure_layout);
        sugarLayout = (LinearLayout) rootView.findViewById(R.id.sugar_layout);

        exerciseLabel = (TextView) rootView.findViewById(R.id.exercise_txt);
        exerciseLayout = (CardView) rootView.findViewById(R.id.exercise_layout);

        breakfastLayout = (CardView) rootView.findViewById(R.id.breakfast_layout);
        lunchLayout = (CardView) rootView.findViewById(R.id.lunch_layout);
        dinnerLayout = (CardView) rootView.findViewById(R.id.dinner_layout);
        snackLayout = (CardView) rootView.findViewById(R.id.snack_layout);

        addExerciseLayout = (LinearLayout) rootView.findViewById(R.id.add_exercise_layout);


        dayValue = (TextView) rootView.findViewById(R.id.day_val);
        hourValue = (TextView) rootView.findViewById(R.id.hour_val);
        minuteValue = (TextView) rootView.findViewById(R.id.min_val);
        secondValue = (TextView) rootView.findViewById(R.id.sec_val);

        dot1 = (TextView) rootView.findViewById(R.id.dot1);
        dot2 = (TextView) rootView.findViewById(R.id.dot2);
        dot3 = (TextView) rootView.findViewById(R.id.dot3);
        offerText = (TextView) rootView.findViewById(R.id.offer_txt);


        boldFont = ResourcesCompat.getFont(activity, R.font.bold);
        lightFont = ResourcesCompat.getFont(activity, R.font.light);
        mediumFont = ResourcesCompat.getFont(activity, R.font.medium);

        // Created here, so every method that reads the repository, including the first
        // refreshContent from onResume, relies on onCreateView having run first.
        healthRepo = new LifestyleDatabase(activity);

        goalTitle.setTypeface(boldFont);
        goalDesc.setTypeface(lightFont);

        chartDesc.setTypeface(lightFont);
        chartTitle.setTypeface(boldFont);


        dateText.setTypeface(boldFont);
        appName.setTypeface(boldFont);
        fatLabel.setTypeface(boldFont);
        proteinLabel.setTypeface(boldFont);
        carbLabel.setTypeface(boldFont);
        eatenValue.setTypeface(boldFont);
        eatenLabel.setTypeface(boldFont);
        burnedValue.setTypeface(boldFont);
        burnedLabel.setTypeface(boldFont);
        calorieValue.setTypeface(boldFont);
        calorieLabel.setTypeface(boldFont);


        dayValue.setTypeface(boldFont);
        hourValue.setTypeface(boldFont);
        minuteValue.setTypeface(boldFont);
        secondValue.setTypeface(boldFont);

        dot1.setTypeface(boldFont);
        dot2.setTypeface(boldFont);
        dot3.setTypeface(boldFont);

        lastPressure.setTypeface(boldFont);
        lastSugar.setTypeface(boldFont);

        snackTotal.setTypeface(boldFont);
        breakfastTotal.setTypeface(boldFont);
        dinnerTotal.setTypeface(boldFont);
        lunchTotal.setTypeface(boldFont);
        exerciseTotal.setTypeface(boldFont);

        scopeButton.setTypeface(mediumFont);


        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fraction of the app bar that has scrolled away; the fade layout's alpha is one
                // minus it. Example: a scroll range of 300 and an offset of -150 give 0.5, so the
                // layout is half transparent.
                float collapseProgress = (float)Math.abs(verticalOffset)/appBarLayout.getTotalScrollRange();
                fadeLayout.setAlpha(1-collapseProgress);
            }
        });


        datePickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showDatePickerDialog();

            }
        });


        forwardDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Steps one day forward only while the selected time is below the dialog's maximum
                // date; each step then updates the header, stores the day and reloads the figures.
                if (selectedCalendar.getTimeInMillis() < 4133894399000L) {
                    selectedCalendar.add(Calendar.DAY_OF_YEAR, 1);
                    updateDateLabel();
                    saveSelectedDate();
                    refreshSummary();
                }
            }
        });


        backwardDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Backward twin of the forward arrow, bounded by the dialog's minimum date.
                if (selectedCalendar.getTimeInMillis() > 946771200000L) {
                    selectedCalendar.add(Calendar.DAY_OF_YEAR, -1);
                    updateDateLabel();
                    saveSelectedDate();
                    refreshSummary();
                }
            }
        });

        scopeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent recentIntent = new Intent(activity, GoalActivity.class);
                startActivity(recentIntent);
            }
        });

        pressureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent recentIntent = new Intent(activity, AddBloodPressure.class);
                startActivity(recentIntent);
            }
        });

        sugarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent recentIntent = new Intent(activity, AddBloodGlucose.class);
                startActivity(recentIntent);
            }
        });


        breakfastLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Meal ids run 1 to 4 for breakfast, lunch, dinner and snack. The "date" extra is
                // the long "Day D Mon, YYYY" string from updateDateLabel, not the "yyyy-MM-dd"
                // form that saveSelectedDate stores, and calling it also rewrites the header.
                Intent recentIntent = new Intent(activity, MealOverviewActivity.class);

                recentIntent.putExtra("mealId", 1);
                recentIntent.putExtra("date", updateDateLabel());

                startActivity(recentIntent);
            }
        });

        lunchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent recentIntent = new Intent(activity, MealOverviewActivity.class);
                recentIntent.putExtra("date", updateDateLabel());

                recentIntent.putExtra("mealId", 2);
                startActivity(recentIntent);
            }
        });


        dinnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent recentIntent = new Intent(activity, MealOverviewActivity.class);
                recentIntent.putExtra("date", updateDateLabel());

                recentIntent.putExtra("mealId", 3);
                startActivity(recentIntent);
            }
        });


        snackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent recentIntent = new Intent(activity, MealOverviewActivity.class);
                recentIntent.putExtra("date", updateDateLabel());

                recentIntent.putExtra("mealId", 4);
                startActivity(recentIntent);
            }
        });


        exerciseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes only the date string; the exercise overview and the add-exercise screen
                // below get the same long-form label as the meal screens.
                Intent recentIntent = new Intent(activity, ExerciseOverviewActivity.class);
                recentIntent.putExtra("date", updateDateLabel());
                startActivity(recentIntent);
            }
        });


        addExerciseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent recentIntent = new Intent(activity, ExerciseActivity.class);
                recentIntent.putExtra("date", updateDateLabel());
                startActivity(recentIntent);
            }
        });


        pedometerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent recentIntent = new Intent(activity, ConnectedAppsActivity.class);
                startActivity(recentIntent);
            }
        });


        chartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent recentIntent = new Intent(activity, ChartActivity.class);
                startActivity(recentIntent);
            }
        });

        offerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent recentIntent = new Intent(activity, AccountActivity.class);
                startActivity(recentIntent);
            }
        });

        // The toolbar's button opens the settings list.
        toolbar.setNavigationIcon(R.drawable.setting_profile);
        toolbar.setNavigationOnClickListener(view -> startActivity(new Intent(activity, SettingActivity.class)));


        // The budget is read once per view creation, so the macro bar maximums below are not reset
        // by later refreshes.
        budget = budgetProvider.getBudget(activity);

        // Each maximum is the gram budget truncated to an int, so a budget of 65.8 g caps its bar
        // at 65.
        fatProgress.setMax((int) budget.getFat());
        proteinProgress.setMax((int) budget.getProtein());
        carbProgress.setMax((int) budget.getCarb());


        // Restoring the stored day here, before the first onResume refresh, means the header
        // already shows that day when the figures load.
        loadSelectedDate();

        loadMealImages();



        // Binding uses the countdown and offer views found above, so it must run after they are
        // looked up.
        summaryBinder.bind(activity, offerLayout, dayValue, hourValue, minuteValue, secondValue, offerText);

        return rootView;
    }


    /**
     * Unfill frames for bottles, keyed by the count after the decrement: 4 plays the step from 6
     * to 5, down to 0 for 2 to 1. Other counts leave the background unchanged, which is why the
     * remove handler only starts an animation for 4 or less.
     */
    public void setBottleUnfillFrame() {

        if (glassesDrunk == 4) {
            glassImage.setBackgroundResource(R.drawable.unbottle_6_5);
        } else if (glassesDrunk == 3) {
            glassImage.setBackgroundResource(R.drawable.unbottle_5_4);
        } else if (glassesDrunk == 2) {
            glassImage.setBackgroundResource(R.drawable.unbottle_4_3);
        } else if (glassesDrunk == 1) {
            glassImage.setBackgroundResource(R.drawable.unbottle_3_2);
        } else if (glassesDrunk == 0) {
            glassImage.setBackgroundResource(R.drawable.unbottle_2_1);
        }
    }


    /**
     * Glass unfill frames for counts 0 to 8 after the decrement; the remove handler starts an
     * animation only within that range.
     */
    public void setGlassUnfillFrame() {

        if (glassesDrunk == 8) {
            glassImage.setBackgroundResource(R.drawable.unfill_10_9);
        } else if (glassesDrunk == 7) {
            glassImage.setBackgroundResource(R.drawable.unfill_9_8);
        } else if (glassesDrunk == 6) {
            glassImage.setBackgroundResource(R.drawable.unfill_8_7);
        } else if (glassesDrunk == 5) {
            glassImage.setBackgroundResource(R.drawable.unfill_7_6);
        } else if (glassesDrunk == 4) {
            glassImage.setBackgroundResource(R.drawable.unfill_6_5);
        } else if (glassesDrunk == 3) {
            glassImage.setBackgroundResource(R.drawable.unfill_5_4);
        } else if (glassesDrunk == 2) {
            glassImage.setBackgroundResource(R.drawable.unfill_4_3);
        } else if (glassesDrunk == 1) {
            glassImage.setBackgroundResource(R.drawable.unfill_3_2);
        } else if (glassesDrunk == 0) {
            glassImage.setBackgroundResource(R.drawable.unfill_2_1);
        }
    }

    /**
     * Rounds half away from zero to the given number of decimals, so 412.5 gives 413 and -2.5
     * gives -3 at precision 0. new BigDecimal(double) keeps the exact binary value, so a double
     * stored just below a half rounds down. A negative precision throws IllegalArgumentException.
     */
    public double roundHalfUp(double num, int precision) {
        if (precision < 0) throw new IllegalArgumentException();
        BigDecimal bd = new BigDecimal(num);
        bd = bd.setScale(precision, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Stores the selected day as "yyyy-MM-dd" for loadSelectedDate to parse. Calendar months are
     * zero-based, hence the +1; month and day are zero-padded with Locale.US so the digits stay
     * ASCII, so MONTH 2 and day 5 become "-03-05".
     */
    public void saveSelectedDate() {

        int year = selectedCalendar.get(Calendar.YEAR);
        int month = selectedCalendar.get(Calendar.MONTH) + 1;
        int day = selectedCalendar.get(Calendar.DAY_OF_MONTH);

        String date = year + "-" + String.format(Locale.US, "%02d", month) + "-" + String.format(Locale.US, "%02d", day);

        PreferenceStore.peekInstance().setActiveDay(date);
    }


}
