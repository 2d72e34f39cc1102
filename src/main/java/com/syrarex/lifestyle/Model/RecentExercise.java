/*
 * Holds one exercise entry as a mutable holder with plain accessors: an int personal value, an id,
 * a name, met and calorie doubles, and a minute count.
 */
package com.syrarex.lifestyle.Model;

public class RecentExercise {
    int personal;
    String exerciseId, name;
    /**
     * met and calorie are stored independently. This class never computes calorie from met and
     * minute, so changing minute through setMinute leaves calorie as it was.
     */
    double met, calorie;
    int minute;

    public RecentExercise(int personal, String exerciseId, String name, double met, double calorie, int minute) {
        this.personal = personal;
        this.exerciseId = exerciseId;
        this.name = name;
        this.met = met;
        this.calorie = calorie;
        this.minute = minute;
    }

    public double getCalorie() {
        return calorie;
    }

    public String getExerciseId() {
        return exerciseId;
    }

    public double getMet() {
        return met;
    }

    public int getMinute() {
        return minute;
    }

    public String getName() {
        return name;
    }

    public int getPersonal() {
        return personal;
    }

    public void setCalorie(double calorie) {
        this.calorie = calorie;
    }

    public void setExerciseId(String exerciseId) {
        this.exerciseId = exerciseId;
    }

    public void setMet(double met) {
        this.met = met;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPersonal(int personal) {
        this.personal = personal;
    }
}
