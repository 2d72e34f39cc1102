/*
 * Serializable record linking a FoodItem to a double foodVal and an int unitId. The unitId is
 * stored as a bare number, and nothing here checks that it matches any FoodUnit in the item's
 * units list.
 */
package com.syrarex.lifestyle.Model;

import java.io.Serializable;

public class FoodContent implements Serializable {
    FoodItem foodItem;
    double foodVal;
    int unitId;

    /**
     * The FoodItem reference is kept as given, so later setter calls on that item also show
     * through this object.
     */
    public FoodContent(double foodVal, int unitId, FoodItem foodItem) {
        this.foodVal = foodVal;
        this.unitId = unitId;
        this.foodItem = foodItem;
    }

    public FoodItem getFoodItem() {
        return this.foodItem;
    }

    public double getFoodVal() {
        return this.foodVal;
    }

    public int getUnitId() {
        return this.unitId;
    }

    public void setFoodItem(FoodItem foodItem) {
        this.foodItem = foodItem;
    }

    public void setFoodVal(double foodVal) {
        this.foodVal = foodVal;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }
}
