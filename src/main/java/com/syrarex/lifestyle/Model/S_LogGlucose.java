/*
 * Holds one glucose entry in a mutable holder: a float value with a log date and an add date. This
 * class fixes neither the value's unit nor the dates' format, and stores them unchanged.
 */
package com.syrarex.lifestyle.Model;

public class S_LogGlucose {
    float value;
    String logDate, addDate;

    public S_LogGlucose(float value, String logDate, String addDate) {
        this.value = value;
        this.logDate = logDate;
        this.addDate = addDate;
    }

    public String getAddDate() {
        return addDate;
    }

    public String getLogDate() {
        return logDate;
    }

    public float getValue() {
        return value;
    }

    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }

    public void setLogDate(String logDate) {
        this.logDate = logDate;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
