/*
 * Holds player and broadcaster timing values that the JSON gives in whole seconds and the getters
 * return in milliseconds. A missing key leaves its field at 0, so its getter returns 0 rather than
 * failing.
 */
package com.quariren.android.configuration.model;

import com.google.gson.annotations.SerializedName;

public final class PlayerTimingConfig {

    /**
     * Raw seconds as parsed, read only through the scaling getters below.
     */
    @SerializedName("userInfoPaneOnPlayerLive")
    private long userInfoPaneOnPlayerLive;

    @SerializedName("userInfoPaneOnPlayerVOD")
    private long userInfoPaneOnPlayerVOD;

    @SerializedName("userFollowHintOnPlayerLive")
    private long userFollowHintOnPlayerLive;

    @SerializedName("userFollowHintOnPlayerVOD")
    private long userFollowHintOnPlayerVOD;

    /**
     * The delay fields scale the same way as the others, so a JSON value of 3 is returned as 3000.
     */
    @SerializedName("userFollowHintDelayOnPlayerLive")
    private long userFollowHintDelayOnPlayerLive;

    @SerializedName("userFollowHintDelayOnPlayerVOD")
    private long userFollowHintDelayOnPlayerVOD;

    @SerializedName("explicitContentMessageDelayBroadcaster")
    private long explicitContentMessageDelayBroadcaster;

    public long getUserInfoPaneOnPlayerLive() {
        // Convert seconds to millis
        return userInfoPaneOnPlayerLive * 1000;
    }

    public long getUserInfoPaneOnPlayerVOD() {
        // Convert seconds to millis
        return userInfoPaneOnPlayerVOD * 1000;
    }

    public long getUserFollowHintOnPlayerLive() {
        // Convert seconds to millis
        return userFollowHintOnPlayerLive * 1000;
    }

    public long getUserFollowHintOnPlayerVOD() {
        // Convert seconds to millis
        return userFollowHintOnPlayerVOD * 1000;
    }

    public long getUserFollowHintDelayOnPlayerLive() {
        // Convert seconds to millis
        return userFollowHintDelayOnPlayerLive * 1000;
    }

    public long getUserFollowHintDelayOnPlayerVOD() {
        // Convert seconds to millis
        return userFollowHintDelayOnPlayerVOD * 1000;
    }

    /**
     * For example, 2 in the JSON gives 2000 here, and a negative value stays negative, so -1 gives
     * -1000.
     */
    public long getExplicitContentMessageDelayBroadcaster() {
        // Convert seconds to millis
        return explicitContentMessageDelayBroadcaster * 1000;
    }
}
