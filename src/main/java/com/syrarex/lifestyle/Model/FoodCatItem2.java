/*
 * Mutable record with the same fields as FoodCat plus one extra String, catDesc. The constructor
 * takes id, name, desc and flag in that order, and each setter replaces one field.
 */
package com.syrarex.lifestyle.Model;

public class FoodCatItem2 {
    String catDesc;
    int catId;
    String catName;
    boolean catSel;

    /**
     * catName and catDesc are adjacent String parameters, so passing them in the wrong order
     * compiles and silently stores each value in the other's field.
     */
    public FoodCatItem2(int catId, String catName, String catDesc, boolean catSel) {
        this.catId = catId;
        this.catName = catName;
        this.catDesc = catDesc;
        this.catSel = catSel;
    }

    public String getCatDesc() {
        return this.catDesc;
    }

    public int getCatId() {
        return this.catId;
    }

    public String getCatName() {
        return this.catName;
    }

    public boolean isCatSel() {
        return this.catSel;
    }

    public void setCatDesc(String catDesc) {
        this.catDesc = catDesc;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public void setCatSel(boolean catSel) {
        this.catSel = catSel;
    }
}
