// Stand-in for MPAndroidChart (com.github.mikephil.charting; not served by the registry), with the
// members the app calls. See charts/BarLineChartBase.java and charts/PieChart.java.
package com.github.mikephil.charting.data;

import java.util.List;

public class CandleData extends ChartData<CandleDataSet> {
    public CandleData(CandleDataSet... sets) {
        super(sets);
    }

    public CandleData(List<CandleDataSet> sets) {
        super(sets);
    }
}
