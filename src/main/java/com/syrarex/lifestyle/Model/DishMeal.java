/*
 * Mutable record tying an int meal id to three double amounts: carb, protein and fat. The
 * constructor sets them, and setters change them one at a time with no validation.
 */
package com.syrarex.lifestyle.Model;

public class DishMeal {
    double carb;
    double fat;
    int mealId;
    double protein;

    /**
     * The three amounts are adjacent doubles in the order carb, protein, fat, so passing fat in
     * the protein slot compiles without any warning.
     */
    public DishMeal(int mealId, double carb, double protein, double fat) {
        this.mealId = mealId;
        this.carb = carb;
        this.protein = protein;
        this.fat = fat;
    }

    public double getCarb() {
        return this.carb;
    }

    public double getFat() {
        return this.fat;
    }

    public int getMealId() {
        return this.mealId;
    }

    public double getProtein() {
        return this.protein;
    }

    public void setCarb(double carb) {
        this.carb = carb;
    }

    public void setFat(double fat) {
        this.fat = fat;
    }

    public void setMealId(int mealId) {
        this.mealId = mealId;
    }

    public void setProtein(double protein) {
        this.protein = protein;
    }
}
