/*
 * Outermost Gson type of the gift product JSON, leading from data to productObject to lottie.
 */
package com.quariren.android.model.chat.gift;

import com.google.gson.annotations.SerializedName;

public class ProductEnvelope {

    @SerializedName("data") private ProductWrapper data;

    public ProductWrapper getData() {
        return data;
    }
}
