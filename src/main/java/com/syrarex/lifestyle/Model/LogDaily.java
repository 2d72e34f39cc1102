/*
 * Mutable record keyed by a date String. It holds four double meal values (breakfast, lunch,
 * dinner, snack), a double burned value, int minute and steps counts, a float water value and
 * fourteen double nutrient values. The constructor fills all twenty-three fields in one call, and
 * every getter and setter reads or replaces a single field without checks. Nothing here keeps the
 * meal values consistent with the nutrient values.
 */
package com.syrarex.lifestyle.Model;

public class LogDaily {
    double breakfast;
    double burned;
    double calcium;
    double carb;
    double cholesterol;
    String date;
    double dinner;
    double fat;
    double fiber;
    double iron;
    double lunch;
    int minute;
    double monoFat;
    double polyFat;
    double potassium;
    double protein;
    double satFat;
    double snack;
    double sodium;
    /**
     * steps is an int, so it cannot hold a count above 2147483647, and int arithmetic on it wraps
     * around instead of failing.
     */
    int steps;
    double sugar;
    double transFat;
    /**
     * water is the only float here. A value like 0.1f widens to about 0.10000000149 when mixed
     * with the double fields.
     */
    float water;

    /**
     * The parameters run date, the four meals, burned, minute, water, steps, then protein, carb,
     * fat and the fat subtypes, then fiber through calcium, which differs from the field order.
     * Widening lets an int go into any double or float slot, so new LogDaily(d, 300, 500, 700, 0,
     * 200, 30, 8, 4000, ...) still compiles if 8 and 4000 were meant for each other's slots. The
     * fourteen trailing doubles can also be misordered without a compile error.
     */
    public LogDaily(String date, double breakfast, double lunch, double dinner, double snack, double burned, int minute, float water, int steps, double protein, double carb, double fat, double transFat, double satFat, double polyFat, double monoFat, double fiber, double sugar, double sodium, double cholesterol, double potassium, double iron, double calcium) {
        this.date = date;
        this.breakfast = breakfast;
        this.lunch = lunch;
        this.dinner = dinner;
        this.snack = snack;
        this.burned = burned;
        this.minute = minute;
        this.water = water;
        this.steps = steps;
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
    }

    public double getBreakfast() {
        return this.breakfast;
    }

    public double getBurned() {
        return this.burned;
    }

    public double getCalcium() {
        return this.calcium;
    }

    public double getCarb() {
        return this.carb;
    }

    public double getCholesterol() {
        return this.cholesterol;
    }

    public String getDate() {
        return this.date;
    }

    public double getDinner() {
        return this.dinner;
    }

    public double getFat() {
        return this.fat;
    }

    public double getFiber() {
        return this.fiber;
    }

    public double getIron() {
        return this.iron;
    }

    public double getLunch() {
        return this.lunch;
    }

    public int getMinute() {
        return this.minute;
    }

    public double getMonoFat() {
        return this.monoFat;
    }

    public double getPolyFat() {
        return this.polyFat;
    }

    public double getPotassium() {
        return this.potassium;
    }

    public double getProtein() {
        return this.protein;
    }

    public double getSatFat() {
        return this.satFat;
    }

    public double getSnack() {
        return this.snack;
    }

    public double getSodium() {
        return this.sodium;
    }

    public int getSteps() {
        return this.steps;
    }

    public double getSugar() {
        return this.sugar;
    }

    public double getTransFat() {
        return this.transFat;
    }

    public float getWater() {
        return this.water;
    }

    public void setBreakfast(double breakfast) {
        this.breakfast = breakfast;
    }

    public void setBurned(double burned) {
        this.burned = burned;
    }

    public void setCalcium(double calcium) {
        this.calcium = calcium;
    }

    public void setCarb(double carb) {
        this.carb = carb;
    }

    public void setCholesterol(double cholesterol) {
        this.cholesterol = cholesterol;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDinner(double dinner) {
        this.dinner = dinner;
    }

    public void setFat(double fat) {
        this.fat = fat;
    }

    public void setFiber(double fiber) {
        this.fiber = fiber;
    }

    public void setIron(double iron) {
        this.iron = iron;
    }

    public void setLunch(double lunch) {
        this.lunch = lunch;
    }

    /**
     * Minutes are stored as whole numbers, so a caller must round or truncate a fractional
     * duration before setting it.
     */
    public void setMinute(int minute) {
        this.minute = minute;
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

    public void setSatFat(double satFat) {
        this.satFat = satFat;
    }

    public void setSnack(double snack) {
        this.snack = snack;
    }

    public void setSodium(double sodium) {
        this.sodium = sodium;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setSugar(double sugar) {
        this.sugar = sugar;
    }

    public void setTransFat(double transFat) {
        this.transFat = transFat;
    }

    public void setWater(float water) {
        this.water = water;
    }
}
