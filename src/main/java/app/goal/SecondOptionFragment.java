/*
 * Computes the daily calories for each weekly pace from the profile in PreferenceStore and the
 * values on GoalActivity's earlier pages, shows them on four cards, and writes the chosen result
 * into the static GoalActivity.goal. Calories are recomputed only in refreshOptions, which
 * getSecondOptionValue and the host call; card clicks change just the selection and the stored
 * pace. saveSecondOption must run after the weight, target and activity-level pages hold values,
 * since it reads them back from the host activity.
 */
package app.goal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.syrarex.lifestyle.Model.Macros;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.GoalActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.session.PreferenceStore;

/**
 * Page 6 of GoalActivity (index 5): the weekly pace of the goal. Four cards offer 0.25, 0.5, 0.75
 * and 1 kg a week; each shows the daily calories that pace needs. The pace is stored in the goal's
 * stepWeight, whose blank value (0.5, see GoalActivity.resetGoal) is the preselected card.
 *
 * Daily calories: Mifflin-St Jeor resting energy (10 kg + 6.25 cm - 5 years, +5 for men, -161
 * for women, the mean of both when the gender is unknown) times the factor of the chosen activity
 * level (1 to 5), minus (lose) or plus (gain) pace x 7700 kcal / 7 days, never below 1200 kcal.
 * Maintaining (flowType 2) skips this page and uses the activity-level energy as it is.
 */
public class SecondOptionFragment extends Fragment {

    /**
     * Card i shows pace PACES_KG[i]; the four arrays of views share these indexes.
     */
    private static final float[] PACES_KG = {0.25f, 0.5f, 0.75f, 1.0f};
    /**
     * The index is the activity level minus one: level 1 uses 1.2, level 5 uses 1.9.
     */
    private static final float[] ACTIVITY_FACTORS = {1.2f, 1.375f, 1.55f, 1.725f, 1.9f};
    private static final float KCAL_PER_KG = 7700f;
    private static final int MIN_CALORIES = 1200;

    private Activity activity;
    private View rootView;

    private final CardView[] optionCards = new CardView[4];
    private final TextView[] optionTitles = new TextView[4];
    private final TextView[] optionTexts = new TextView[4];
    private TextView titleText;

    private Typeface boldFont, lightFont;

    /**
     * Index 1 is 0.5 kg, the blank goal's pace, until a stored pace or a click changes it.
     */
    private int selectedIndex = 1;
    private final int[] optionCalories = new int[4];
    /**
     * The activity energy with no pace change, returned when maintaining.
     */
    private int maintainCalories;

    public SecondOptionFragment() {
        // fragment empty constructor.
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.goal_page_6, container, false);

        titleText = rootView.findViewById(R.id.second_option_title);

        optionCards[0] = rootView.findViewById(R.id.option1_layout);
        optionCards[1] = rootView.findViewById(R.id.option2_layout);
        optionCards[2] = rootView.findViewById(R.id.option3_layout);
        optionCards[3] = rootView.findViewById(R.id.option4_layout);

        optionTitles[0] = rootView.findViewById(R.id.option1_title);
        optionTitles[1] = rootView.findViewById(R.id.option2_title);
        optionTitles[2] = rootView.findViewById(R.id.option3_title);
        optionTitles[3] = rootView.findViewById(R.id.option4_title);

        optionTexts[0] = rootView.findViewById(R.id.option1_txt);
        optionTexts[1] = rootView.findViewById(R.id.option2_txt);
        optionTexts[2] = rootView.findViewById(R.id.option3_txt);
        optionTexts[3] = rootView.findViewById(R.id.option4_txt);

        boldFont = ResourcesCompat.getFont(activity, R.font.bold);
        lightFont = ResourcesCompat.getFont(activity, R.font.light);
        titleText.setTypeface(boldFont);

        for (int i = 0; i < 4; i++) {
            final int index = i;
            optionTitles[i].setTypeface(boldFont);
            optionTexts[i].setTypeface(lightFont);
            // The pace is kept in the shared goal at once, so a later refreshOptions (which
            // reads the stored pace) keeps this choice.
            optionCards[i].setOnClickListener(v -> {
                selectedIndex = index;
                if (GoalActivity.goal != null) GoalActivity.goal.setStepWeight(PACES_KG[index]);
                updateSelectionUi();
            });
        }

