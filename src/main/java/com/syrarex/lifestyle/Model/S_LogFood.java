/*
 * Holds one logged food entry in a mutable holder with a getter and setter per field: int mealId
 * and type, a food id, an int unitId, a quantity, fifteen double nutrient amounts, a detail string
 * and two date strings. Values are stored exactly as passed. Nothing here scales the nutrients by
 * quantity or looks up unitId, so the getters return whatever amounts the caller supplied.
 */
package com.syrarex.lifestyle.Model;

public class S_LogFood {
    /**
     * mealId and type are primitive ints, so they cannot be null, and no range is enforced on
     * them.
     */
    int mealId, type;
    String foodId;
    /**
     * unitId is an int while foodId is a String, so the two ids are typed differently and a
     * numeric food id must be passed as text.
     */
    int unitId;
    /**
     * quantity and the nutrient fields are independent, and setQuantity does not rescale calorie
     * or any other amount. For example, after the quantity is changed from 1 to 2 through the
     * setter, calorie keeps its old value until setCalorie is also called.
     */
    double quantity, calorie, protein, carb, fat, transFat, satFat, polyFat, monoFat, fiber, sugar, sodium, cholesterol, potassium, iron, calcium;
    /**
     * detail, logDate and addDate are stored as given. The dates are never parsed, so their format
     * is set by whoever creates the entry.
     */
    String detail, logDate, addDate;

    /**
     * The 23 parameters follow the field order exactly, and with sixteen adjacent doubles,
     * transposed arguments compile silently. This nutrient order differs from S_FavFood, which
     * places fiber and sugar right after carb and cholesterol before sodium, so building one from
     * the other must match fields by name.
     */
    public S_LogFood(int mealId, int type, String foodId, int unitId, double quantity, double calorie, double protein, double carb, double fat, double transFat, double satFat, double polyFat, double monoFat, double fiber, double sugar, double sodium, double cholesterol, double potassium, double iron, double calcium, String detail, String logDate, String addDate) {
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
        this.logDate = logDate;
        this.addDate = addDate;
    }

    public String getAddDate() {
        return addDate;
    }

    public double getCalcium() {
        return calcium;
    }

    public double getCalorie() {
        return calorie;
    }

    public double getCarb() {
        return carb;
    }

    public double getCholesterol() {
        return cholesterol;
    }

    public String getDetail() {
        return detail;
    }

    public double getFat() {
        return fat;
    }

    public double getFiber() {
        return fiber;
    }

    public String getFoodId() {
        return foodId;
    }

    public double getIron() {
        return iron;
    }

    public String getLogDate() {
        return logDate;
    }

    public int getMealId() {
        return mealId;
    }

    public double getMonoFat() {
        return monoFat;
    }

    public double getPolyFat() {
        return polyFat;
    }

    public double getPotassium() {
        return potassium;
    }

    public double getProtein() {
        return protein;
    }

    public double getQuantity() {
        return quantity;
    }

    public double getSatFat() {
        return satFat;
    }

    public double getSodium() {
        return sodium;
    }

    public double getSugar() {
        return sugar;
    }

    public double getTransFat() {
        return transFat;
    }

    public int getType() {
        return type;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }

    public void setCalcium(double calcium) {
        this.calcium = calcium;
    }

    public void setCalorie(double calorie) {
        this.calorie = calorie;
    }

    public void setCarb(double carb) {
        this.carb = carb;
    }

    public void setCholesterol(double cholesterol) {
        this.cholesterol = cholesterol;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setFat(double fat) {
        this.fat = fat;
    }

    public void setFiber(double fiber) {
        this.fiber = fiber;
    }

    public void setFoodId(String foodId) {
        this.foodId = foodId;
    }

    public void setIron(double iron) {
        this.iron = iron;
    }

    public void setLogDate(String logDate) {
        this.logDate = logDate;
    }

    public void setMealId(int mealId) {
        this.mealId = mealId;
    }

    public void setMonoFat(double monoFat) {
        this.monoFat = monoFat;
    }

    public void setPolyFat(double polyFat) {
        this.polyFat = polyFat;
    }

    public void setPotassium(double potassium) {
        this.potassium = potassium;
    }

    public void setProtein(double protein) {
        this.protein = protein;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setSatFat(double satFat) {
        this.satFat = satFat;
    }

    public void setSodium(double sodium) {
        this.sodium = sodium;
    }

    public void setSugar(double sugar) {
        this.sugar = sugar;
    }

    public void setTransFat(double transFat) {
        this.transFat = transFat;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }
}
