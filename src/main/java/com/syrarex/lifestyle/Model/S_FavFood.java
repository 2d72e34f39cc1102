/*
 * Holds one food entry as a Serializable mutable holder, with a getter and setter per field and no
 * logic: an id, a name and a brand, two int values, fifteen double nutrient amounts and a units
 * string. Every field is a String, int or double, so a whole instance can be written through an
 * ObjectOutputStream and read back.
 */
package com.syrarex.lifestyle.Model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * retyping a field changes that id, and data serialized before the change then fails to
 * deserialize with InvalidClassException.
 */
public class S_FavFood implements Serializable {
    String foodId, name, brand;
    /**
     * verify and catId are plain ints passed through unchanged, and nothing here restricts them to
     * any set of values.
     */
    int verify, catId;
    /**
     * The doubles carry no unit of their own and are not linked to each other. fat is not
     * recomputed from transFat, satFat, polyFat and monoFat, so those parts need not sum to it.
     */
    double calorie, protein, carb, fiber, sugar, fat, transFat, satFat, polyFat, monoFat, cholesterol, sodium, potassium, iron, calcium;
    /**
     * units is a single opaque string and is not parsed here.
     */
    String units;

    /**
     * The constructor takes all 21 values by position in field order, and with fifteen adjacent
     * doubles, two swapped arguments compile without error. Its nutrient order also differs from
     * the S_LogFood constructor, where fiber and sugar follow monoFat and sodium comes before
     * cholesterol, so copying between the two must match values by name, not by position.
     */
    public S_FavFood(String foodId, String name, String brand, int verify, int catId, double calorie, double protein, double carb, double fiber, double sugar, double fat, double transFat, double satFat, double polyFat, double monoFat, double cholesterol, double sodium, double potassium, double iron, double calcium, String units) {
        this.foodId = foodId;
        this.name = name;
        this.brand = brand;
        this.verify = verify;
        this.catId = catId;
        this.calorie = calorie;
        this.protein = protein;
        this.carb = carb;
        this.fiber = fiber;
        this.sugar = sugar;
        this.fat = fat;
        this.transFat = transFat;
        this.satFat = satFat;
        this.polyFat = polyFat;
        this.monoFat = monoFat;
        this.cholesterol = cholesterol;
        this.sodium = sodium;
        this.potassium = potassium;
        this.iron = iron;
        this.calcium = calcium;
        this.units = units;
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

    public double getSodium() {
        return sodium;
    }

    public double getSugar() {
        return sugar;
    }

    public double getTransFat() {
        return transFat;
    }

    public String getUnits() {
        return units;
    }

    public int getVerify() {
        return verify;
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

    public void setSodium(double sodium) {
        this.sodium = sodium;
    }

    public void setSugar(double sugar) {
        this.sugar = sugar;
    }

    public void setTransFat(double transFat) {
        this.transFat = transFat;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void setVerify(int verify) {
        this.verify = verify;
    }
}
