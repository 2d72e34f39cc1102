/*
 * Holds one report entry with three float calorie values, a label and a date string, stored as
 * given and exposed through plain getters and setters.
 */
package com.syrarex.lifestyle.Model;

public class CalorieReport {

    int reportId;
    /**
     * calorieSum is stored as passed and not worked out from calorieGet and calorieBurned, so the
     * three can disagree if callers set them separately.
     */
    float calorieGet, calorieBurned, calorieSum;
    String reportDate, reportLabel;

    /**
     * reportLabel comes before reportDate here as well, the reverse of the field order.
     */
    public CalorieReport(int reportId, float calorieGet,
                         float calorieBurned, float calorieSum,
                         String reportLabel, String reportDate) {

        this.reportId = reportId;
        this.calorieGet = calorieGet;
        this.calorieBurned = calorieBurned;
        this.calorieSum = calorieSum;
        this.reportLabel = reportLabel;
        this.reportDate = reportDate;
    }

    public float getCalorieBurned() {

        return calorieBurned;
    }

    public float getCalorieGet() {

        return calorieGet;
    }

    public float getCalorieSum() {

        return calorieSum;
    }

    public String getReportDate() {

        return reportDate;
    }

    public int getReportId() {

        return reportId;
    }

    public String getReportLabel() {

        return reportLabel;
    }

    public void setCalorieBurned(float calorieBurned) {

        this.calorieBurned = calorieBurned;
    }

    public void setCalorieGet(float calorieGet) {

        this.calorieGet = calorieGet;
    }

    public void setCalorieSum(float calorieSum) {

        this.calorieSum = calorieSum;
    }

    public void setReportDate(String reportDate) {

        this.reportDate = reportDate;
    }

    public void setReportId(int reportId) {

        this.reportId = reportId;
    }

    public void setReportLabel(String reportLabel) {

        this.reportLabel = reportLabel;
    }
}
