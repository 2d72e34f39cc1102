/*
 * Shows a calorie figure and a pie chart splitting carb, protein and fat. onCreateView inflates
 * the page, sets fonts and hides the chart and its help row. The host then calls animateCalories,
 * which reads the calorie figure from GoalActivity.getSecondOption. Half a second later it counts
 * the number up from zero, builds the chart from GoalActivity.macros through setupPieChart, and
 * shows both views. hidePieChart hides them again so the page can be reset before the next reveal.
 */
package app.goal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.daasuu.cat.CountAnimationTextView;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.GoalActivity;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CalorieChartFragment extends Fragment
{

    private View rootView;
    private Activity activity;
    private Display display;
    private TextView startTxt4, kcalTxt;
    private CountAnimationTextView calTxt;
    private LinearLayout pieHelpLayout;
    /**
     * Set by animateCalories and read by its delayed runnable, so a second call before the delay
     * ends replaces the value the pending runnable uses.
     */
    private int calories;
    private PieChart pieChart;
    private Typeface lightTypeface, boldTypeface;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.goal_page_7, container, false);
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        display = activity.getWindowManager().getDefaultDisplay();

        startTxt4 = rootView.findViewById(R.id.start_txt4);
        calTxt = rootView.findViewById(R.id.cal_txt);
        kcalTxt = rootView.findViewById(R.id.kcal_txt);
        pieChart = rootView.findViewById(R.id.chart_cal);
        pieHelpLayout = rootView.findViewById(R.id.pie_help_layout);

        lightTypeface = ResourcesCompat.getFont(activity, R.font.light);
        boldTypeface = ResourcesCompat.getFont(activity, R.font.bold);

        calTxt.setTypeface(boldTypeface);
        kcalTxt.setTypeface(boldTypeface);

        // Both views stay hidden until animateCalories finds a positive calorie value.
        pieChart.setVisibility(View.GONE);
        pieHelpLayout.setVisibility(View.GONE);
        
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Must run after onCreateView while the fragment is attached, because it casts activity to
     * GoalActivity and writes to calTxt.
     */
    public void animateCalories(){
        // The text is reset first so the count starts from 0 even when an earlier run left a
        // larger number on screen.
        calTxt.setText("0");
        calories = ((GoalActivity)activity).getSecondOption();

        // The 500 ms delay starts the count after the page has settled. If the value is zero or
        // negative, or the wizard was left in the meantime, the text stays at "0" and the chart
        // stays hidden.
        new Handler().postDelayed(new Runnable() {
            public void run() {
               if(calories > 0 && isAdded()){
                   // Counts from 0 to calories over 2000 ms with grouping separators; 2150, for
                   // example, shows as 2,150 in a locale that groups with commas.
                   calTxt.setDecimalFormat(new DecimalFormat("###,###,###")).setAnimationDuration(2000).countAnimation(0, calories);
                   setupPieChart();
                   pieChart.setVisibility(View.VISIBLE);
                   pieHelpLayout.setVisibility(View.VISIBLE);
                }
            }
        }, 500);
    }

    /**
     * Builds three slices from the static macros in the order carb, protein, fat, each shown as
     * its share of the sum. Raw values 200, 100 and 50, for example, total 350 and display as
     * about 57.1, 28.6 and 14.3 percent.
     */
    public void setupPieChart() {

        float[] frogYpoints = new float[3];
        frogYpoints[0] = (float) GoalActivity.macros.getCarb();
        frogYpoints[1] = (float) GoalActivity.macros.getProtein();
        frogYpoints[2] = (float) GoalActivity.macros.getFat();

        String[] labels = new String[3];
        labels[0] = getString(R.string.carb);
        labels[1] = getString(R.string.protein);
        labels[2] = getString(R.string.fat);

        pieChart.setRotationEnabled(true);
        // setUsePercentValues turns each slice value into its share of the total, and the
        // PercentFormatter tied to this chart adds the percent sign.
        pieChart.setUsePercentValues(true);

        pieChart.setTransparentCircleColor(getResources().getColor(R.color.white));
        pieChart.setTransparentCircleAlpha(110);

        // The hole radius of 38 and the transparent ring of 43 are percentages of the chart
        // radius, so a thin translucent white band circles the hole.
        pieChart.setHoleRadius(38f);
        pieChart.setHoleColor(getResources().getColor(R.color.white));
        pieChart.setTransparentCircleRadius(43f);

        // Clears any highlighted slice left from an earlier build; the call is repeated after the
        // data is set.
        pieChart.highlightValues(null);

        pieChart.setDrawMarkers(true);

        pieChart.setDrawEntryLabels(true);

        pieChart.setDrawCenterText(true);
        pieChart.setCenterTextSize(20f);

        ArrayList<PieEntry> yValues = new ArrayList<PieEntry>();
        ArrayList<String> xValues = new ArrayList<String>();

        // Add data points to dataset
        for (int i = 0; i < 3; i++)
            yValues.add((new PieEntry((float) (frogYpoints[i]), i)));

        // create labels for X-Axis
        for (int i = 1; i < 3; i++)
            xValues.add(( labels[i]));

        // Set up PieDataSet
        PieDataSet dataSet = new PieDataSet(yValues, "");
        dataSet.setSliceSpace(2f);
        dataSet.setSelectionShift(5f);

        dataSet.setValueTextSize(14);

        // Value styling and colors
        dataSet.setDrawValues(true); dataSet.setValueTypeface(boldTypeface);
        dataSet.setValueFormatter(new PercentFormatter(pieChart));
        dataSet.setValueTextColor(getResources().getColor(R.color.white));
        // The colors are resource ids resolved through the activity context and applied in entry
        // order: carb red, protein orange, fat blue.
        dataSet.setColors(new int[]{R.color.red, R.color.orange, R.color.blue}, activity);


        // Set up PieData
        PieData pieData = new PieData(dataSet);

        // Add data
        pieChart.setData(pieData);

        pieChart.getLegend().setEnabled(false);

        // Hide description
        pieChart.getDescription().setEnabled(false);

        // The slices animate in over 1400 ms with an ease-in-out curve.
        pieChart.animateY(1400, Easing.EaseInOutQuad);

        pieChart.highlightValues(null);

        // finally, refresh
        pieChart.invalidate();

    }

    /**
     * Hides the chart and its help row; animateCalories shows them again only when the calorie
     * value is positive.
     */
    public void hidePieChart(){
        pieChart.setVisibility(View.GONE);
        pieHelpLayout.setVisibility(View.GONE);
    }
}
