/*
 * Records one streak as a count plus start and end date Strings, all of which stay mutable through
 * setters.
 */
package com.syrarex.lifestyle.Model;

public class Streak {
    int count;
    String startDate, endDate;

    /**
     * Nothing ties count to the dates: count is not derived from them, and the date strings are
     * not parsed, so their order and format depend on the caller.
     */
    public Streak(int count, String startDate, String endDate) {
        this.count = count;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public int getCount() {
        return count;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
}
