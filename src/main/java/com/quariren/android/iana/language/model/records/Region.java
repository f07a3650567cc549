/*
 * Models a registry record of Type region, rebuilt from its raw text. parseFields copies the first
 * value of Type, Subtag, Comments, Added, Preferred-Value and Deprecated and every Description
 * value, leaving absent ones null.
 */
package com.quariren.android.iana.language.model.records;

import com.quariren.android.iana.RegistryEntry;
import com.quariren.android.iana.language.model.Field;

import java.util.ArrayList;
import java.util.List;

public class Region extends RegistryEntry {

    private String type;
    private String subtag;
    private String comments;
    private List<String> description;
    private String added;
    private String preferredValue;
    private String deprecated;

    public Region(final RegistryEntry baseRecord) {
        this(baseRecord.getText());
    }

    public Region(String text) {
        // The base constructor parses the text into the map that parseFields then reads, so the
        // order of these two calls matters.
        super(text);
        parseFields();
    }

    private void parseFields() {
        this.type = stringValue(Field.TYPE);
        this.subtag = stringValue(Field.SUBTAG);
        this.comments = stringValue(Field.COMMENTS);
        this.description = listValue(Field.DESCRIPTION);
        this.added = stringValue(Field.ADDED);
        this.preferredValue = stringValue(Field.PREFERRED_VALUE);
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
            // Any exception, including the NullPointerException from a missing field, yields null.
            return getEntries().get(field.getValue()).get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gives one Region per input record in the same order; an empty list gives an empty result.
     */
    public static List<Region> fromEntries(List<RegistryEntry> entries) {
        List<Region> records = new ArrayList<>();
        for (RegistryEntry record : entries) {
            records.add(create(record));
        }
        return records;
    }

    private static Region create(RegistryEntry record) {
        return new Region(record);
    }
}
