/*
 * Gson-bound feature switches and texts from the remote config; boolean keys absent from the JSON
 * read as false.
 */
package com.quariren.android.configuration.model;

import com.google.gson.annotations.SerializedName;

public final class FeatureFlags {

    @SerializedName("inAppPurchaseText")
    private String inAppPurchaseText;

    @SerializedName("loginWarningText")
    private String loginWarningText;

    @SerializedName("donationEnabled")
    private boolean donationEnabled;

    @SerializedName("privateStreamEnabled")
    private boolean privateStreamEnabled;

    public String getInAppPurchaseText() {
        return inAppPurchaseText;
    }

    public String getLoginWarningText() {
        return loginWarningText;
    }

    public boolean isDonationEnabled() {
        return donationEnabled;
    }

    /**
     * Whether private streams may be started.
     */
    public boolean isEnabled() {
        return privateStreamEnabled;
    }

    /**
     * Returns a constant false that no JSON key affects, and isLegacyLoginEnabled does the same.
     */
    public boolean isPurchaseFlowEnabled() {
        return false;
    }

    public boolean isLegacyLoginEnabled() {
        return false;
    }
}
