/*
 * Holds one logged exercise entry, with plain getters and setters and no checks: an int personal
 * value, an exercise id, a minute count, a calorie double, a log date, an add date and an int
 * exclude value.
 */
package com.syrarex.lifestyle.Model;

public class S_LogExercise {
    int personal;
    String exerciseId;
    int minute;
    double calorie;
    /**
     * The two date strings are kept separately, and nothing here compares or orders them, so
     * logDate and addDate may differ or be equal.
     */
    String logDate, addDate;
    /**
     * exclude is an int rather than a boolean, so it can hold any int value, not just two.
     */
    int exclude;

    public S_LogExercise(int personal, String exerciseId, int minute, double calorie, String logDate, String addDate, int exclude) {
        this.personal = personal;
        this.exerciseId = exerciseId;
        this.minute = minute;
        this.calorie = calorie;
        this.logDate = logDate;
        this.addDate = addDate;
        this.exclude = exclude;
    }

    public String getAddDate() {
        return addDate;
    }

    public double getCalorie() {
        return calorie;
    }

    public int getExclude() {
        return exclude;
    }

    public String getExerciseId() {
        return exerciseId;
    }

    public String getLogDate() {
        return logDate;
    }

    public int getMinute() {
        return minute;
    }

    public int getPersonal() {
        return personal;
    }

    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }

    public void setCalorie(double calorie) {
        this.calorie = calorie;
    }

    public void setExclude(int exclude) {
        this.exclude = exclude;
    }

    public void setExerciseId(String exerciseId) {
        this.exerciseId = exerciseId;
    }

    public void setLogDate(String logDate) {
        this.logDate = logDate;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setPersonal(int personal) {
        this.personal = personal;
    }
}
