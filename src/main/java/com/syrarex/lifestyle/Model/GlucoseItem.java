/*
 * Mutable record of one glucose entry: an int id, a float value and a date held as an unparsed
 * String. Any text is accepted as the date, and no setter checks its format.
 */
package com.syrarex.lifestyle.Model;

public class GlucoseItem {
    String glucoseDate;
    int glucoseId;
    float glucoseVal;

    public GlucoseItem(int glucoseId, float glucoseVal, String glucoseDate) {
        this.glucoseId = glucoseId;
        this.glucoseVal = glucoseVal;
        this.glucoseDate = glucoseDate;
    }

    public String getGlucoseDate() {
        return this.glucoseDate;
    }

    public int getGlucoseId() {
        return this.glucoseId;
    }

    /**
     * The value is a float, and widening it to double exposes its binary rounding. For example,
     * 5.1f becomes 5.099999904632568.
     */
    public float getGlucoseVal() {
        return this.glucoseVal;
    }

    public void setGlucoseDate(String glucoseDate) {
        this.glucoseDate = glucoseDate;
    }

    public void setGlucoseId(int glucoseId) {
        this.glucoseId = glucoseId;
    }

    public void setGlucoseVal(float glucoseVal) {
        this.glucoseVal = glucoseVal;
    }
}
