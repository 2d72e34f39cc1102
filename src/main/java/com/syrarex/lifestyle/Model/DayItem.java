/*
 * Holds one day choice: an int id, a name and a boolean selection flag, stored as given and read
 * or replaced through plain getters and setters.
 */
package com.syrarex.lifestyle.Model;

public class DayItem {

    int dayId;
    String dayName;
    boolean daySel;


    public DayItem(int dayId, String dayName, boolean daySel) {

        this.dayId = dayId;
        this.dayName = dayName;
        this.daySel = daySel;
    }

    public int getDayId() {

        return dayId;
    }

    public String getDayName() {

        return dayName;
    }

    public boolean isDaySel() {

        return daySel;
    }

    public void setDayId(int dayId) {

        this.dayId = dayId;
    }

    public void setDayName(String dayName) {

        this.dayName = dayName;
    }

    public void setDaySel(boolean daySel) {

        this.daySel = daySel;
    }
}
