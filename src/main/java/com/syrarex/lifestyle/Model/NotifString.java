/*
 * Pairs a title string with a text string in a mutable holder, and stores and returns both exactly
 * as given, null included, with no checks.
 */
package com.syrarex.lifestyle.Model;

public class NotifString {
    String notifTitle, notifTxt;

    public NotifString(String notifTitle, String notifTxt) {
        this.notifTitle = notifTitle;
        this.notifTxt = notifTxt;
    }

    public String getNotifTitle() {
        return notifTitle;
    }

    public String getNotifTxt() {
        return notifTxt;
    }

    public void setNotifTitle(String notifTitle) {
        this.notifTitle = notifTitle;
    }

    public void setNotifTxt(String notifTxt) {
        this.notifTxt = notifTxt;
    }
}
