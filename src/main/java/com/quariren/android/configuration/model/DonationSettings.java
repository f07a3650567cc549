/*
 * Gson target for the donation section; the field is filled by reflection and only read through
 * isShowAmount.
 */
package com.quariren.android.configuration.model;

import com.google.gson.annotations.SerializedName;

/**
 * Donation section of the config JSON. A missing showAmount key reads as false.
 */
public final class DonationSettings {

    @SerializedName("showAmount")
    private boolean showAmount;

    public boolean isShowAmount() {
        return showAmount;
    }
}
