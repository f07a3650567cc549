/*
 * Parses one product's details JSON at construction and exposes its SKU, type, price, currency and
 * title through getters. Every value is read once in the constructor, and the getters only return
 * stored fields; getCurrency and getName return the same values as getPriceCurrencyCode and
 * getTitle.
 */
package com.quariren.android.iap.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's store details (SKU, type, localized price and title) as the billing service
 * reports them.
 */
public class Purchase2 {
    private final String itemType;
    private final String sku;
    private final String type;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String title;
    private final String json;

    /**
     * Malformed JSON throws JSONException; missing string keys give "" and a missing micros amount
     * gives 0, so getPriceAmount() then returns 0.0.
     */
    public Purchase2(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(jsonSkuDetails);
        sku = o.optString("productId");
        // When the JSON has no "type", the item type passed in by the caller fills it, so
        // getType() differs from itemType only if the JSON names its own.
        type = o.optString("type", itemType);
        price = o.optString("price");
        priceAmountMicros = o.optLong("price_amount_micros");
        priceCurrencyCode = o.optString("price_currency_code");
        title = o.optString("title");
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    /**
     * The price in currency units, e.g. 1990000 micros give 1.99.
     */
    public double getPriceAmount() {
        // Dividing by a double literal keeps the fraction; integer division would turn 1990000
        // into 1.
        return priceAmountMicros / 1_000_000d;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getCurrency() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    @Override
    public String toString() {
        return "SkuDetails(type:" + itemType + "):" + json;
    }
}
