/*
 * Draws a vertical bar chart as a RecyclerView, one ProgressBar per row, all scaled against a
 * shared maxValue. Each row shows a value label, a date and a bubble, and the bubble appears only
 * on the row matching BodyActivity.selectedBarPosition. The constructor fixes one unit label for
 * every row, and formatValue rounds values to one decimal. On each bind the bubble is raised in
 * proportion to the bar height.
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

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.session.AppConstants;
import app.session.PreferenceStore;

import com.syrarex.lifestyle.Model.ChartBar;
import com.syrarex.lifestyle.R;
import com.syrarex.lifestyle.activity.BodyActivity;

import java.util.List;
import java.util.Locale;

public class BarChartAdapter extends RecyclerView.Adapter<BarChartAdapter.BarViewHolder> {

    private List<ChartBar> bars;
    private ChartBar currentBar;
    private Context context;
    private int maxValue;
    private int chartType;
    private Typeface lightFont;
    private Typeface boldFont;

    private boolean initialized = true;
    private String unitLabel;

    public BarChartAdapter(List<ChartBar> bars, int maxValue, int chartType, Context context) {
        this.bars = bars;
        this.maxValue = maxValue;
        this.chartType = chartType;
        this.context = context;
        lightFont = ResourcesCompat.getFont(context, R.font.light);
        boldFont = ResourcesCompat.getFont(context, R.font.bold);
        initialized = true;
        // Chart type 3 is labelled in percent. For other types the stored body unit picks the
        // label: 1 gives size_txt1, and any other value gives size_txt2.
        if (chartType == 3) {
            unitLabel = "%";
        } else {
            int unit = PreferenceStore.peekInstance().getBodyUnit();
            if (unit == 1) unitLabel = context.getString(R.string.size_txt1);
            else unitLabel = context.getString(R.string.size_txt2);
        }
    }

    /**
     * Any text that Float.parseFloat rejects with NumberFormatException gives 0.
     */
    public float parseFloatSafe(String stringFloat) {
        float parsedStringToFloat = 0;
        try {
            parsedStringToFloat = Float.parseFloat(stringFloat);
        } catch (NumberFormatException e) {
            // unparsable text counts as 0
        }
        return parsedStringToFloat;
    }

    public String formatValue(float barVal) {
        // Round-trips through "%.1f" in Locale.US. For example, 72.46 becomes "72.5" and stays
        // "72.5", while 70.04 becomes "70.0" and then shows as "70".
        String barValue = String.format(Locale.US, "%.1f", barVal);
        float barFloatValue = parseFloatSafe(barValue);
        String finalValue = "";
        if(barFloatValue == (int) barFloatValue) {
            int finalIntValue = (int) barFloatValue;
            finalValue = "" + finalIntValue;
        } else {
            finalValue = "" + barFloatValue;
        }
        return finalValue;
    }

    public class BarViewHolder extends RecyclerView.ViewHolder {
        private TextView barValue, bubbleText, barDate;
        private ImageView bubbleImage;
        private LinearLayout barLayout;
        private RelativeLayout bubbleLayout;
        private ProgressBar progressBar;


        public BarViewHolder(@NonNull View itemView) {
            super(itemView);

            barValue = itemView.findViewById(R.id.bar_val);
            bubbleText = itemView.findViewById(R.id.bubble_txt);
            barDate = itemView.findViewById(R.id.bar_date);
            bubbleImage = itemView.findViewById(R.id.bubble_img);
            barLayout = itemView.findViewById(R.id.bar_layout);
            bubbleLayout = itemView.findViewById(R.id.bubble_layout);
            progressBar = itemView.findViewById(R.id.progress_val);
            barValue.setTypeface(boldFont);
            bubbleText.setTypeface(boldFont);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull BarViewHolder holder, int position) {
        currentBar = bars.get(position);

        // Zero values hide the label but the text is still set below, so visibility is the only
        // difference.
        if(currentBar.getChartVal() == 0) {
            holder.barValue.setVisibility(View.GONE);
        } else {
            holder.barValue.setVisibility(View.VISIBLE);
        }

        // The value sits on one line with the unit label on the next.
        holder.barValue.setText(formatValue((currentBar.getChartVal())) + "\n" + unitLabel);
        holder.barDate.setText(currentBar.getAddDate());
        holder.progressBar.setMax(maxValue);
        // chartShow is cut to an int, so 72.9 becomes 72. It is read against the same maxValue
        // that the bar and the bubble use.
        int barValue = (int) currentBar.getChartShow();
        // lift the bubble to the top of the bar
        float translationVal = (float) (AppConstants.maxGraphValue * (double) ((double)barValue/maxValue));
        // A bar at half of maxValue raises its bubble by half of AppConstants.maxGraphValue. The
        // negative sign moves it up.
        holder.bubbleLayout.setTranslationY(-translationVal);
        holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.vertical_progressbar_blue));
        holder.progressBar.setProgress(barValue);

        // Colour code 3 gets the "unknown" drawable with gray text; any other code gets blue with
        // white text. Both branches set both, so recycled rows carry no old style.
        if(currentBar.getChartColor() == 3) {
            holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.vertical_progressbar_unknown));
            holder.barValue.setTextColor(context.getResources().getColor(R.color.gray));
        } else {
            holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.vertical_progressbar_blue));
            holder.barValue.setTextColor(context.getResources().getColor(R.color.white));
        }


        // Only the selected position shows the bubble. Other rows hide it and clear the image with
        // resource 0.
        if(position == BodyActivity.selectedBarPosition) {
            holder.bubbleLayout.setVisibility(View.VISIBLE);
            holder.bubbleImage.setImageResource(R.drawable.menu_bubble_blue);

        } else {
            holder.bubbleLayout.setVisibility(View.GONE);
            holder.bubbleImage.setImageResource(0);
        }

    }

    @NonNull
    @Override
    public BarViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.bar_item_layout, viewGroup, false);
        BarViewHolder holder = new BarViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return bars.size();
    }

}
