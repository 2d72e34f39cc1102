/*
 * Holds one reminder row whose time and on or off state can change, while mealId and mealName stay
 * fixed, so a screen can edit the row in place.
 */
package com.syrarex.lifestyle.Model;

/**
 * One reminder row: a meal (or a weekday) with its time and whether its alarm is on.
 */
public class MealItem {
    int mealId;
    String mealName;
    /**
     * Hour and minute are stored apart with no range check; 7:05 is mealHour 7 and mealMin 5.
     */
    int mealHour, mealMin;
    boolean mealActive;

    public MealItem(int mealId, String mealName, int mealHour, int mealMin, boolean mealActive) {
        this.mealId = mealId;
        this.mealName = mealName;
        this.mealHour = mealHour;
        this.mealMin = mealMin;
        this.mealActive = mealActive;
    }

    public int getMealId() {
        return mealId;
    }

    public String getMealName() {
        return mealName;
    }

    public int getMealHour() {
        return mealHour;
    }

    public int getMealMin() {
        return mealMin;
    }

    public boolean isMealActive() {
        return mealActive;
    }

    public void setMealHour(int mealHour) {
        this.mealHour = mealHour;
    }

    public void setMealMin(int mealMin) {
        this.mealMin = mealMin;
    }

    /**
     * Only stores the flag; no alarm is set or cancelled here.
     */
    public void setMealActive(boolean mealActive) {
        this.mealActive = mealActive;
    }
}
