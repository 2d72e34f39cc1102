/*
 * Holds a float weight and its date String, both fixed at construction; the date is kept without
 * parsing or format check.
 */
package com.syrarex.lifestyle.Model;

/**
 * A weight entry (kg) as sync sends and receives it; the field names are the server's JSON keys.
 */
public class S_LogWeight {
    float weight;
    String date;

    public S_LogWeight(float weight, String date) {
        this.weight = weight;
        this.date = date;
    }

    public float getWeight() {
        return weight;
    }

    public String getDate() {
        return date;
    }
}
