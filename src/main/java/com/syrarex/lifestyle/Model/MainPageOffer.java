/*
 * Holds the banner fields as Strings fixed at construction, so parsing expireDate and testing
 * checkExpire happen in the callers.
 */
package com.syrarex.lifestyle.Model;

/**
 * The dashboard's sale banner from get_main_offer, kept in the preferences by Gson (the field
 * names are that JSON). expireDate is "yyyy-MM-dd HH:mm:ss" UTC; checkExpire "0" shows the
 * banner to subscribers too.
 */
public class MainPageOffer {
    /**
     * checkExpire is a String, so "0" is compared as text, not as a number.
     */
    String title, expireDate, checkExpire;

    public MainPageOffer(String title, String expireDate, String checkExpire) {
        this.title = title;
        this.expireDate = expireDate;
        this.checkExpire = checkExpire;
    }

    public String getTitle() {
        return title;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getCheckExpire() {
        return checkExpire;
    }
}
