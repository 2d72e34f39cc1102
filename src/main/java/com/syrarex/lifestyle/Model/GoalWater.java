/*
 * Mutable record of four values: int unit and container interleaved with float goal and volume.
 * The constructor order is unit, goal, container, volume. Because int widens to float, new
 * GoalWater(1, 2000, 3, 250) compiles with goal 2000.0f and volume 250.0f, and swapping an int and
 * a float slot is not caught.
 */
package com.syrarex.lifestyle.Model;

public class GoalWater {
    int container;
    float goal;
    int unit;
    float volume;

    public GoalWater(int unit, float goal, int container, float volume) {
        this.unit = unit;
        this.goal = goal;
        this.container = container;
        this.volume = volume;
    }

    public int getContainer() {
        return this.container;
    }

    public float getGoal() {
        return this.goal;
    }

    public int getUnit() {
        return this.unit;
    }

    public float getVolume() {
        return this.volume;
    }

    public void setContainer(int container) {
        this.container = container;
    }

    public void setGoal(float goal) {
        this.goal = goal;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }
}
