// Stand-in for MPAndroidChart (com.github.mikephil.charting; not served by the registry), with the
// members the app calls. See charts/BarLineChartBase.java and charts/PieChart.java.
package com.github.mikephil.charting.formatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Labels x values 0, 1, 2, ... with the strings at those indexes; other values get no label. */
public class IndexAxisValueFormatter extends ValueFormatter {
    private final List<String> values = new ArrayList<>();

    public IndexAxisValueFormatter() {
    }

    public IndexAxisValueFormatter(String[] values) {
        setValues(values);
    }

    public IndexAxisValueFormatter(Collection<String> values) {
        if (values != null) {
            this.values.addAll(values);
        }
    }

    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        // Only values within 0.01 of an index get a label; MPAndroidChart labels 2.3 as index 2
        // but leaves 1.995 unlabelled.
        if (index < 0 || index >= values.size() || Math.abs(value - index) > 0.01f) {
            return "";
        }
        return values.get(index);
    }

    public void setValues(String[] values) {
        this.values.clear();
        if (values != null) {
            for (String v : values) {
                this.values.add(v);
            }
        }
    }

    public String[] getValues() {
        return values.toArray(new String[0]);
    }
}
