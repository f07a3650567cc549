/*
 * Gift animation URLs for square, landscape and portrait layouts, plus an optional audio track,
 * with the URL picked by the device's current orientation.
 */
package com.quariren.android.model.chat.gift;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class LottieAsset {

    @SerializedName("square") private String square;
    @SerializedName("landscape") private String landscape;
    @SerializedName("portrait") private String portrait;
    @SerializedName("audiotrack") private AudioTrack audioTrack;

    public String getUrlForOrientation(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        // An orientation-specific URL is used only when it is non-empty. Every other case,
        // including an undefined or square orientation, falls back to square, which may itself be
        // null.
        if (Configuration.ORIENTATION_LANDSCAPE == orientation && !TextUtils.isEmpty(landscape)) {
            return landscape;
        } else if (Configuration.ORIENTATION_PORTRAIT == orientation && !TextUtils.isEmpty(portrait)) {
            return portrait;
        } else {
            return square;
        }
    }

    public AudioTrack getAudioTrack() {
        return audioTrack;
    }
}
