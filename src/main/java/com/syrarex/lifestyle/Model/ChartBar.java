/*
 * Holds one bar for a chart: two float values, a date string and an int color. Each is stored as
 * given and exposed through plain getters and setters.
 */
package com.syrarex.lifestyle.Model;

public class ChartBar {

    float chartVal;
    /**
     * Kept apart from chartVal; neither is derived from the other in this class.
     */
    float chartShow;
    String addDate;
    int chartColor;

    public ChartBar(float chartVal, float chartShow, String addDate, int chartColor) {

        this.chartVal = chartVal;
        this.chartShow = chartShow;
        this.addDate = addDate;
        this.chartColor = chartColor;
    }

    public String getAddDate() {

        return addDate;
    }

    public int getChartColor() {

        return chartColor;
    }

    public float getChartShow() {

        return chartShow;
    }

    public float getChartVal() {

        return chartVal;
    }

    public void setAddDate(String addDate) {

        this.addDate = addDate;
    }

    public void setChartColor(int chartColor) {

        this.chartColor = chartColor;
    }

    public void setChartShow(float chartShow) {

        this.chartShow = chartShow;
    }

    public void setChartVal(float chartVal) {

        this.chartVal = chartVal;
    }
}
