/*
 * Holds one food entry as a plain mutable record: an id, name, brand and barcode, four int codes,
 * a secondary unit given by id, name, value and type, fifteen amounts from calorie to calcium, and
 * an add date kept as a String. The constructor fills all of these fields at once, and each field
 * also has a getter and a setter that only read or assign it, so no value is checked, converted or
 * derived here. The fields have package access, so other classes in this package can read or
 * change them without going through the accessors.
 */
package com.syrarex.lifestyle.Model;

public class S_MyFood {
    /**
     * Any of these Strings may hold null, and nothing here puts a default in place of a missing
     * brand or barcode.
     */
    String foodId,name,brand,barcode,addDate,secUnitName;
    /**
     * No unit is attached to these doubles, so callers that scale by secUnitVal or add up several
     * foods must agree on units elsewhere; negative or NaN values are stored as given.
     */
    double calorie,protein,carb,fat,transFat,satFat,polyFat,monoFat,fiber,sugar,sodium,cholesterol,potassium,iron,calcium,secUnitVal;
    /**
     * share, catId, secUnitType and secUnitId are kept as raw int codes, and their meaning is not
     * read or checked anywhere in this class.
     */
    int share,catId,secUnitType,secUnitId;
    /**
     * Parameter order differs from field declaration order: share, catId and the four secUnit
     * values come right after barcode, the amounts follow from calorie to calcium, and addDate
     * comes last. With fifteen doubles in a row, swapping two arguments such as sodium and sugar
     * still compiles and silently stores wrong data, so callers must match this exact order.
     */
    public S_MyFood(String foodId, String name, String brand, String barcode, int share, int catId, int secUnitId, String secUnitName, double secUnitVal, int secUnitType, double calorie, double protein, double carb, double fat, double transFat, double satFat, double polyFat, double monoFat, double fiber, double sugar, double sodium, double cholesterol, double potassium, double iron, double calcium, String addDate) {
        this.foodId = foodId;
        this.name = name;
        this.brand = brand;
        this.barcode = barcode;
        this.share = share;
        this.catId = catId;
        this.secUnitId = secUnitId;
        this.secUnitName = secUnitName;
        this.secUnitVal = secUnitVal;
        this.secUnitType = secUnitType;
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

    public String getAddDate() {
        return addDate;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getBrand() {
        return brand;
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

    public int getCatId() {
        return catId;
    }

    public double getCholesterol() {
        return cholesterol;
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

    public double getMonoFat() {
        return monoFat;
    }

    public String getName() {
        return name;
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

    public double getSatFat() {
        return satFat;
    }

    public int getSecUnitId() {
        return secUnitId;
    }

    public String getSecUnitName() {
        return secUnitName;
    }

    public int getSecUnitType() {
        return secUnitType;
    }

    /**
     * Returns the value exactly as stored; secUnitType is not applied to convert it.
     */
    public double getSecUnitVal() {
        return secUnitVal;
    }

    public int getShare() {
        return share;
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

    /**
     * The date is never parsed, so any format, or null, is accepted and returned unchanged.
     */
    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setBrand(String brand) {
        this.brand = brand;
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

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public void setCholesterol(double cholesterol) {
        this.cholesterol = cholesterol;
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

    public void setMonoFat(double monoFat) {
        this.monoFat = monoFat;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setSatFat(double satFat) {
        this.satFat = satFat;
    }

    public void setSecUnitId(int secUnitId) {
        this.secUnitId = secUnitId;
    }

    public void setSecUnitName(String secUnitName) {
        this.secUnitName = secUnitName;
    }

    public void setSecUnitType(int secUnitType) {
        this.secUnitType = secUnitType;
    }

    /**
     * Each setter changes one field and leaves the related ones alone, so changing secUnitVal does
     * not rescale calorie or any other amount.
     */
    public void setSecUnitVal(double secUnitVal) {
        this.secUnitVal = secUnitVal;
    }

    public void setShare(int share) {
        this.share = share;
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
}
