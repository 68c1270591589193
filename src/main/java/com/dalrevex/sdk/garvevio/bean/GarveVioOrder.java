/*
 * Read-only holder of a purchase id and a token; nothing in this class sets them.
 */
package com.dalrevex.sdk.garvevio.bean;

public class GarveVioOrder {
    private String purchaseId;
    private String token;

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getToken() {
        return token;
    }
}
