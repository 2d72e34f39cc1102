// Stand-in for MPAndroidChart (com.github.mikephil.charting; not served by the registry), with the
// members the app calls. See charts/BarLineChartBase.java and charts/PieChart.java.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    public String getPieLabel(float value, PieEntry pieEntry) {
        return getFormattedValue(value);
    }

    /** Label of one axis value. */
    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }

    /** Label drawn over one entry of a bar, line or candle chart (a candle shows its high). */
    public String getPointLabel(Entry entry) {
        // Gives a candle its high; MPAndroidChart's getPointLabel uses getY(), the candle's
        // midpoint, and labels candles through getCandleLabel instead.
        if (entry instanceof CandleEntry) {
            return getFormattedValue(((CandleEntry) entry).getHigh());
        }
        return getFormattedValue(entry.getY());
    }
}
