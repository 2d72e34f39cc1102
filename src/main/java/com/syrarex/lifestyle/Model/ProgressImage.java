/*
 * Holds one entry of an int id, an int satisfy value, an image string, a note and a date string.
 * Plain getters and setters store and return each value unchanged.
 */
package com.syrarex.lifestyle.Model;

public class ProgressImage {
    int progressId;
    /**
     * satisfy is an unbounded int with no range enforced here, so any value, negatives included,
     * is kept as given.
     */
    int satisfy;
    /**
     * The image is kept as a string rather than as loaded image data, so turning it into a picture
     * is left to the caller.
     */
    String progressImage, note, progressDate;

    public ProgressImage(int progressId, int satisfy, String progressImage, String note, String progressDate) {
        this.progressId = progressId;
        this.satisfy = satisfy;
        this.progressImage = progressImage;
        this.note = note;
        this.progressDate = progressDate;
    }

    public String getNote() {
        return note;
    }

    public String getProgressDate() {
        return progressDate;
    }

    public int getProgressId() {
        return progressId;
    }

    public String getProgressImage() {
        return progressImage;
    }

    public int getSatisfy() {
        return satisfy;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setProgressDate(String progressDate) {
        this.progressDate = progressDate;
    }

    public void setProgressId(int progressId) {
        this.progressId = progressId;
    }

    public void setProgressImage(String progressImage) {
        this.progressImage = progressImage;
    }

    public void setSatisfy(int satisfy) {
        this.satisfy = satisfy;
    }
}
