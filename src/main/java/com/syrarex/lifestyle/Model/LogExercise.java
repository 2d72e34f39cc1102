/*
 * Carries one exercise entry to the save step. Only exclude can change after construction, so an
 * include or exclude toggle updates the entry without rebuilding it, while the id, minutes,
 * calories and date stay as built.
 */
package com.syrarex.lifestyle.Model;

/**
 * One exercise entry about to be saved. personal 1 marks the user's own exercise, 2 a camera
 * game (exerciseId is the game's number); exclude 1 keeps the calories out of the day's total.
 */
public class LogExercise {
    int personal;
    String exerciseId;
    int minute;
    double calorie;
    String logDate;
    int exclude;

    public LogExercise(int personal, String exerciseId, int minute, double calorie, String logDate, int exclude) {
        this.personal = personal;
        this.exerciseId = exerciseId;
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

    public int getMinute() {
        return minute;
    }

    public double getCalorie() {
        return calorie;
    }

    public int getExclude() {
        return exclude;
    }

    /**
     * Lets the caller flip the exclude flag before saving while every other field stays as
     * constructed.
     */
    public void setExclude(int exclude) {
        this.exclude = exclude;
    }
}
