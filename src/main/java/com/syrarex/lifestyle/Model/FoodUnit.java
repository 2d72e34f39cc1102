/*
 * Serializable record of a unit: an int id, a name and a double gram value. It is held in the
 * units lists of FoodItem and FoodItemShow, so it must stay serializable for those classes to
 * serialize.
 */
package com.syrarex.lifestyle.Model;

import java.io.Serializable;

public class FoodUnit implements Serializable {
    double gram;
    int id;
    String name;

    public FoodUnit(int id, String name, double gram) {
        this.id = id;
        this.name = name;
        this.gram = gram;
    }

    public double getGram() {
        return this.gram;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public void setGram(double gram) {
        this.gram = gram;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
