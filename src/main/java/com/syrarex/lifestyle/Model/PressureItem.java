/*
 * Holds one pressure entry in a mutable holder: an int id, two float readings and a date string,
 * with plain getters and setters and no checks.
 */
package com.syrarex.lifestyle.Model;

public class PressureItem {
    int pressureId;
    /**
     * Nothing ties the two readings together, so sysVal can be set below diaVal, or to a negative
     * value, without complaint.
     */
    float sysVal, diaVal;
    String pressureDate;

    public PressureItem(int pressureId, float sysVal, float diaVal, String pressureDate) {
        this.pressureId = pressureId;
        this.sysVal = sysVal;
        this.diaVal = diaVal;
        this.pressureDate = pressureDate;
    }

    public float getDiaVal() {
        return diaVal;
    }

    public String getPressureDate() {
        return pressureDate;
    }

    public int getPressureId() {
        return pressureId;
    }

    public float getSysVal() {
        return sysVal;
    }

    public void setDiaVal(float diaVal) {
        this.diaVal = diaVal;
    }

    public void setPressureDate(String pressureDate) {
        this.pressureDate = pressureDate;
    }

    public void setPressureId(int pressureId) {
        this.pressureId = pressureId;
    }

    public void setSysVal(float sysVal) {
        this.sysVal = sysVal;
    }
}
