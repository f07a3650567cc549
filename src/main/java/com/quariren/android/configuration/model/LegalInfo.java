/*
 * Gson-bound set of four strings for the info pages, each null when its key is absent from the
 * JSON; the getters return them unchanged.
 */
package com.quariren.android.configuration.model;

import com.google.gson.annotations.SerializedName;

public final class LegalInfo {

    @SerializedName("privacy")
    private String privacy;

    @SerializedName("terms")
    private String terms;

    @SerializedName("privacyRights")
    private String privacyRights;

    @SerializedName("boosterGameRules")
    private String boosterGameRules;

    public String getPrivacy() {
        return privacy;
    }

    public String getTerms() {
        return terms;
    }

    public String getPrivacyRights() {
        return privacyRights;
    }

    public String getBoosterGameRules() {
        return boosterGameRules;
    }
}
