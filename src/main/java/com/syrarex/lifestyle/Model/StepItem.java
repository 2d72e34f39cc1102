/*
 * Holds one day's count, fixed at construction; the date stays a String, and yyyy-MM-dd text sorts
 * in day order.
 */
package com.syrarex.lifestyle.Model;

/**
 * The steps counted on one day (date "yyyy-MM-dd"), read from Health Connect.
 */
public class StepItem {
    String date;
    int count;

    public StepItem(String date, int count) {
        this.date = date;
        this.count = count;
    }

    public String getDate() {
        return date;
    }

    public int getCount() {
        return count;
    }
}
