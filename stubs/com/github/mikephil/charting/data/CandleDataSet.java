// Stand-in for MPAndroidChart (com.github.mikephil.charting; not served by the registry), with the
// members the app calls. See charts/BarLineChartBase.java and charts/PieChart.java.
package com.github.mikephil.charting.data;

import java.util.List;

/** Candles drawn as a thin bar from low to high (the shadow) with the open-close body over it. */
public class CandleDataSet extends DataSet<CandleEntry> {
    private float shadowWidth = 3f;
    private int shadowColor = -1;

    public CandleDataSet(List<CandleEntry> entries, String label) {
        super(entries, label);
    }

    @Override
    protected float entryLow(CandleEntry e) {
        return e.getLow();
    }

    @Override
    protected float entryHigh(CandleEntry e) {
        return e.getHigh();
    }

    public void setShadowWidth(float widthDp) {
        // Keeps the width in dp; MPAndroidChart converts it to pixels here.
        shadowWidth = widthDp;
    }

    public float getShadowWidth() {
        return shadowWidth;
    }

    /** -1 (the default) draws the shadow in the set's colour. */
    public void setShadowColor(int color) {
        shadowColor = color;
    }

    public int getShadowColor() {
        return shadowColor;
    }
}
