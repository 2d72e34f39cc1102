// Stand-in for MPAndroidChart (com.github.mikephil.charting; not served by the registry), with the
// members the app calls. See charts/BarLineChartBase.java and charts/PieChart.java.
package com.github.mikephil.charting.interfaces.datasets;

/** The type BarData's list constructor takes; BarDataSet is the one implementation. */
public interface IBarDataSet {
}
