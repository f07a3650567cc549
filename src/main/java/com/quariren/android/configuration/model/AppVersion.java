/*
 * Gson target for one version entry; its fields are filled by reflection and only read through
 * getters.
 */
package com.quariren.android.configuration.model;

import com.google.gson.annotations.SerializedName;

/**
 * One version entry of versionInfo: version code, version name and the update check interval in
 * seconds.
 */
public final class AppVersion {

    @SerializedName("code")
    private int code;

    @SerializedName("name")
    private String name;

    /**
     * Boxed, so an absent key stays null, whereas an absent code reads as 0.
     */
    @SerializedName("checkInterval")
    private Long checkInterval;

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public Long getCheckInterval() {
        return checkInterval;
    }
}
