// Stand-in for MPAndroidChart (com.github.mikephil.charting; not served by the registry), with the
// members the app calls. See charts/BarLineChartBase.java and charts/PieChart.java.
package com.github.mikephil.charting.components;

/** Only kept, not drawn by the stand-in charts. */
public class Description extends ComponentBase {
    private String text = "Description Label";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
