/*
 * Wraps a registry record whose Type is extlang, parsing its text again through RegistryEntry and
 * copying known fields into typed members. Single fields take their first value, Description keeps
 * the whole list, and any field absent from the record is left null.
 */
package com.quariren.android.iana.language.model.records;

import com.quariren.android.iana.RegistryEntry;
import com.quariren.android.iana.language.model.Field;

import java.util.ArrayList;
import java.util.List;

public class Extlang extends RegistryEntry {

    private String type;
    private String subtag;
    private List<String> description;
    private String added;
    private String preferredValue;
    private String macrolanguage;
    private String deprecated;
    private String prefix;

    public Extlang(final RegistryEntry baseRecord) {
        // Only the text is reused, so the base map is built again rather than shared with
        // baseRecord.
        this(baseRecord.getText());
    }

    public Extlang(String text) {
        super(text);
        parseFields();
    }

    private void parseFields() {
        this.preferredValue = stringValue(Field.PREFERRED_VALUE);
        this.type = stringValue(Field.TYPE);
        this.added = stringValue(Field.ADDED);
        this.subtag = stringValue(Field.SUBTAG);
        this.description = listValue(Field.DESCRIPTION);
        this.prefix = stringValue(Field.PREFIX);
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
            // A missing field makes get return null and the chained get(0) throw, which the catch
            // turns into null; lists are created only when a value is added, so get(0) never meets
            // an empty list.
            return getEntries().get(field.getValue()).get(0);
        } catch (Exception e) {
            return null;
        }
    }

    public static List<Extlang> fromEntries(List<RegistryEntry> entries) {
        List<Extlang> records = new ArrayList<>();
        for (RegistryEntry record : entries) {
            records.add(create(record));
        }
        return records;
    }

    private static Extlang create(RegistryEntry record) {
        return new Extlang(record);
    }
}
