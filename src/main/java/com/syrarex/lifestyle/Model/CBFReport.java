/*
 * Holds one report entry with three float amounts, a label, a date and a min and max date string.
 * Values are stored as given and exposed through plain getters and setters, with no checks.
 */
package com.syrarex.lifestyle.Model;

public class CBFReport {

    int reportId;
    float carb, protein, fat;
    String reportDate, reportLabel;
    /**
     * Plain strings: nothing checks that minDate is not after maxDate or that reportDate lies
     * between them.
     */
    String minDate, maxDate;

    /**
     * The four string arguments come as label, date, minDate, maxDate; they all share one type, so
     * a wrong order still compiles.
     */
    public CBFReport(int reportId, float carb, float protein, float fat,
                     String reportLabel, String reportDate,
                     String minDate, String maxDate) {

        this.reportId = reportId;
        this.carb = carb;
        this.protein = protein;
        this.fat = fat;
        this.reportLabel = reportLabel;
        this.reportDate = reportDate;
        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    public float getCarb() {

        return carb;
    }

    public float getFat() {

        return fat;
    }

    public String getMaxDate() {

        return maxDate;
    }

    public String getMinDate() {

        return minDate;
    }

    public float getProtein() {

        return protein;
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

    public void setCarb(float carb) {

        this.carb = carb;
    }

    public void setFat(float fat) {

        this.fat = fat;
    }

    public void setMaxDate(String maxDate) {

        this.maxDate = maxDate;
    }

    public void setMinDate(String minDate) {

        this.minDate = minDate;
    }

    public void setProtein(float protein) {

        this.protein = protein;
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
