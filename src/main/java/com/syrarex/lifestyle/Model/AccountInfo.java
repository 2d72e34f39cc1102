/*
 * Holds five text values as plain strings. The constructor stores them as given, and the getters
 * and setters read or replace each one with no checks, so null or empty values pass through
 * unchanged.
 */
package com.syrarex.lifestyle.Model;

public class AccountInfo {

    /**
     * Package-private fields, so other classes in this package can read or write them directly
     * without the setters.
     */
    String off;
    String title;
    String subTitle;
    String forbiddenTags;
    String expireDate;

    public AccountInfo(
            String off, String title, String subTitle,
            String forbiddenTags, String expireDate) {

        this.off = off;
        this.title = title;
        this.subTitle = subTitle;
        this.forbiddenTags = forbiddenTags;
        this.expireDate = expireDate;
    }


    public String getExpireDate() {

        return expireDate;
    }

    public String getForbiddenTags() {

        return forbiddenTags;
    }

    public String getOff() {

        return off;
    }

    public String getSubTitle() {

        return subTitle;
    }

    public String getTitle() {

        return title;
    }

    public void setExpireDate(String expireDate) {

        this.expireDate = expireDate;
    }

    public void setForbiddenTags(String forbiddenTags) {

        this.forbiddenTags = forbiddenTags;
    }

    public void setOff(String off) {

        this.off = off;
    }

    public void setSubTitle(String subTitle) {

        this.subTitle = subTitle;
    }

    public void setTitle(String title) {

        this.title = title;
    }
}
