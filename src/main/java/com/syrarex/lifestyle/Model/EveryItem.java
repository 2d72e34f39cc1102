/*
 * Mutable record of four ints: timeId plus itemHour, itemMin and itemRepeat. The constructor fills
 * them, and plain getters and setters read or replace each one.
 */
package com.syrarex.lifestyle.Model;

public class EveryItem {
    int itemHour;
    int itemMin;
    int itemRepeat;
    int timeId;

    /**
     * No range is enforced, so new EveryItem(1, 25, 70, -3) is stored as given. Because all four
     * parameters are int, any two can be swapped at a call site without a compile error.
     */
    public EveryItem(int timeId, int itemHour, int itemMin, int itemRepeat) {
        this.timeId = timeId;
        this.itemHour = itemHour;
        this.itemMin = itemMin;
        this.itemRepeat = itemRepeat;
    }

    public int getItemHour() {
        return this.itemHour;
    }

    public int getItemMin() {
        return this.itemMin;
    }

    public int getItemRepeat() {
        return this.itemRepeat;
    }

    public int getTimeId() {
        return this.timeId;
    }

    public void setItemHour(int itemHour) {
        this.itemHour = itemHour;
    }

    public void setItemMin(int itemMin) {
        this.itemMin = itemMin;
    }

    public void setItemRepeat(int itemRepeat) {
        this.itemRepeat = itemRepeat;
    }

    public void setTimeId(int timeId) {
        this.timeId = timeId;
    }
}
