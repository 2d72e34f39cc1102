/*
 * Holds one int fixed at construction; renaming steps changes the key the server receives.
 */
package com.syrarex.lifestyle.Model;

/**
 * The daily step goal as sync sends and receives it; the field name is the server's JSON key.
 */
public class S_GoalStep {
    int steps;

    public S_GoalStep(int steps) {
        this.steps = steps;
    }

    public int getSteps() {
        return steps;
    }
}
