/*
 * Pairs a day name with a done flag, the kind of entry StreakResult keeps in its list of weeks.
 */
package com.syrarex.lifestyle.Model;

public class StreakWeek {
    String dayName;
    boolean done;

    public StreakWeek(String dayName, boolean done) {
        this.dayName = dayName;
        this.done = done;
    }

    public String getDayName() {
        return dayName;
    }

    /**
     * Uses the is prefix for the boolean getter, as JavaBeans-style tools expect.
     */
    public boolean isDone() {
        return done;
    }

    public void setDayName(String dayName) {
        this.dayName = dayName;
    }

    public void setDone(boolean done) {
        this.done = done;
    }
}
