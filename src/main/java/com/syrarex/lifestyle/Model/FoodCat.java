/*
 * Mutable record of an int catId, a catName and a boolean catSel flag. The flag is read through
 * isCatSel, the JavaBean form for boolean getters, and every setter assigns without checks.
 */
package com.syrarex.lifestyle.Model;

public class FoodCat {
    int catId;
    String catName;
    boolean catSel;

    public FoodCat(int catId, String catName, boolean catSel) {
        this.catId = catId;
        this.catName = catName;
        this.catSel = catSel;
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
