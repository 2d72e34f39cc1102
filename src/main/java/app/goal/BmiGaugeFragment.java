/*
 * Shows the user's BMI result screen. It reads the latest stored weight and the user's height and
 * birth date, then works out BMI, an ideal BMI for the user's age and the weight that matches it.
 * It writes the current weight, ideal weight, a status label and a lose/gain recommendation into
 * the layout, using one of three weight formats picked by a stored preference code. A needle image
 * is then swept from -90 degrees to an angle mapped from the BMI by a timer that starts one second
 * later. onAttach must supply the activity before onCreateView, which binds the views and opens
 * the database before calling updateWeightDisplay.
 */
package app.goal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import app.database.LifestyleDatabase;
import app.session.PreferenceStore;

import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.GoalActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BmiGaugeFragment extends Fragment {

    private Display display;
    private View rootView;
    private TextView recomTxtView, nowValView,idealValView,currentTitleView,idealTitleView,weightStatusView;

    private Activity activity;

    private ImageView gaugeImage;

    /**
     * Needle rotation in degrees: -90 is the left end of the gauge, 90 is the right end, and each
     * 0.6 degrees stands for 0.1 BMI.
     */
    private float currentAngle = -90f; // Start from -90 degrees
    private float targetAngle;
    private float offset = 0f;
    /**
     * Set to 5000 in updateWeightDisplay before each sweep starts.
     */
    private long animDuration = 3000; // Duration of the animation in milliseconds
    private CountDownTimer animTimer;

    /**
     * Height is in centimetres and weight in kilograms, as the BMI formula treats them; age holds
     * whole years in a float.
     */
    private float height, bmi, weight, age;
    private float maxHealthyWeight,minHealthyWeight,idealBmi, idealWeight;

    private Typeface boldFont,lightFont;

    private LifestyleDatabase lifestyleDatabase;

    @Override
    public void onDetach() {
        super.onDetach();
        // onCreateView relies on onAttach setting this again before the view is rebuilt.
        activity = null;
    }

    public BmiGaugeFragment() {
        // fragment empty constructor.
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Age in completed years: the difference in years, minus one if today's day-of-year is still
     * before the birth day-of-year. For example, day 200 of a year 30 years back, checked on day
     * 100 of this year, gives 30 - 1 = 29.
     */
    public void calculateAge() {
        //get current date
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentDayYear = calendar.get(Calendar.DAY_OF_YEAR);

        //get date of birth
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // If the stored text does not match yyyy-MM-dd, c keeps today's date, so age comes out 0.
        try {
            c.setTime(df.parse(PreferenceStore.peekInstance().getUserAge()));
        }catch (ParseException ignored){

        }

        int year = c.get(Calendar.YEAR);
        int dayYear = c.get(Calendar.DAY_OF_YEAR);

        age = currentYear - year;
        if (currentDayYear < dayYear) {
            age = (int)(age) - 1;
        }
    }

    /**
     * height is only loaded in updateWeightDisplay, so call this after it; the height is cut to
     * whole centimetres.
     */
    public void saveProfile(){
        GoalActivity.goal.setBirth(PreferenceStore.peekInstance().getUserAge());
        GoalActivity.goal.setHeight((int)height);
    }

    /**
     * Maps age to a target BMI by bands. Age 30 falls in 24 up to 34 and gives 23, and any age
     * under 17 keeps the default of 20.
     */
    public int getIdealBmiForAge(){
        int age_for_bmi = 20;

        if(age >= 17 & age <19) age_for_bmi = 21;
        else if(age >= 19 & age <24) age_for_bmi = 22;
        else if(age >= 24 & age <34) age_for_bmi = 23;
        else if(age >= 34 & age <44) age_for_bmi = 24;
        else if(age >= 44 & age <54) age_for_bmi = 25;
        else if(age >= 54 & age <64) age_for_bmi = 26;
        else if(age >= 64) age_for_bmi = 27;

        return age_for_bmi;
    }

    /**
     * Rounds to one decimal and drops a trailing .0: 70.04 gives "70", and 68.46 gives "68.5".
     */
    public String formatWeight(float weight){
        String weightStr = String.format(Locale.US,"%.1f",weight);
        float weightDecimal = parseSafeFloat(weightStr);
        int weightInt = (int) weightDecimal;
        if(weightDecimal == weightInt) weightStr = weightInt+"";
        else weightStr = weightDecimal+"";
        return weightStr;
    }

    public void updateWeightDisplay(){

        weight = lifestyleDatabase.getLastWeight();
        height = PreferenceStore.peekInstance().getUserHeight();
        calculateAge();

        // BMI is kg divided by the square of height in metres; 70 kg at 175 cm gives 70 / 3.0625,
        // about 22.9.
        bmi = weight / (height / 100 * (height / 100));

        idealBmi = getIdealBmiForAge();

        // Ideal weight is the ideal BMI times the square of height in metres; at 175 cm with ideal
        // BMI 23 this is about 70.4 kg. The healthy bounds below use BMI 20 and 25 the same way.
        idealWeight = (float) (idealBmi * Math.pow(0.01 * height,2));
        minHealthyWeight = (float) (20 * Math.pow(0.01 * height,2));
        maxHealthyWeight = (float) (25 * Math.pow(0.01 * height,2));

        String weightTxt;
        String idealTxt;
        String overTxt;
        String recomTxt;

        // Unit code 2 shows pounds (kg × 2.205), code 3 shows stone plus pounds, and any other
        // code shows kilograms.
        if (PreferenceStore.peekInstance().getWeightUnit() == 2) {
            weightTxt = formatWeight(weight * 2.205F) + " " + getString(R.string.weight_txt1);
            idealTxt = formatWeight(idealWeight * 2.205F) + " " + getString(R.string.weight_txt1);
            overTxt = formatWeight(Math.abs((weight - idealWeight) * 2.205F)) + " " + getString(R.string.weight_txt1);
        } else if (PreferenceStore.peekInstance().getWeightUnit() == 3) {
            // Splits pounds into whole 14 lb stones plus the rest: 80 kg is 176.4 lb, which gives
            // 12 stone and 8.4 lb. Ideal weight and the difference are split the same way below.
            float lbs = weight * 2.205F;
            float l1 = lbs / 14f;
            int stone = (int) l1;
            float lbls = lbs - (stone * 14);
            weightTxt = stone + " " + getString(R.string.weight_txt3) + " " + formatWeight(lbls) + " " + getString(R.string.weight_txt1);
            float lbs2 = idealWeight * 2.205F;
            float l2 = lbs2 / 14f;
            int stone2 = (int) l2;
            float lbls2 = lbs2 - (stone2 * 14);
            idealTxt = stone2 + " " + getString(R.string.weight_txt3) + " " + formatWeight(lbls2) + " " + getString(R.string.weight_txt1);
            float lbs3 = Math.abs((weight - idealWeight)) * 2.205F;
            float l3 = lbs3 / 14f;
            int stone3 = (int) l3;
            float lbls3 = lbs3 - (stone3 * 14);
            overTxt =  stone3 + " " + getString(R.string.weight_txt3) + " " + formatWeight(lbls3) + " " + getString(R.string.weight_txt1);
        } else {
            weightTxt = formatWeight(weight) + " " + getString(R.string.weight_txt2);
            idealTxt = formatWeight(idealWeight) + " " + getString(R.string.weight_txt2);
            overTxt = formatWeight(Math.abs(weight - idealWeight)) + " " + getString(R.string.weight_txt2);
        }

        recomTxt = getString(R.string.overweight1)+" ";

        // Both weights are compared at one decimal, as they are displayed, so weights that match
        // to one decimal get the "equal" message rather than a difference of 0.
        float displayWeight = parseSafeFloat(String.format(Locale.US,"%.1f",weight));
        float displayIdealWeight = parseSafeFloat(String.format(Locale.US,"%.1f",idealWeight));

        if(displayWeight > displayIdealWeight) recomTxt += getString(R.string.overweight2) +" "+overTxt +" "+getString(R.string.overweight4);
        else if(displayWeight == displayIdealWeight) recomTxt += getString(R.string.overweight5) +" "+getString(R.string.overweight6);
        else recomTxt += getString(R.string.overweight3) +" "+overTxt +" "+getString(R.string.overweight4);

        // The status bands are under 18.5, 18.5 up to 25, 25 up to 29.9, and everything above.
        if(bmi < 18.5){
            weightStatusView.setText(getString(R.string.weight_status1));
            weightStatusView.setTextColor(getResources().getColor(R.color.blue));
        } else if(18.5 <= bmi & bmi < 25){
            weightStatusView.setText(getString(R.string.weight_status2));
            weightStatusView.setTextColor(getResources().getColor(R.color.chart_green));
        } else if(25 <= bmi & bmi < 29.9){
            weightStatusView.setText(getString(R.string.weight_status3));
            weightStatusView.setTextColor(getResources().getColor(R.color.orange));
        } else {
            weightStatusView.setText(getString(R.string.weight_status4));
            weightStatusView.setTextColor(getResources().getColor(R.color.chart_dark_red));
        }

        recomTxtView.setText(recomTxt);
        nowValView.setText(weightTxt);
        idealValView.setText(idealTxt);

        //fix the bmi count from 13 to 43 as to show the guage meter
        float calc_bmi = parseSafeFloat(String.format(Locale.US,"%.1f",bmi));

        if(bmi <= 13){
            targetAngle = -90;
        } else if(bmi >= 43){
            targetAngle = 90;
        } else {
            // Linear map of BMI 13..43 onto -90..90 degrees, at 0.6 degrees per 0.1 BMI; BMI 22.0
            // gives (9 / 0.1) * 0.6 - 90 = -36.
            targetAngle = (float) (((calc_bmi - 13) / 0.1) * 0.6 - 90);
        }

        gaugeImage.setRotation(currentAngle);

        animDuration = 5000;
        // Each call restarts the sweep from the left end, so the needle always climbs up to the
        // new target.
        currentAngle = -90;
        // Handler() posts to the calling thread's looper, so the timer is built on the same thread
        // that created the views.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                // Every 10 ms the needle moves 1 degree. A full sweep from -90 to 90 takes about
                // 180 ticks, roughly 1.8 s, which fits inside the 5 s limit. The timer stops early
                // once the needle is within 1 degree of the target.
                animTimer = new CountDownTimer(animDuration, 10) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (currentAngle <= targetAngle - 1.0f) {
                            gaugeImage.setRotation(currentAngle);
                            currentAngle += 1f;
                        } else {
                            // target reached: snap the needle to it and stop
                            gaugeImage.setRotation(targetAngle);
                            currentAngle = targetAngle;
                            animTimer.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                };
                animTimer.start();
            }
        }, 1000);

    }

    /**
     * Returns 0 for any text that Float.parseFloat rejects, so the format-then-parse rounding
     * above never throws.
     */
    public float parseSafeFloat(String textToParse) {
        float value;

        try {
            value = Float.parseFloat(textToParse);
        }
        catch (NumberFormatException nfe) {
            value = 0;
        }

        return (value);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity)
            this.activity = (Activity) context;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.goal_page_1, container, false);

        // Pans the window instead of resizing it when the soft keyboard opens.
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        );

        display = activity.getWindowManager().getDefaultDisplay();

        weightStatusView = rootView.findViewById(R.id.weight_status);
        nowValView = rootView.findViewById(R.id.now_val);
        idealValView = rootView.findViewById(R.id.ideal_val);
        currentTitleView = rootView.findViewById(R.id.current_title);
        idealTitleView = rootView.findViewById(R.id.ideal_title);
        recomTxtView = rootView.findViewById(R.id.recom_txt);
        gaugeImage = rootView.findViewById(R.id.guage_img);

        lightFont = ResourcesCompat.getFont(activity, R.font.light);
        boldFont = ResourcesCompat.getFont(activity, R.font.bold);

        weightStatusView.setTypeface(boldFont);
        nowValView.setTypeface(boldFont);
        idealValView.setTypeface(boldFont);
        currentTitleView.setTypeface(lightFont);
        idealTitleView.setTypeface(lightFont);
        recomTxtView.setTypeface(lightFont);

        // Must exist before updateWeightDisplay runs, because that method reads the last weight
        // from it.
        lifestyleDatabase = new LifestyleDatabase(activity);

        updateWeightDisplay();

        return rootView;
    }


}
