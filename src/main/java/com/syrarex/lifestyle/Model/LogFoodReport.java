/*
 * Carries one logged diary entry from the overview list to the view screens inside an Intent.
 * Every field is set once by the constructor and read through getters, so a screen that needs
 * different values must build a new report. Each nutrient is stored exactly as passed, with no
 * scaling or checks in this class.
 */
package com.syrarex.lifestyle.Model;

import java.io.Serializable;

/**
 * A logged diary entry as the overview lists it (type as in LogFood, with the food's name, brand,
 * verify flag and unit name). Passed to the view screens as an Intent extra, hence Serializable.
 */
public class LogFoodReport implements Serializable {
    int type;
    String foodId, name, brand;
    /**
     * verify stays an int flag, exactly as the constructor receives it, not a boolean.
     */
    int verify;
    double quantity;
    int unitId;
    /**
     * unitName is carried beside unitId, so the label reaches the view screen inside the same
     * extra.
     */
    String unitName;
    /**
     * Nutrients are totals for quantity, not per-unit values: for quantity 3 of a unit worth 50
     * calories, calorie holds 150.
     */
    double calorie, protein, carb, fat, transFat, satFat, polyFat, monoFat, fiber, sugar, sodium, cholesterol, potassium, iron, calcium;
    String logDate;

    /**
     * Parameters follow field order; with fifteen nutrient doubles in a row, a swapped pair
     * compiles and silently mislabels nutrients.
     */
    public LogFoodReport(int type, String foodId, String name, String brand, int verify, double quantity, int unitId, String unitName, double calorie, double protein, double carb, double fat, double transFat, double satFat, double polyFat, double monoFat, double fiber, double sugar, double sodium, double cholesterol, double potassium, double iron, double calcium, String logDate) {
        this.type = type;
        this.foodId = foodId;
        this.name = name;
        this.brand = brand;
        this.verify = verify;
        this.quantity = quantity;
        this.unitId = unitId;
        this.unitName = unitName;
        this.calorie = calorie;
        this.protein = protein;
        this.carb = carb;
        this.fat = fat;
        this.transFat = transFat;
        this.satFat = satFat;
        this.polyFat = polyFat;
        this.monoFat = monoFat;
        this.fiber = fiber;
        this.sugar = sugar;
        this.sodium = sodium;
        this.cholesterol = cholesterol;
        this.potassium = potassium;
        this.iron = iron;
        this.calcium = calcium;
        this.logDate = logDate;
    }

    public int getType() {
        return type;
    }

    public String getFoodId() {
        return foodId;
    }

    public String getName() {
        return name;
    }

    public String getBrand() {
        return brand;
    }

    public int getVerify() {
        return verify;
    }

    public double getQuantity() {
        return quantity;
    }

    public int getUnitId() {
        return unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public double getCalorie() {
        return calorie;
    }

    public double getProtein() {
        return protein;
    }

    public double getCarb() {
        return carb;
    }

    public double getFat() {
        return fat;
    }

    public double getTransFat() {
        return transFat;
    }

    public double getSatFat() {
        return satFat;
    }

    public double getPolyFat() {
        return polyFat;
    }

    public double getMonoFat() {
        return monoFat;
    }

    public double getFiber() {
        return fiber;
    }

    public double getSugar() {
        return sugar;
    }

    public double getSodium() {
        return sodium;
    }

    public double getCholesterol() {
        return cholesterol;
    }

    public double getPotassium() {
        return potassium;
    }

    public double getIron() {
        return iron;
    }

    public double getCalcium() {
        return calcium;
    }

    public String getLogDate() {
        return logDate;
    }
}
