/*
 * Carries one subscription plan to the account screen. After the plan is built, the setters can
 * replace price, oldPrice and priceUnit, while accountId, month and offer stay as constructed.
 */
package com.syrarex.lifestyle.Model;

/**
 * One subscription plan of the account screen: month months for price (oldPrice before the
 * discount) in priceUnit; offer 1 marks the plan shown as the offer.
 */
public class AccountItem {
    String accountId;
    int month;
    /**
     * Both prices are plain doubles in priceUnit and nothing here rounds them, so a price such as
     * 9.99 keeps its binary approximation until a caller formats it.
     */
    double oldPrice, price;
    String priceUnit;
    int offer;

    public AccountItem(String accountId, int month, double oldPrice, double price, String priceUnit, int offer) {
        this.accountId = accountId;
        this.month = month;
        this.oldPrice = oldPrice;
        this.price = price;
        this.priceUnit = priceUnit;
        this.offer = offer;
    }

    public String getAccountId() {
        return accountId;
    }

    public int getMonth() {
        return month;
    }

    public int getOffer() {
        return offer;
    }

    public double getOldPrice() {
        return oldPrice;
    }

    public double getPrice() {
        return price;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public void setOldPrice(double oldPrice) {
        this.oldPrice = oldPrice;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }
}
