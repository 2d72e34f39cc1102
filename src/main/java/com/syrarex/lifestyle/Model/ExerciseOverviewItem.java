/*
 * Mutable record for one row of an exercise summary: a String exerciseId, an exerciseName, a float
 * exerciseCal and an int exerciseMin. Getters and setters read or replace each field directly.
 */
package com.syrarex.lifestyle.Model;

public class ExerciseOverviewItem {
    String exerciseId;
    float exerciseCal;
    String exerciseName;
    int exerciseMin;

    /**
     * The short parameter names map to the prefixed fields: id to exerciseId, name to
     * exerciseName, cal to exerciseCal and min to exerciseMin. The id is a String here, unlike the
     * int id in ExerciseItem, so comparing the two needs a conversion.
     */
    public ExerciseOverviewItem(String id, String name, float cal, int min) {
        this.exerciseId = id;
        this.exerciseName = name;
        this.exerciseCal = cal;
        this.exerciseMin = min;
    }

    public float getExerciseCal() {
        return this.exerciseCal;
    }

    public String getExerciseId() {
        return this.exerciseId;
    }

    public int getExerciseMin() {
        return this.exerciseMin;
    }

    public String getExerciseName() {
        return this.exerciseName;
    }

    public void setExerciseCal(float exerciseCal) {
        this.exerciseCal = exerciseCal;
    }

    public void setExerciseId(String exerciseId) {
        this.exerciseId = exerciseId;
    }

    public void setExerciseMin(int exerciseMin) {
        this.exerciseMin = exerciseMin;
    }

    public void setExerciseName(String exerciseName) {
        this.exerciseName = exerciseName;
    }
}
