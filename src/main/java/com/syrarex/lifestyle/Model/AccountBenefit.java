/*
 * Holds one text line of the benefit list; info has no setter and no constructor sets it.
 */
package com.syrarex.lifestyle.Model;

/**
 * One line of the subscription's benefit list, filled by Gson from the server's infoData.
 */
public class AccountBenefit {
    String info;

    public String getInfo() {
        return info;
    }
}
