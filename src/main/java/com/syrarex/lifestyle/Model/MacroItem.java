/*
 * Holds one preset split fixed at construction; only the name and the three percentages have
 * getters.
 */
package com.syrarex.lifestyle.Model;

/**
 * A preset macro split (percent of calories) offered on the nutrition goal screen.
 */
public class MacroItem {
    int macroId;
    String macroName;
    /**
     * The percentages are whole numbers and nothing checks their sum, so both 40, 30, 30 and 40,
     * 30, 20 construct.
     */
    int macroFlag, macroCarb, macroProtein, macroFat;

    public MacroItem(int macroId, String macroName, int macroFlag, int macroCarb, int macroProtein, int macroFat) {
        this.macroId = macroId;
        this.macroName = macroName;
        this.macroFlag = macroFlag;
        this.macroCarb = macroCarb;
        this.macroProtein = macroProtein;
        this.macroFat = macroFat;
    }

    public String getMacroName() {
        return macroName;
    }

    public int getMacroCarb() {
        return macroCarb;
    }

    public int getMacroProtein() {
        return macroProtein;
    }

    public int getMacroFat() {
        return macroFat;
    }
}
