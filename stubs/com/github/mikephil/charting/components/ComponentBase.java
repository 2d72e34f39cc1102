// Stand-in for MPAndroidChart (com.github.mikephil.charting; not served by the registry), with the
// members the app calls. See charts/BarLineChartBase.java and charts/PieChart.java.
package com.github.mikephil.charting.components;

/**
 * Keeps only the enabled flag from the library's component base.
 */
public abstract class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
