/*
 * Gson holder for a gift animation's audio track, exposing its URL.
 */
package com.quariren.android.model.chat.gift;

import com.google.gson.annotations.SerializedName;

public class AudioTrack {

    @SerializedName("url") private String url;

    public String getUrl() {
        return url;
    }
}
