/*
 * Middle level of the gift product JSON, holding the productObject that wraps the lottie asset.
 */
package com.quariren.android.model.chat.gift;

import com.google.gson.annotations.SerializedName;

public class ProductWrapper {

    @SerializedName("productObject") private LottieWrapper productObject;

    public LottieWrapper getProductObject() {
        return productObject;
    }
}
