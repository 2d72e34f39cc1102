/*
 * Mutable record of fourteen fields: birth, startDate and achiveDate as Strings, int height, type
 * and activity values, four float weights and four double day values. The constructor fills all of
 * them at once. Getters and setters then read or replace each one without validation or
 * recomputation, so changing a weight does not update dayCalorie or the other day values.
 */
package com.syrarex.lifestyle.Model;

public class Goal {
    String achiveDate;
    int activity;
    String birth;
    float changeWeight;
    double dayCalorie;
    double dayCarb;
    double dayFat;
    double dayProtein;
    float goalWeight;
    int height;
    float initWeight;
    String startDate;
    float stepWeight;
    int type;

    /**
     * The argument order is birth, height, type, activity, the four weights, the two dates, then
     * dayCalorie, dayProtein, dayCarb and dayFat, which differs from the field order. An int
     * passed for a float weight widens silently, so 70 becomes 70.0f. startDate and achiveDate are
     * adjacent Strings that can be swapped without an error.
     */
    public Goal(String birth, int height, int type, int activity, float initWeight, float goalWeight, float changeWeight, float stepWeight, String startDate, String achiveDate, double dayCalorie, double dayProtein, double dayCarb, double dayFat) {
        this.birth = birth;
        this.height = height;
        this.type = type;
        this.activity = activity;
        this.initWeight = initWeight;
        this.goalWeight = goalWeight;
        this.changeWeight = changeWeight;
        this.stepWeight = stepWeight;
        this.startDate = startDate;
        this.achiveDate = achiveDate;
        this.dayCalorie = dayCalorie;
        this.dayProtein = dayProtein;
        this.dayCarb = dayCarb;
        this.dayFat = dayFat;
    }

    public String getAchiveDate() {
        return this.achiveDate;
    }

    public int getActivity() {
        return this.activity;
    }

    public String getBirth() {
        return this.birth;
    }

    public float getChangeWeight() {
        return this.changeWeight;
    }

    public double getDayCalorie() {
        return this.dayCalorie;
    }

    public double getDayCarb() {
        return this.dayCarb;
    }

    public double getDayFat() {
        return this.dayFat;
    }

    public double getDayProtein() {
        return this.dayProtein;
    }

    /**
     * The weights are floats while the day values are doubles, so arithmetic mixing them happens
     * in double after the float is widened.
     */
    public float getGoalWeight() {
        return this.goalWeight;
    }

    public int getHeight() {
        return this.height;
    }

    public float getInitWeight() {
        return this.initWeight;
    }

    public String getStartDate() {
        return this.startDate;
    }

    public float getStepWeight() {
        return this.stepWeight;
    }

    public int getType() {
        return this.type;
    }

    public void setAchiveDate(String achiveDate) {
        this.achiveDate = achiveDate;
    }

    public void setActivity(int activity) {
        this.activity = activity;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setChangeWeight(float changeWeight) {
        this.changeWeight = changeWeight;
    }

    public void setDayCalorie(double dayCalorie) {
        this.dayCalorie = dayCalorie;
    }

    public void setDayCarb(double dayCarb) {
        this.dayCarb = dayCarb;
    }

    public void setDayFat(double dayFat) {
        this.dayFat = dayFat;
    }

    public void setDayProtein(double dayProtein) {
        this.dayProtein = dayProtein;
    }

    public void setGoalWeight(float goalWeight) {
        this.goalWeight = goalWeight;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setInitWeight(float initWeight) {
        this.initWeight = initWeight;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStepWeight(float stepWeight) {
        this.stepWeight = stepWeight;
    }

    public void setType(int type) {
        this.type = type;
    }
}
