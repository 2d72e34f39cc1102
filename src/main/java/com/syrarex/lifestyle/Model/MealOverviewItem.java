/*
 * Holds one list row fixed at construction. Header rows share this type, so code reading a row
 * must test foodId against "-1" before treating it as a food.
 */
package com.syrarex.lifestyle.Model;

/**
 * One row of the food, meal and recipe lists: foodCal calories for foodVal units of foodUnit.
 * Section headers are rows with foodId "-1" and the letter as foodName.
 */
public class MealOverviewItem {
    String foodId, foodName, foodBrand;
    /**
     * foodCal is a float while foodVal is a double, so calories keep only about seven significant
     * digits.
     */
    float foodCal;
    int foodVerify;
    double foodVal;
    String foodUnit;

    public MealOverviewItem(String foodId, String foodName, String foodBrand, float foodCal, int foodVerify, double foodVal, String foodUnit) {
        this.foodId = foodId;
        this.foodName = foodName;
        this.foodBrand = foodBrand;
        this.foodCal = foodCal;
        this.foodVerify = foodVerify;
        this.foodVal = foodVal;
        this.foodUnit = foodUnit;
    }

    public String getFoodId() {
        return foodId;
    }

    public String getFoodName() {
        return foodName;
    }

    public String getFoodBrand() {
        return foodBrand;
    }

    public float getFoodCal() {
        return foodCal;
    }

    public int getFoodVerify() {
        return foodVerify;
    }

    public double getFoodVal() {
        return foodVal;
    }

    public String getFoodUnit() {
        return foodUnit;
    }
}
