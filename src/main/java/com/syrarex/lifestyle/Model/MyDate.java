/*
 * Holds three ints fixed at construction, with no range check; getters expose only year and month.
 */
package com.syrarex.lifestyle.Model;

/**
 * A calendar date; month is stored as the caller passes it.
 */
public class MyDate {
    int year, month, day;

    public MyDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }
}
