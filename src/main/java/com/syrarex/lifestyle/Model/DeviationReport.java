/*
 * Mutable record for one deviation entry: an int id, a float difGoal, a label and a date held as a
 * plain String whose format is not checked. The constructor fills every field, and each getter and
 * setter reads or replaces one field with no validation.
 */
package com.syrarex.lifestyle.Model;

public class DeviationReport {
    float difGoal;
    String reportDate;
    int reportId;
    String reportLabel;

    /**
     * The parameter order differs from the field declaration order. The label and date are both
     * String, so passing them in swapped order still compiles.
     */
    public DeviationReport(int reportId, float difGoal, String reportLabel, String reportDate) {
        this.reportId = reportId;
        this.difGoal = difGoal;
        this.reportLabel = reportLabel;
        this.reportDate = reportDate;
    }

    public float getDifGoal() {
        return this.difGoal;
    }

    public String getReportDate() {
        return this.reportDate;
    }

    public int getReportId() {
        return this.reportId;
    }

    public String getReportLabel() {
        return this.reportLabel;
    }

    public void setDifGoal(float difGoal) {
        this.difGoal = difGoal;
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
