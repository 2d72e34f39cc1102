/*
 * Carries one logged exercise from the overview list to the edit screen inside an Intent. minute,
 * calorie and exclude have setters, so the edit screen can change them on the copy it receives,
 * while personal, the ids, name and logDate stay fixed.
 */
package com.syrarex.lifestyle.Model;

import java.io.Serializable;

/**
 * A logged exercise as the overview lists it, with its display name. Passed to the edit screen
 * as an Intent extra, hence Serializable.
 */
public class LogExerciseReport implements Serializable {
    int personal;
    String exerciseId, name;
    int minute;
    double calorie;
    String logDate;
    int exclude;

    public LogExerciseReport(int personal, String exerciseId, String name, int minute, double calorie, String logDate, int exclude) {
        this.personal = personal;
        this.exerciseId = exerciseId;
        this.name = name;
        this.minute = minute;
        this.calorie = calorie;
        this.logDate = logDate;
        this.exclude = exclude;
    }

    public int getPersonal() {
        return personal;
    }

    public String getExerciseId() {
        return exerciseId;
    }

    public String getName() {
        return name;
    }

    public int getMinute() {
        return minute;
    }

    public double getCalorie() {
        return calorie;
    }

    public int getExclude() {
        return exclude;
    }

    public String getLogDate() {
        return logDate;
    }

    /**
     * Changing minute does not recompute calorie, so an edit of the duration must set both.
     */
    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setCalorie(double calorie) {
        this.calorie = calorie;
    }

    public void setExclude(int exclude) {
        this.exclude = exclude;
    }
}
