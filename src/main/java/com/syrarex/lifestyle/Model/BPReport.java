/*
 * Holds one report entry: an id, two float readings, a label and a date string. Values are stored
 * as given and exposed through plain getters and setters.
 */
package com.syrarex.lifestyle.Model;

public class BPReport {

    int reportId;
    float sysVal, diaVal;
    String reportDate;
    String reportLabel;


    /**
     * Takes reportLabel before reportDate, the reverse of the field order; both are strings, so
     * swapping them still compiles.
     */
    public BPReport(int reportId, float sysVal,
                    float diaVal, String reportLabel,
                    String reportDate) {

        this.reportId = reportId;
        this.sysVal = sysVal;
        this.diaVal = diaVal;
        this.reportLabel = reportLabel;
        this.reportDate = reportDate;
    }


    public float getDiaVal() {

        return diaVal;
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

    public float getSysVal() {

        return sysVal;
    }

    public void setDiaVal(float diaVal) {

        this.diaVal = diaVal;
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

    public void setSysVal(float sysVal) {

        this.sysVal = sysVal;
    }
}
