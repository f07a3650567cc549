/*
 * Models a registry record of Type language: the constructor parses the raw text again through
 * RegistryEntry, then parseFields reads each known field, taking the first value for single fields
 * and the full list for Description. Absent fields such as Suppress-Script or Macrolanguage stay
 * null.
 */
package com.quariren.android.iana.language.model.records;

import com.quariren.android.iana.RegistryEntry;
import com.quariren.android.iana.language.model.Field;

import java.util.ArrayList;
import java.util.List;

public class Language extends RegistryEntry {

    private String type;
    private String subtag;
    private String comments;
    private List<String> description;
    private String added;
    private String suppressScript;
    private String preferredValue;
    private String scope;
    private String macrolanguage;
    private String deprecated;

    public Language(final RegistryEntry baseRecord) {
        // Builds from getText, so the field map is parsed again from the raw text, joined
        // continuation lines included.
        this(baseRecord.getText());
    }

    public Language(String text) {
        super(text);
        // parseFields must follow super, because it reads the map that the base constructor fills.
        parseFields();
    }

    private void parseFields() {
        this.preferredValue = stringValue(Field.PREFERRED_VALUE);
        this.type = stringValue(Field.TYPE);
        this.added = stringValue(Field.ADDED);
        this.comments = stringValue(Field.COMMENTS);
        this.scope = stringValue(Field.SCOPE);
        this.subtag = stringValue(Field.SUBTAG);
        this.description = listValue(Field.DESCRIPTION);
        this.suppressScript = stringValue(Field.SUPPRESS_SCRIPT);
        this.macrolanguage = stringValue(Field.MACROLANGUAGE);
        this.deprecated = stringValue(Field.DEPRECATED);
    }

    private List<String> listValue(Field field) {
        try {
            return getEntries().get(field.getValue());
        } catch (Exception e) {
            return null;
        }
    }

    private String stringValue(Field field) {
        try {
            // If a field is repeated, only its first value survives; with two Comments lines, the
            // first is kept.
            return getEntries().get(field.getValue()).get(0);
        } catch (Exception e) {
            return null;
        }
    }

    public static List<Language> fromEntries(List<RegistryEntry> entries) {
        List<Language> records = new ArrayList<>();
        for (RegistryEntry record : entries) {
            records.add(create(record));
        }
        return records;
    }

    private static Language create(RegistryEntry record) {
        return new Language(record);
    }
}
