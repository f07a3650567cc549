/*
 * Gson-bound holder of three URL strings from the remote config, kept and returned as raw text
 * with no parsing or checks; a missing key yields null.
 */
package com.quariren.android.configuration.model;

import com.google.gson.annotations.SerializedName;

public final class ServiceUrls {

    @SerializedName("performanceTracking")
    private String performanceTracking;

    @SerializedName("logoutHook")
    private String logoutHook;

    @SerializedName("closeHook")
    private String closeHook;

    public String getPerformanceTracking() {
        return performanceTracking;
    }

    public String getLogoutHook() {
        return logoutHook;
    }

    public String getCloseHook() {
        return closeHook;
    }
}
