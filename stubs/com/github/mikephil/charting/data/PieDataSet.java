// Stand-in for MPAndroidChart (com.github.mikephil.charting; not served by the registry), with the
// members the app calls. See charts/BarLineChartBase.java and charts/PieChart.java.
package com.github.mikephil.charting.data;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.List;

/** One slice per entry; the slice space and selection shift are in dp. */
public class PieDataSet extends DataSet<PieEntry> {
    private float sliceSpace;
    private float selectionShift = 18f;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
        setValueTextSize(17f);
    }

    /** Sum of the entries' values. */
    public float getYValueSum() {
        float sum = 0f;
        for (PieEntry e : getValues()) {
            sum += Math.abs(e.getY());
        }
        return sum;
    }

    public void setSliceSpace(float spaceDp) {
        // Clamps to 0–20 dp as MPAndroidChart does, but keeps dp where the library stores pixels.
        sliceSpace = Math.max(0f, Math.min(20f, spaceDp));
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }

    public float getSelectionShift() {
        return selectionShift;
    }

    /** Colour resource ids, resolved with the context. */
    public void setColors(int[] colorResIds, Context context) {
        Integer[] values = new Integer[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            values[i] = ContextCompat.getColor(context, colorResIds[i]);
        }
        setColors(java.util.Arrays.asList(values));
    }
}
