/*
 * Models a registry record of Type variant, rebuilt from its text. Single fields, Prefix among
 * them, take their first value, Description keeps all its values, and absent fields are left null.
 */
package com.quariren.android.iana.language.model.records;

import com.quariren.android.iana.RegistryEntry;
import com.quariren.android.iana.language.model.Field;

import java.util.ArrayList;
import java.util.List;

public class Variant extends RegistryEntry {

    private String type;
    private String subtag;
    private String comments;
    private List<String> description;
    private String added;
    private String preferredValue;
    private String deprecated;
    private String prefix;

    public Variant(final RegistryEntry baseRecord) {
        this(baseRecord.getText());
    }

    public Variant(String text) {
        super(text);
        parseFields();
    }

    private void parseFields() {
        this.preferredValue = stringValue(Field.PREFERRED_VALUE);
        this.type = stringValue(Field.TYPE);
        this.added = stringValue(Field.ADDED);
        this.subtag = stringValue(Field.SUBTAG);
        this.description = listValue(Field.DESCRIPTION);
        this.comments = stringValue(Field.COMMENTS);
        // If the record has several Prefix lines, only the first is kept here; the rest remain in
        // getEntries().
        this.prefix = stringValue(Field.PREFIX);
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
            // A missing field makes get return null, so get(0) throws and the catch returns null.
            return getEntries().get(field.getValue()).get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds one Variant per record in input order, parsing each text again; an empty input gives
     * an empty list.
     */
    public static List<Variant> fromEntries(List<RegistryEntry> entries) {
        List<Variant> records = new ArrayList<>();
        for (RegistryEntry record : entries) {
            records.add(create(record));
        }
        return records;
    }

    private static Variant create(RegistryEntry record) {
        return new Variant(record);
    }
}
