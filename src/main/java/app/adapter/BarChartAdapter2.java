/*
 * Binds a list of ChartBar entries to vertical progress-bar columns in a RecyclerView, one column
 * per entry. The constructor fixes the chart maximum, the unit mode, two fonts and a unit label
 * taken from the weight-unit preference. onBindViewHolder then formats each bar's value through
 * formatValue and parseValue, sets the bar fill and color, and lifts a bubble by a distance
 * proportional to the bar's height. Only the bar whose position equals
 * BodyActivity.selectedBarIndex shows its bubble, so that static index must be set and the adapter
 * refreshed for the highlight to move.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.session.AppConstants;
import app.session.PreferenceStore;

import com.syrarex.lifestyle.Model.ChartBar;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.BodyActivity;

import java.util.List;
import java.util.Locale;

public class BarChartAdapter2 extends RecyclerView.Adapter<BarChartAdapter2.BarViewHolder> {
    private List<ChartBar> bars;
    /**
     * Holds the entry being bound; it is overwritten on every onBindViewHolder call and read only
     * during that call.
     */
    private ChartBar currentBar;
    private Context context;
    /**
     * Upper bound for every bar's progress and the divisor used to place the bubble.
     */
    private int maxValue;
    /**
     * A value of 1 selects weight formatting with units; any other value shows the bare number.
     */
    private int unitMode;
    private Typeface lightTypeface;
    private Typeface boldTypeface;
    /**
     * Chosen once in the constructor, while onBindViewHolder reads the weight-unit preference
     * again on every bind to pick its conversion.
     */
    private String unitLabel;

    public BarChartAdapter2(List<ChartBar> errorVar, int n, int unitVar, Context cont) {
        bars = errorVar;
        maxValue = n;
        unitMode = unitVar;
        context = cont;
        lightTypeface = ResourcesCompat.getFont(cont, R.font.light);
        boldTypeface = ResourcesCompat.getFont(cont, R.font.bold);

        // Preference values 1 and 2 each get their own label; every other value, including 3, gets
        // the third string.
        if (PreferenceStore.peekInstance().getWeightUnit() == 1) {
            unitLabel = context.getString(R.string.weight_txt2);
        } else if (PreferenceStore.peekInstance().getWeightUnit() == 2) {
            unitLabel = context.getString(R.string.weight_txt1);
        } else {
            unitLabel = context.getString(R.string.weight_txt3);
        }
    }

    /**
     * Rounds to one decimal and drops a trailing .0. For example, 3.04 becomes "3.0", which parses
     * to 3.0 and equals its int 3, so "3" is returned; 2.46 becomes "2.5" and stays "2.5".
     * Locale.US keeps the decimal separator a dot so that parseValue can read the text back.
     */
    public String formatValue(float n) {
        String string = String.format(Locale.US, "%.1f", n);
        float nFloat = parseValue(string);
        int nInt = (int)nFloat;
        if (nFloat == nInt) {
            return "" + nInt;
        } else {
            return "" + nFloat;
        }
    }

    @Override
    public BarViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bar_item_layout, viewGroup, false);
        BarViewHolder viewHolder = new BarViewHolder(view);
        return viewHolder;
    }

    /**
     * Returns 0 for any text Float.parseFloat rejects instead of throwing.
     */
    public float parseValue(String errorVar) {
        float result;
        try {
            result = Float.parseFloat(errorVar);
        } catch (NumberFormatException err) {
            result = 0.0f;
        }
        return result;
    }

    @Override
    public void onBindViewHolder(BarViewHolder errorVar, int n) {
        currentBar = bars.get(n);

        // The label is hidden only for an exact zero; its text is still set below, so it shows
        // correct content when a reused holder becomes visible again.
        if (currentBar.getChartVal() == 0.0f) {
            errorVar.valueText.setVisibility(View.GONE);
        } else {
            errorVar.valueText.setVisibility(View.VISIBLE);
        }

        if (unitMode == 1) {
            String barValue = "";
            // If the preference holds none of 1, 2 or 3, barValue stays empty and the label shows
            // nothing.
            if (PreferenceStore.peekInstance().getWeightUnit() == 1) {
                barValue = " " + formatValue(currentBar.getChartVal()) + "\n" + unitLabel;
            } else if (PreferenceStore.peekInstance().getWeightUnit() == 2) {
                barValue = " " + formatValue(currentBar.getChartVal() * 2.205f) + "\n" + unitLabel;
            } else if (PreferenceStore.peekInstance().getWeightUnit() == 3) {
                // split the pounds into whole stones and remaining pounds
                float barValueFloat = currentBar.getChartVal() * 2.205f;
                // Example: a value of 80 scales to about 176.4; 176.4 / 14 = 12.6 truncates to 12,
                // and 176.4 - 168 = 8.4 is the remainder, giving "12" with the label, then "8.4",
                // then the weight_txt1 string, each on its own line.
                int stones = (int)(barValueFloat / 14.0f);

                barValue = stones + unitLabel + "\n" + formatValue(barValueFloat - stones * 14) + "\n" + context.getString(R.string.weight_txt1);
            }
            errorVar.valueText.setText(barValue);
        } else {
            errorVar.valueText.setText(formatValue(currentBar.getChartVal()));
        }

        errorVar.dateText.setText(currentBar.getAddDate());

        errorVar.progressBar.setMax(maxValue);

        // chartShow is truncated to an int, and the negated ratio makes the translation upward.
        // With progress 50 and maxValue 200, the bubble rises by a quarter of
        // AppConstants.maxGraphValue, matching the fill height set below.
        int progress = (int)currentBar.getChartShow();
        double ratio = -(double)(progress) / (double)(maxValue);
        double location = AppConstants.maxGraphValue * ratio;

        errorVar.bubbleLayout.setTranslationY((float)location);

        // Color values 1 and 2 give green and red fills with white text; any other value gets the
        // neutral fill and gray text.
        if (currentBar.getChartColor() == 1) {
            errorVar.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.vertical_progressbar_green));
            errorVar.valueText.setTextColor(context.getResources().getColor(R.color.white));
        } else if (currentBar.getChartColor() == 2) {
            errorVar.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.vertical_progressbar_red));
            errorVar.valueText.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            errorVar.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.vertical_progressbar_unknown));
            errorVar.valueText.setTextColor(context.getResources().getColor(R.color.gray));
        }

        errorVar.progressBar.setProgress((int)currentBar.getChartShow());

        // Reused holders must be reset in the else branch; otherwise a bubble or its image could
        // stay on a bar that is no longer selected.
        if (n == BodyActivity.selectedBarIndex) {
            errorVar.bubbleLayout.setVisibility(View.VISIBLE);
            if (currentBar.getChartColor() == 1) {
                errorVar.bubbleImage.setImageResource(R.drawable.menu_bubble_green);
            } else {
                errorVar.bubbleImage.setImageResource(R.drawable.menu_bubble_red);
            }
        } else {
            errorVar.bubbleLayout.setVisibility(View.GONE);
            errorVar.bubbleImage.setImageResource(0);
        }
    }

    @Override
    public int getItemCount() {
        return bars.size();
    }

    /**
     * An inner class so it can read the adapter's boldTypeface, which the constructor sets before
     * any holder is created.
     */
    public class BarViewHolder extends RecyclerView.ViewHolder {
        private TextView valueText;
        private TextView bubbleText;
        private TextView dateText;

        private RelativeLayout bubbleLayout;
        private ProgressBar progressBar;
        private LinearLayout barLayout;
        private ImageView bubbleImage;

        public BarViewHolder(View errorVar) {
            super(errorVar);
            valueText = (TextView)errorVar.findViewById(R.id.bar_val);
            bubbleText = (TextView)errorVar.findViewById(R.id.bubble_txt);
            dateText = (TextView)errorVar.findViewById(R.id.bar_date);

            bubbleImage = (ImageView)errorVar.findViewById(R.id.bubble_img);
            barLayout = (LinearLayout)errorVar.findViewById(R.id.bar_layout);

            bubbleLayout = (RelativeLayout)errorVar.findViewById(R.id.bubble_layout);
            progressBar = (ProgressBar)errorVar.findViewById(R.id.progress_val);


            valueText.setTypeface(boldTypeface);
            bubbleText.setTypeface(boldTypeface);
        }
    }
}
