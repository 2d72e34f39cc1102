/*
 * Holds one size measurement as an int id, a float value and a date String, set together by the
 * constructor and then read or replaced through plain accessors.
 */
package com.syrarex.lifestyle.Model;

public class SizeItem {
    String sizeDate;
    /**
     * A float holds about seven significant digits, so a value such as 72.35 reads back as the
     * nearest float rather than the exact decimal.
     */
    float sizeVal;
    int sizeId;

    public SizeItem(int sizeId, float sizeVal, String sizeDate) {
        this.sizeId = sizeId;
        this.sizeVal = sizeVal;
        this.sizeDate = sizeDate;
    }

    public String getSizeDate() {
        return sizeDate;
    }

    public int getSizeId() {
        return sizeId;
    }

    public float getSizeVal() {
        return sizeVal;
    }

    public void setSizeDate(String sizeDate) {
        this.sizeDate = sizeDate;
    }

    public void setSizeId(int sizeId) {
        this.sizeId = sizeId;
    }

    public void setSizeVal(float sizeVal) {
        this.sizeVal = sizeVal;
    }
}
