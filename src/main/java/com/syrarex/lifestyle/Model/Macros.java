/*
 * Holds one split fixed at construction; with 50/20/30 and 2000 calories a day, carb, protein and
 * fat stand for 1000, 400 and 600 calories, and nothing here checks that the three sum to 100.
 */
package com.syrarex.lifestyle.Model;

/**
 * The user's macro split in whole percent of the day's calories (carb, protein, fat; the
 * default row is 50/20/30). Sent to the server by sync, so the field names are its JSON keys.
 */
public class Macros {
    int carb, protein, fat;

    public Macros(int carb, int protein, int fat) {
        this.carb = carb;
        this.protein = protein;
        this.fat = fat;
    }

    public int getCarb() {
        return carb;
    }

    public int getProtein() {
        return protein;
    }

    public int getFat() {
        return fat;
    }
}
