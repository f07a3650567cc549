/*
 * Names the record fields by the exact text that comes before ": " in the registry; these strings
 * are the keys into RegistryEntry maps, so spelling and case must match the data.
 */
package com.quariren.android.iana.language.model;

public enum Field {

    FILE_DATE("File-Date"),
    TYPE("Type"),
    SUBTAG("Subtag"),
    DESCRIPTION("Description"),
    ADDED("Added"),
    SUPPRESS_SCRIPT("Suppress-Script"),
    SCOPE("Scope"),
    MACROLANGUAGE("Macrolanguage"),
    DEPRECATED("Deprecated"),
    PREFERRED_VALUE("Preferred-Value"),
    COMMENTS("Comments"),
    PREFIX("Prefix"),
    TAG("Tag");

    private final String value;

    Field(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
