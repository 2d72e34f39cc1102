/*
 * Carries one user-created food as a mutable record: the constructor fills every field, and the
 * setters let a caller rewrite all but foodId, share and addDate, so an edit keeps the food's
 * identity, share value and creation date. Because -1 marks a nutrient that was not entered, any
 * sum or scaling must test for it first; adding an unentered sodium of -1 to a total of 200 would
 * give 199.
 */
package com.syrarex.lifestyle.Model;

/**
 * A food the user created, with its category name and one serving unit (unitId, unitName,
 * unitVal, unitType). A nutrient of -1 was not entered.
 */
public class MyFood {
    /**
     * barcode is any String the caller supplies; nothing here checks its format.
     */
    String foodId, name, brand, barcode;
    /**
     * catId and catName are stored side by side with nothing keeping them in step, so an edit must
     * set both.
     */
    int share, catId;
    String catName;
    /**
     * The serving unit is four separate fields; changing the unit means calling setUnitId,
     * setUnitName, setUnitVal and setUnitType together.
     */
    int unitId;
    String unitName;
    double unitVal;
    int unitType;
    /**
     * Each nutrient is a double where -1 is a marker, not an amount, so a real 0 and a blank entry
     * stay distinct.
     */
    double calorie, protein, carb, fat, transFat, satFat, polyFat, monoFat, fiber, sugar, sodium, cholesterol, potassium, iron, calcium;
    String addDate;

    /**
     * Parameters follow field order; with fifteen nutrient doubles in a row, swapping two
     * arguments compiles and silently mislabels them.
     */
    public MyFood(String foodId, String name, String brand, String barcode, int share, int catId, String catName, int unitId, String unitName, double unitVal, int unitType, double calorie, double protein, double carb, double fat, double transFat, double satFat, double polyFat, double monoFat, double fiber, double sugar, double sodium, double cholesterol, double potassium, double iron, double calcium, String addDate) {
        this.foodId = foodId;
        this.name = name;
        this.brand = brand;
        this.barcode = barcode;
        this.share = share;
        this.catId = catId;
        this.catName = catName;
        this.unitId = unitId;
        this.unitName = unitName;
        this.unitVal = unitVal;
        this.unitType = unitType;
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
        this.addDate = addDate;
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

    public String getBarcode() {
        return barcode;
    }

    public int getShare() {
        return share;
    }

    public int getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    public int getUnitId() {
        return unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public double getUnitVal() {
        return unitVal;
    }

    public int getUnitType() {
        return unitType;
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

    /**
     * Setters only store the new value; none validates it or touches related fields.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    /**
     * Set catName too, since this neither looks up nor changes the category name.
     */
    public void setCatId(int catId) {
        this.catId = catId;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    /**
     * Changing the unit id leaves unitName, unitVal and unitType as they were; update them in the
     * same edit.
     */
    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setUnitVal(double unitVal) {
        this.unitVal = unitVal;
    }

    public void setUnitType(int unitType) {
        this.unitType = unitType;
    }

    /**
     * Pass -1 to mark the calorie as not entered; 0 would read as a real zero.
     */
    public void setCalorie(double calorie) {
        this.calorie = calorie;
    }

    public void setProtein(double protein) {
        this.protein = protein;
    }

    public void setCarb(double carb) {
        this.carb = carb;
    }

    public void setFat(double fat) {
        this.fat = fat;
    }

    /**
     * As with the other detailed nutrients, -1 here means not entered.
     */
    public void setTransFat(double transFat) {
        this.transFat = transFat;
    }

    public void setSatFat(double satFat) {
        this.satFat = satFat;
    }

    public void setPolyFat(double polyFat) {
        this.polyFat = polyFat;
    }

    public void setMonoFat(double monoFat) {
        this.monoFat = monoFat;
    }

    public void setFiber(double fiber) {
        this.fiber = fiber;
    }

    public void setSugar(double sugar) {
        this.sugar = sugar;
    }

    public void setSodium(double sodium) {
        this.sodium = sodium;
    }

    public void setCholesterol(double cholesterol) {
        this.cholesterol = cholesterol;
    }

    public void setPotassium(double potassium) {
        this.potassium = potassium;
    }

    public void setIron(double iron) {
        this.iron = iron;
    }

    public void setCalcium(double calcium) {
        this.calcium = calcium;
    }
}
