/*
 * Gson target for the wallet switch; the field is filled by reflection and only read through
 * isEnabled.
 */
package com.quariren.android.configuration.model;

import com.google.gson.annotations.SerializedName;

/**
 * Wallet section of the config JSON. A missing enabled key reads as false.
 */
public final class WalletConfiguration {

    @SerializedName("enabled")
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}
