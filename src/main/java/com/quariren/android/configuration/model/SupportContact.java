/*
 * Support contact details, with the website chosen per locale from a parsed map.
 */
package com.quariren.android.configuration.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public final class SupportContact {

    @SerializedName("emailAddress")
    private String emailAddress;

    @SerializedName("emailSubject")
    private String emailSubject;

    @SerializedName("website")
    private Map<String, String> website;

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    /**
     * Tries the exact locale, then the "default" entry: with {default: A, de: B}, "de" gives B,
     * "fr" gives A, and null comes back when neither key exists.
     */
    public String getWebsite(String locale) {
        if (this.website.containsKey(locale)) {
            return this.website.get(locale);
        } else {
            return this.website.get("default");
        }
    }
}
