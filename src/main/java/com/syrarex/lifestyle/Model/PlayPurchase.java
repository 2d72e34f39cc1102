/*
 * Holds a purchase record built once, with no getters or setters, so its content leaves the object
 * only through the JSON that Gson writes from its fields.
 */
package com.syrarex.lifestyle.Model;

/**
 * One Play subscription purchase as sent to the server (save_market_account_purchase) by Gson,
 * so the field names are the JSON keys. Booleans are sent as 1 or 0.
 */
public class PlayPurchase {
    String obfuscatedAccountId, orderId, productId;
    /**
     * A long is needed because Play purchase times are millisecond timestamps, which overflow an
     * int.
     */
    long purchaseTime;
    int purchaseState;
    String purchaseToken;
    /**
     * Booleans arrive here as ints, so a caller turns true into 1 before building this.
     */
    int quantity, autoRenewing, acknowledged;
    String obfuscatedProfileId;

    public PlayPurchase(String obfuscatedAccountId, String orderId, String productId, long purchaseTime, int purchaseState, String purchaseToken, int quantity, int autoRenewing, int acknowledged, String obfuscatedProfileId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.quantity = quantity;
        this.autoRenewing = autoRenewing;
        this.acknowledged = acknowledged;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }
}
