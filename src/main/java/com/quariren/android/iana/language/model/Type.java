/*
 * Lists the record types; getLowerName gives e.g. "language", using Locale.US so the device locale
 * cannot change it.
 */
package com.quariren.android.iana.language.model;

import java.util.Locale;

public enum Type {

    LANGUAGE,
    EXTLANG,
    SCRIPT,
    REGION,
    VARIANT,
    GRANDFATHERED,
    REDUNDANT;

    public String getLowerName() {
        return name().toLowerCase(Locale.US);
    }
}
