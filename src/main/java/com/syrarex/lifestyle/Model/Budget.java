/*
 * Holds the four daily budget figures as doubles fixed at construction; with no setters, a changed
 * budget means building a new instance.
 */
package com.syrarex.lifestyle.Model;

/**
 * The daily budget: calories and grams of carb, protein and fat. Sent to the server by sync as
 * a calorie goal row, so the field names are its JSON keys.
 */
public class Budget {
    /**
     * Renaming any of these fields changes the JSON the server receives.
     */
    double calorie, carb, protein, fat;

    public Budget(double calorie, double carb, double protein, double fat) {
        this.calorie = calorie;
        this.carb = carb;
        this.protein = protein;
        this.fat = fat;
    }

    public double getCalorie() {
        return calorie;
    }

    public double getCarb() {
        return carb;
    }

    public double getProtein() {
        return protein;
    }

    public double getFat() {
        return fat;
    }
}
