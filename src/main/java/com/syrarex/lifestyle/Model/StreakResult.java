/*
 * Bundles a current streak count, the longest Streak and a list of StreakWeek entries into one
 * value that a caller can pass around as a single result.
 */
package com.syrarex.lifestyle.Model;

import java.util.List;

public class StreakResult{
    int currentStreak;
    Streak longestStreak;
    List<StreakWeek> streakWeeks;

    /**
     * currentStreak is a plain int while longestStreak is a full Streak, and nothing checks that
     * currentStreak stays at or below that Streak's count; the list is kept by reference and may
     * be null.
     */
    public StreakResult(int currentStreak, Streak longestStreak, List<StreakWeek> streakWeeks) {
        this.currentStreak = currentStreak;
        this.longestStreak = longestStreak;
        this.streakWeeks = streakWeeks;
    }

    public int getCurrentStreak() {
        return currentStreak;
    }

    public Streak getLongestStreak() {
        return longestStreak;
    }

    public List<StreakWeek> getStreakWeeks() {
        return streakWeeks;
    }

    public void setCurrentStreak(int currentStreak) {
        this.currentStreak = currentStreak;
    }

    public void setLongestStreak(Streak longestStreak) {
        this.longestStreak = longestStreak;
    }

    public void setStreakWeeks(List<StreakWeek> streakWeeks) {
        this.streakWeeks = streakWeeks;
    }
}
