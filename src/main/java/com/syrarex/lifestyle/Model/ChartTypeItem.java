/*
 * Holds one chart choice: an int id, a name, a description, an int image and a boolean selection
 * flag. All are stored as given and exposed through plain getters and setters.
 */
package com.syrarex.lifestyle.Model;

public class ChartTypeItem {

    int chartId;
    String chartName;
    String chartDesc;
    int chartImg;
    /**
     * A boolean, so its getter is isChartSel rather than getChartSel.
     */
    boolean chartSel;


    public ChartTypeItem(int chartId, String chartName, String chartDesc,
                         int chartImg, boolean chartSel) {

        this.chartId = chartId;
        this.chartName = chartName;
        this.chartDesc = chartDesc;
        this.chartImg = chartImg;
        this.chartSel = chartSel;
    }


    public String getChartDesc() {

        return chartDesc;
    }

    public int getChartId() {

        return chartId;
    }

    public int getChartImg() {

        return chartImg;
    }

    public String getChartName() {

        return chartName;
    }

    public boolean isChartSel() {

        return chartSel;
    }

    public void setChartDesc(String chartDesc) {

        this.chartDesc = chartDesc;
    }

    public void setChartId(int chartId) {

        this.chartId = chartId;
    }

    public void setChartImg(int chartImg) {

        this.chartImg = chartImg;
    }

    public void setChartName(String chartName) {

        this.chartName = chartName;
    }

    public void setChartSel(boolean chartSel) {

        this.chartSel = chartSel;
    }
}
