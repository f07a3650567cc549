/*
 * Parses one purchase's JSON into fields at construction, keeping the raw JSON and the signature
 * alongside for later checks. Every value is read once in the constructor, and the getters only
 * return the stored fields.
 */
package com.quariren.android.iap.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase as the billing service reports it (its JSON and signature).
 */
public class Purchase {
    private final String itemType;
    private final String orderId;
    private final String packageName;
    private final String sku;
    private final long purchaseTime;
    private final int quantity;
    private final String token;
    private final String originalJson;
    private final String signature;

    /**
     * Malformed JSON throws JSONException here, so no half-built Purchase exists. Missing string
     * keys come back as "" from optString and a missing purchaseTime as 0, never as null.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        // A purchase with no "quantity" key counts as one item.
        quantity = o.optInt("quantity", 1);
        // The "token" key wins, and "purchaseToken" is the fallback, so JSON with either key
        // yields the token; with neither it is "".
        token = o.optString("token", o.optString("purchaseToken"));
        this.signature = signature;
    }

    public String getType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        // The raw JSON, token included, goes into the string, so logging a Purchase logs all of
        // it.
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
