/*
 * Shows a chart marker whose one text view holds the touched entry's value to one decimal place.
 * It uses the high for candle entries and y for any other entry, and places the marker centred
 * above the point.
 */
package app.database;

import android.content.Context;
import android.widget.TextView;

import com.syrarex.lifestyle.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.Locale;

public class ChartMarkerView extends MarkerView {
    private final TextView contentText;

    public ChartMarkerView(Context context, int layoutRes) {
        super(context, layoutRes);
        contentText = findViewById(R.id.tvContent);
    }

    @Override
    public MPPointF getOffset() {
        // Shifting left by half the width and up by the full height puts the marker's bottom
        // centre on the touched point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

    @Override
    public void refreshContent(Entry entry, Highlight highlight) {
        if (entry instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) entry;
            // Locale.US keeps a dot as the decimal separator, so a high of 72.46 shows as "72.5".
            contentText.setText(String.format(Locale.US, "%.1f", ce.getHigh()));
        } else {
            contentText.setText(String.format(Locale.US, "%.1f", entry.getY()));
        }
        // Runs after the text is set, so the library measures the marker with the new value.
        super.refreshContent(entry, highlight);
    }
}
