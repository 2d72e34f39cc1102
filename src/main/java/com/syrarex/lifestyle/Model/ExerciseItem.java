/*
 * Mutable record pairing an int id and a name with a double met value. The constructor takes them
 * in id, name, met order, and the setters overwrite each one without checks.
 */
package com.syrarex.lifestyle.Model;

public class ExerciseItem {
    int id;
    double met;
    String name;

    public ExerciseItem(int id, String name, double met) {
        this.id = id;
        this.name = name;
        this.met = met;
    }

    public int getId() {
        return this.id;
    }

    public double getMet() {
        return this.met;
    }

    public String getName() {
        return this.name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMet(double met) {
        this.met = met;
    }

    public void setName(String name) {
        this.name = name;
    }
}
