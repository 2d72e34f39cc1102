/*
 * Serializable record carrying the same food fields as FoodItem plus a String unitName and a
 * double unitCal. It neither extends nor references FoodItem, so moving data between the two means
 * passing each field separately. Every getter and setter reads or replaces one field without
 * checks.
 */
package com.syrarex.lifestyle.Model;

import java.io.Serializable;
import java.util.List;

/**
 * Like FoodItem, it declares no serialVersionUID. The default value is computed from the class
 * structure, so any change to its members breaks reading of copies serialized earlier.
 */
public class FoodItemShow implements Serializable {
    double cac;
    double cal;
    double car;
    int catId;
    double cho;
    String foodId;
    double iro;
    double muf;
    String name;
    double pot;
    double pro;
    double puf;
    double sfa;
    double sod;
    double sug;
    double tra;
    /**
     * Serializing an instance also serializes this list, which works only when the runtime List
     * implementation is serializable.
     */
    List<FoodUnit> units;
    String unitName;
    double unitCal;
    int verify;
    String brand;
    double fat;
    double fib;

    /**
     * The parameter order matches FoodItem's constructor through units, with unitName and unitCal
     * appended, and the foodName parameter fills the field name. Among the 23 parameters are 15
     * consecutive doubles from cal to cac, so misordered nutrient values compile unnoticed.
     */
    public FoodItemShow(String foodId, String foodName, String brand, int verify, int catId, double cal, double pro, double car, double fib, double sug, double fat, double tra, double sfa, double puf, double muf, double cho, double sod, double pot, double iro, double cac, List<FoodUnit> units, String unitName, double unitCal) {
        this.foodId = foodId;
        this.name = foodName;
        this.brand = brand;
        this.verify = verify;
        this.catId = catId;
        this.cal = cal;
        this.pro = pro;
        this.car = car;
        this.fib = fib;
        this.sug = sug;
        this.fat = fat;
        this.tra = tra;
        this.sfa = sfa;
        this.puf = puf;
        this.muf = muf;
        this.cho = cho;
        this.sod = sod;
        this.pot = pot;
        this.iro = iro;
        this.cac = cac;
        // The list reference is stored as passed, so the caller and this object share one list.
        this.units = units;
        this.unitName = unitName;
        // unitCal is a separate stored value. Nothing here recomputes it from cal, the units list
        // or unitName, so it keeps whatever the caller supplied even if those fields change
        // through setters.
        this.unitCal = unitCal;
    }

    public String getBrand() {
        return this.brand;
    }

    public double getCac() {
        return this.cac;
    }

    public double getCal() {
        return this.cal;
    }

    public double getCar() {
        return this.car;
    }

    public int getCatId() {
        return this.catId;
    }

    public double getCho() {
        return this.cho;
    }

    public double getFat() {
        return this.fat;
    }

    public double getFib() {
        return this.fib;
    }

    public String getFoodId() {
        return this.foodId;
    }

    public double getIro() {
        return this.iro;
    }

    public double getMuf() {
        return this.muf;
    }

    public String getName() {
        return this.name;
    }

    public double getPot() {
        return this.pot;
    }

    public double getPro() {
        return this.pro;
    }

    public double getPuf() {
        return this.puf;
    }

    public double getSfa() {
        return this.sfa;
    }

    public double getSod() {
        return this.sod;
    }

    public double getSug() {
        return this.sug;
    }

    public double getTra() {
        return this.tra;
    }

    public double getUnitCal() {
        return this.unitCal;
    }

    public String getUnitName() {
        return this.unitName;
    }

    public List<FoodUnit> getUnits() {
        return this.units;
    }

    public int getVerify() {
        return this.verify;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCac(double cac) {
        this.cac = cac;
    }

    public void setCal(double cal) {
        this.cal = cal;
    }

    public void setCar(double car) {
        this.car = car;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public void setCho(double cho) {
        this.cho = cho;
    }

    public void setFat(double fat) {
        this.fat = fat;
    }

    public void setFib(double fib) {
        this.fib = fib;
    }

    public void setFoodId(String foodId) {
        this.foodId = foodId;
    }

    public void setIro(double iro) {
        this.iro = iro;
    }

    public void setMuf(double muf) {
        this.muf = muf;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPot(double pot) {
        this.pot = pot;
    }

    public void setPro(double pro) {
        this.pro = pro;
    }

    public void setPuf(double puf) {
        this.puf = puf;
    }

    public void setSfa(double sfa) {
        this.sfa = sfa;
    }

    public void setSod(double sod) {
        this.sod = sod;
    }

    public void setSug(double sug) {
        this.sug = sug;
    }

    public void setTra(double tra) {
        this.tra = tra;
    }

    public void setUnitCal(double unitCal) {
        this.unitCal = unitCal;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    /**
     * Replacing units leaves unitName and unitCal untouched, so those two can describe a unit that
     * is no longer in the list.
     */
    public void setUnits(List<FoodUnit> units) {
        this.units = units;
    }

    public void setVerify(int verify) {
        this.verify = verify;
    }
}
