/*
 * Groups an offer title and an expiry date String with a list of AccountBenefit entries, all of
 * which are set through the constructor or the setters.
 */
package com.syrarex.lifestyle.Model;

import java.util.List;

public class SpecialOffer {
    String title,expireDate;
    List<AccountBenefit> accountInfos;

    /**
     * The list is kept by reference, so later changes the caller makes to it show through
     * getAccountInfos; a null list is also accepted.
     */
    public SpecialOffer(String title, String expireDate, List<AccountBenefit> accountInfos) {
        this.title = title;
        this.expireDate = expireDate;
        this.accountInfos = accountInfos;
    }

    public List<AccountBenefit> getAccountInfos() {
        return accountInfos;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getTitle() {
        return title;
    }

    public void setAccountInfos(List<AccountBenefit> accountInfos) {
        this.accountInfos = accountInfos;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
