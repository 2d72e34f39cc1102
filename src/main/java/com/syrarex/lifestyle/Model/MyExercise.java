/*
 * Holds one exercise fixed at construction, with no setters. A caller must check met for 0 before
 * using it, since then only calorie and minute describe the energy burned, such as 300 calories
 * for minute 30.
 */
package com.syrarex.lifestyle.Model;

/**
 * An exercise the user created, or one of the exercise list: met is its MET value (0 where
 * only calorie is known), calorie what minute minutes burn.
 */
public class MyExercise {
    String exerciseId, name;
    double met, calorie;
    int minute;

    public MyExercise(String exerciseId, String name, double met, double calorie, int minute) {
        this.exerciseId = exerciseId;
        this.name = name;
        this.met = met;
        this.calorie = calorie;
        this.minute = minute;
    }

    public String getExerciseId() {
        return exerciseId;
    }

    public String getName() {
        return name;
    }

    public double getMet() {
        return met;
    }

    public double getCalorie() {
        return calorie;
    }

    public int getMinute() {
        return minute;
    }
}
