/*
 * Shows the logged exercise entries in a list with their summed calories, and links to adding
 * exercise and to a reminder screen. onCreate binds views, fonts and click handlers and reads the
 * date from the launching Intent. The list itself is built in onResume, so it is reloaded from the
 * database each time the screen comes back to the front. setupRecycler loads the reports, which
 * sets the empty view and recomputes the total, and then attaches a new adapter over that list.
 */
package com.syrarex.lifestyle.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ExerciseOverviewAdapter2;
import app.database.LifestyleDatabase;
import app.database.LocaleHelper;
import app.session.AppConstants;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import com.syrarex.lifestyle.Model.LogExerciseReport;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.classes.WrapContentLinearLayoutManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class ExerciseOverviewActivity extends AppCompatActivity {

    /**
     * Date from the "date" extra. It is shown in the header and passed on unchanged to
     * ExerciseActivity.
     */
    private String date = "";
    private int totalCalorie = 0;
    /**
     * Replaced, not appended to, on each load. The adapter is built over whichever list is current
     * when setupRecycler runs.
     */
    private List<LogExerciseReport> exerciseReportList = new ArrayList<>();

    private TextView dateTxt,caloriesTxt,exerciseOverviewTxt,text4,text5;
    private Typeface typefaceLight,typefaceBold,typefaceMedium;
    private ImageView backImg,remdrImg;
    private Button addExerciseBtn;
    private RecyclerView mealRecycler;
    private RecyclerView.LayoutManager linearLayoutManager;
    private ExerciseOverviewAdapter2 exerciseOverviewAdapter;
    private LifestyleDatabase eventLogDatabase;
    private RelativeLayout emptyLayout;

    @Override
    protected void attachBaseContext(Context base) {
        // The locale is applied first and the result is wrapped for ViewPump, so view inflation
        // goes through ViewPump with the chosen locale's resources.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.applyLocale(base)));
    }

    public void setupRecycler() {
        // Loading must come first, because the adapter below is built over the list this call
        // assigns.
        loadFoodReports();
        linearLayoutManager = new WrapContentLinearLayoutManager(ExerciseOverviewActivity.this);
        mealRecycler.setLayoutManager(linearLayoutManager);
        exerciseOverviewAdapter = new ExerciseOverviewAdapter2(exerciseReportList,ExerciseOverviewActivity.this,mealRecycler);
        mealRecycler.setAdapter(exerciseOverviewAdapter);
    }

    public void loadFoodReports(){
        exerciseReportList = eventLogDatabase.getLogExerciseReports();
        if (exerciseReportList.isEmpty()){
            emptyLayout.setVisibility(View.VISIBLE);
        } else{
            emptyLayout.setVisibility(View.GONE);
        }
        // The total is recomputed on every load, so returning from adding exercise refreshes both
        // the list and the header figure.
        updateCalorieTotal();
    }

    public void updateCalorieTotal(){
        // Reset first because the method sums from scratch. Without it, each resume would add onto
        // the previous total.
        totalCalorie = 0;
        for (int i=0;i<exerciseReportList.size();i++){
            LogExerciseReport exerciseReport = exerciseReportList.get(i);
            // Entries whose exclude flag is 1 are left out of the total. Any other value counts.
            if (exerciseReport.getExclude()!=1){
                // Each calorie value is cast to int before summing, which drops its fraction:
                // entries of 120.9 and 80.6 add up to 200, not 201.
                int calorie = (int) exerciseReport.getCalorie();
                totalCalorie = totalCalorie + calorie;
            }
        }
        // The integer total is scaled by AppConstants.scale and rounded half-up to a whole number.
        // If scale were 0.5, a total of 301 would give 150.5 and show as 151 followed by the
        // energy unit label.
        double round1 = roundTo((totalCalorie *AppConstants.scale+0),0);
        String calorieConvert=""+(int) round1+" "+AppConstants.energyUnitLabel;
        caloriesTxt.setText(calorieConvert);
    }

    /**
     * Same visibility check as in loadFoodReports, but without reloading the list or recomputing
     * the total.
     */
    public void updateEmptyLayout(){
        if (exerciseReportList.isEmpty()){
            emptyLayout.setVisibility(View.VISIBLE);
        } else{
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rounds half-up to the given number of decimal places, and throws IllegalArgumentException
     * for a negative count. new BigDecimal(double) keeps the exact binary value of the double, so
     * a value stored slightly below a half can round down: 0.145 at two places gives 0.14.
     */
    public double roundTo(double value, int decimal){
        if (decimal < 0){
            throw new IllegalArgumentException();
        } else {

            BigDecimal bd = new BigDecimal(value);
            bd = bd.setScale(decimal, RoundingMode.HALF_UP);
            return bd.doubleValue();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_overview);

        // Portrait is requested on every API level except 26, where orientation is left unset
        // here.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) { // Not on API level 26
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        dateTxt = findViewById(R.id.exercise_date);
        caloriesTxt = findViewById(R.id.exercise_cal);
        exerciseOverviewTxt = findViewById(R.id.meal_overview);
        backImg = findViewById(R.id.back_btn);
        remdrImg = findViewById(R.id.remdr_btn);
        addExerciseBtn = findViewById(R.id.add_exercise_btn);
        mealRecycler = findViewById(R.id.exercise_recycler);
        emptyLayout = findViewById(R.id.empty_layout);
        text4 = findViewById(R.id.meal_about);
        text5 = findViewById(R.id.meal_about_desc);

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        remdrImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ExerciseOverviewActivity.this, ReminderDailyActivity.class);
                // The reminder screen is opened with a fixed reminderId extra of 3.
                intent.putExtra("reminderId", 3);
                startActivity(intent);
            }
        });

        typefaceLight =  ResourcesCompat.getFont(ExerciseOverviewActivity.this, R.font.light);
        typefaceBold =  ResourcesCompat.getFont(ExerciseOverviewActivity.this, R.font.bold);
        typefaceMedium =  ResourcesCompat.getFont(ExerciseOverviewActivity.this, R.font.medium);

        dateTxt.setTypeface(typefaceMedium);
        caloriesTxt.setTypeface(typefaceBold);
        exerciseOverviewTxt.setTypeface(typefaceBold);
        text4.setTypeface(typefaceBold);
        text5.setTypeface(typefaceMedium);

        addExerciseBtn.setTypeface(typefaceMedium);

        eventLogDatabase = new LifestyleDatabase(ExerciseOverviewActivity.this);

        date = "";
        totalCalorie = 0;
        // Without extras the date stays empty. With extras that lack "date", Bundle.getString
        // returns null.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            date = extras.getString("date");
        }

        dateTxt.setText(date);

        addExerciseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ExerciseOverviewActivity.this, ExerciseActivity.class);
                // Passes on the date this screen was opened with.
                intent.putExtra("date",date);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        // Rebuilt before super.onResume on every resume, including the first one after onCreate,
        // so entries added in ExerciseActivity appear on return.
        setupRecycler();
        super.onResume();
    }
}