        // Runs after the views are bound, so this call also fills the texts and colors.
        refreshOptions();
        return rootView;
    }

    /**
     * Recomputes the calories of every pace from the values the earlier pages hold now (weight,
     * activity level, goal type) and preselects the stored pace. GoalActivity calls it before it
     * shows this page or the calorie chart.
     */
    public void refreshOptions() {
        if (GoalActivity.goal != null) {
            float stored = GoalActivity.goal.getStepWeight();
            for (int i = 0; i < PACES_KG.length; i++) {
                // Floats are compared with a 0.01 tolerance; a stored pace that matches no card
                // leaves selectedIndex as it was.
                if (Math.abs(PACES_KG[i] - stored) < 0.01f) selectedIndex = i;
            }
        }

        maintainCalories = Math.round(dailyEnergy());
        for (int i = 0; i < PACES_KG.length; i++) {
            optionCalories[i] = caloriesForPace(PACES_KG[i]);
        }

        // Without a view only the numbers are updated, which is enough for getSecondOptionValue.
        if (rootView == null) return;

        // Only flowType 3 gets the gain title; lose and maintain both use the lose title.
        boolean gain = GoalActivity.flowType == 3;
        titleText.setText(getString(gain ? R.string.goal_pace_gain : R.string.goal_pace_lose));
        int weightUnit = PreferenceStore.peekInstance().getWeightUnit();
        for (int i = 0; i < PACES_KG.length; i++) {
            String pace;
            // Unit 1 is kilograms, shown as is.
            if (weightUnit == 1) {
                pace = formatPace(PACES_KG[i]) + " " + getString(R.string.weight_txt2);
            } else {
                // lbs, and stones, whose weekly pace is shown in pounds
                pace = formatPace(PACES_KG[i] * 2.205f) + " " + getString(R.string.weight_txt1);
            }
            optionTitles[i].setText(pace + " " + getString(R.string.per_week));
            optionTexts[i].setText(optionCalories[i] + " " + getString(R.string.kcal_per_day));
        }
        updateSelectionUi();
    }

    /**
     * Daily calories of the chosen option: the selected pace for lose and gain, the activity
     * energy for maintain.
     */
    public int getSecondOptionValue() {
        refreshOptions();
        // Maintaining ignores the cards and returns the activity energy, to which the 1200 floor
        // is not applied.
        if (GoalActivity.flowType == 2) return maintainCalories;
        return optionCalories[selectedIndex];
    }

    /**
     * Writes the pace, the total change, the start and reach dates, the daily calories and the
     * macro grams (same gram math as LifestyleDatabase.updateDayMacros) into the shared goal.
     */
    public void saveSecondOption() {
        int calories = getSecondOptionValue();
        // Requires the host to be GoalActivity; both weights come from its pages.
        float initWeight = ((GoalActivity) activity).getWeightValue();
        // When maintaining, the target is the current weight, so the change is 0.
        float goalWeight = GoalActivity.flowType == 2 ? initWeight : ((GoalActivity) activity).getTargetValue();
        float change = Math.abs(goalWeight - initWeight);
        float pace = PACES_KG[selectedIndex];

        GoalActivity.goal.setStepWeight(pace);
        GoalActivity.goal.setChangeWeight(change);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        GoalActivity.goal.setStartDate(df.format(calendar.getTime()));
        if (GoalActivity.flowType != 2) {
            // Days to reach the goal, rounded up: 5 kg at 0.5 kg a week is 70 days; 2 kg at 0.75
            // kg a week is 18.67, so 19.
            calendar.add(Calendar.DAY_OF_YEAR, (int) Math.ceil(change / pace * 7));
        }
        // When maintaining no days are added, so the reach date equals the start date.
        GoalActivity.goal.setAchiveDate(df.format(calendar.getTime()));

        GoalActivity.goal.setDayCalorie(calories);
        Macros macros = GoalActivity.macros;
        // Without macros the goal keeps its previous gram values.
        if (macros != null) {
            // Example: 2000 kcal at 50% carbs gives 2000 x 0.5 / 4 = 250 g.
            GoalActivity.goal.setDayCarb(calories * (macros.getCarb() / 100.0) / 4);
            GoalActivity.goal.setDayProtein(calories * (macros.getProtein() / 100.0) / 4);
            GoalActivity.goal.setDayFat(calories * (macros.getFat() / 100.0) / 9);
        }
    }

    private int caloriesForPace(float paceKg) {
        float energy = dailyEnergy();
        // 7700 kcal spread over 7 days: a pace of 0.5 kg a week is 550 kcal a day, and 1 kg a week
        // is 1100.
        float delta = paceKg * KCAL_PER_KG / 7f;
        // flowType 2 (maintain) changes nothing here.
        if (GoalActivity.flowType == 1) energy -= delta;
        else if (GoalActivity.flowType == 3) energy += delta;
        // Example: 2000 kcal minus 1100 is 900, which is raised to 1200.
        return Math.max(MIN_CALORIES, Math.round(energy));
    }

    /**
     * Resting energy times the activity factor. Before the pages exist (activity null) it uses
     * the stored profile weight.
     */
    private float dailyEnergy() {
        PreferenceStore store = PreferenceStore.peekInstance();
        // Weight falls back from the page value to the goal's start weight to the profile weight,
        // taking the first one above 0.
        float weight = activity instanceof GoalActivity ? ((GoalActivity) activity).getWeightValue() : 0f;
        if (weight <= 0 && GoalActivity.goal != null) weight = GoalActivity.goal.getInitWeight();
        if (weight <= 0) weight = store.getUserWeight();
        float height = store.getUserHeight();
        int age = ageInYears(store.getUserAge());

        // Example: 70 kg, 175 cm, 30 years and male give 700 + 1093.75 - 150 + 5 = 1648.75.
        float rest = 10f * weight + 6.25f * height - 5f * age;
        int gender = store.getUserGenre();
        // Gender 1 adds 5 and gender 2 subtracts 161; any other value subtracts 78, the mean of
        // the two.
        if (gender == 1) rest += 5f;
        else if (gender == 2) rest -= 161f;
        else rest -= 78f;

        int level = activity instanceof GoalActivity ? ((GoalActivity) activity).getSelectedOption() : 0;
        // Levels outside 1 to 5 are clamped, and level 0, used when the host is not GoalActivity,
        // gets 1.2. Level 3 turns 1648.75 into about 2555.6 kcal.
        float factor = ACTIVITY_FACTORS[Math.max(0, Math.min(4, level - 1))];
        return rest * factor;
    }

    /**
     * Whole years since a "yyyy-MM-dd" birth date, as BmiGaugeFragment.calculateAge counts them;
     * 30 when the date is missing or unreadable.
     */
    private int ageInYears(String birth) {
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birth));
        } catch (ParseException | NullPointerException e) {
            return 30;
        }
        int age = now.get(Calendar.YEAR) - c.get(Calendar.YEAR);
        // Subtracts a year while this year's birthday has not yet come.
        if (now.get(Calendar.DAY_OF_YEAR) < c.get(Calendar.DAY_OF_YEAR)) age--;
        return age;
    }

    private String formatPace(float value) {
        // Trailing zeros and a bare point are cut: 0.50 becomes 0.5, 1.00 becomes 1, and 0.25
        // stays as it is.
        String text = String.format(Locale.US, "%.2f", value);
        while (text.endsWith("0")) text = text.substring(0, text.length() - 1);
        if (text.endsWith(".")) text = text.substring(0, text.length() - 1);
        return text;
    }

    /**
     * The chosen card purple with white text, the others white with black, as on the other
     * pages of the wizard.
     */
    private void updateSelectionUi() {
        // Skipped before the view exists, as during early refreshOptions calls.
        if (rootView == null) return;
        for (int i = 0; i < 4; i++) {
            boolean on = i == selectedIndex;
            optionCards[i].setCardBackgroundColor(getResources().getColor(on ? R.color.purple_500 : R.color.white));
            optionTitles[i].setTextColor(getResources().getColor(on ? R.color.white : R.color.black));
            optionTexts[i].setTextColor(getResources().getColor(on ? R.color.white : R.color.black));
        }
    }
}
