// Stand-in for MPAndroidChart (com.github.mikephil.charting; not served by the registry), with the
// members the app calls. See charts/BarLineChartBase.java and charts/PieChart.java.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {
    private float barWidth = 0.85f;

    public BarData(BarDataSet... sets) {
        super(sets);
    }

    public BarData(List<IBarDataSet> sets) {
        super(new BarDataSet[0]);
        for (IBarDataSet set : sets) {
            dataSets.add((BarDataSet) set);
        }
    }

    /** Width of a bar in x-axis units (1 is the distance between two neighbouring x values). */
    public void setBarWidth(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }

    /**
     * Moves the i-th entry of every set into group i, the groups laid end to end from fromX: each
     * group holds one bar per set in set order, barSpace around each bar and groupSpace around the
     * group, so a group is sets * (barWidth + barSpace) + groupSpace wide.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        // Groups any number of sets, even one; MPAndroidChart throws a RuntimeException unless the
        // data holds at least two sets.
        float slot = barWidth + barSpace;
        float groupWidth = dataSets.size() * slot + groupSpace;
        for (int s = 0; s < dataSets.size(); s++) {
            BarDataSet set = dataSets.get(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                set.getEntryForIndex(i).setX(fromX + i * groupWidth + groupSpace / 2f + s * slot + slot / 2f);
            }
        }
    }
}
