/*
 * One parsed quality option, a profile name and an int bitrate, where the bitrate reads 0 when its
 * key is missing.
 */
package com.quariren.android.configuration.model;

import com.google.gson.annotations.SerializedName;

public final class VideoQuality {

    @SerializedName("profile")
    private String profile;

    @SerializedName("videoBitrate")
    private int videoBitrate;

    public String getProfile() {
        return profile;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }
}
