/*
 * Gson target holding the earnings page address, read-only after parsing.
 */
package com.quariren.android.configuration.model;

import com.google.gson.annotations.SerializedName;

/**
 * Earnings page of the config JSON, opened in the authenticated web view.
 */
public final class EarningsConfig {

    @SerializedName("url")
    private String url;

    /**
     * Null when the key is absent.
     */
    public String getUrl() {
        return url;
    }
}
