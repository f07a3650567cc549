/*
 * Gift chat payload holding the user fields, an SDK product and an amount.
 */
package com.quariren.android.model.chat;

import com.google.gson.annotations.SerializedName;
import com.quariren.android.json.JsonUtils;
import com.quariren.android.model.chat.gift.ProductEnvelope;
import com.quariren.sdk.model.Product;
import com.quariren.sdk.model.User;

public class GiftMessage extends ChatUser {

    @SerializedName("product")
    private Product product;
    @SerializedName("amount")
    private Double amount;

    public ProductEnvelope getProductEnvelope() {
        // Round-trips the product through JSON to read its nested data, productObject and lottie
        // fields as the envelope types; a new object is built on every call.
        return JsonUtils.fromJson(JsonUtils.toJson(product), ProductEnvelope.class);
    }

    public Double getAmount() {
        return amount;
    }

    protected GiftMessage() {
        super((User)null);
    }
}
