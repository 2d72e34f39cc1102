/*
 * Carries one diary entry from the logging screens to the save step, with every nutrient already
 * scaled to quantity. The constructor takes everything but logDate, which stays null until
 * setLogDate is called, so the save step must set the date first. Apart from the date, no field
 * changes after construction.
 */
package com.syrarex.lifestyle.Model;

/**
 * One diary entry about to be saved. type: 1 food, 2 meal, 3 recipe, 4 quick entry (then
 * foodId carries the entry's text). The nutrients are totals for quantity, already computed by
 * the screen; logDate is set before saving.
 */
public class LogFood {
    /**
     * type decides how foodId is read; for a quick entry (type 4) foodId is free text, not a key.
     */
    int mealId, type;
    String foodId;
    int unitId;
    /**
     * All nutrients share quantity's scale and nothing here multiplies: for quantity 2 of a food
     * worth 100 calories per unit, calorie must already arrive as 200.
     */
    double quantity, calorie, protein, carb, fat, transFat, satFat, polyFat, monoFat, fiber, sugar, sodium, cholesterol, potassium, iron, calcium;
    /**
     * logDate is left null by the constructor and filled only by setLogDate.
     */
    String detail, logDate;

    /**
     * Arguments follow field order; with sixteen doubles in a row, a swapped pair still compiles
     * and silently mislabels two nutrients.
     */
    public LogFood(int mealId, int type, String foodId, int unitId, double quantity, double calorie, double protein, double carb, double fat, double transFat, double satFat, double polyFat, double monoFat, double fiber, double sugar, double sodium, double cholesterol, double potassium, double iron, double calcium, String detail) {
        this.mealId = mealId;
        this.type = type;
        this.foodId = foodId;
        this.unitId = unitId;
        this.quantity = quantity;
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
        this.detail = detail;
    }

    public int getMealId() {
        return mealId;
    }

    public int getType() {
        return type;
    }

    public String getFoodId() {
        return foodId;
    }

    public int getUnitId() {
        return unitId;
    }

    public double getQuantity() {
        return quantity;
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

    /**
     * Must run before saving, since the constructor never sets the date.
     */
    public void setLogDate(String logDate) {
        this.logDate = logDate;
    }
}
