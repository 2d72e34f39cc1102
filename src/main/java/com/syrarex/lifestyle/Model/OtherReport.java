/*
 * Holds one report entry as a mutable holder: an int id, a float value, a label and a date string.
 * The date stays text and is never parsed here, so its format is whatever the caller supplies.
 */
package com.syrarex.lifestyle.Model;

public class OtherReport {
    int reportId;
    /**
     * A float keeps only about seven significant digits, so passing 123456789 stores 123456792.
     */
    float otherVal;
    String reportLabel, reportDate;

    public OtherReport(int reportId, float otherVal, String reportLabel, String reportDate) {
        this.reportId = reportId;
        this.otherVal = otherVal;
        this.reportLabel = reportLabel;
        this.reportDate = reportDate;
    }

    public float getOtherVal() {
        return otherVal;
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

    public void setOtherVal(float otherVal) {
        this.otherVal = otherVal;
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
