/*
 * Gson holder for the lottie object inside a gift product, the innermost level of the envelope
 * path.
 */
package com.quariren.android.model.chat.gift;

import com.google.gson.annotations.SerializedName;

public class LottieWrapper {

    @SerializedName("lottie") private LottieAsset lottie;

    public LottieAsset getLottie() {
        return lottie;
    }
}
