/*
 * Holds a registry record of Type grandfathered, rebuilt from its text. Single fields take their
 * first value, Description takes all of its values, and absent fields stay null; fromEntries maps
 * a filtered list to these records in the same order.
 */
package com.quariren.android.iana.language.model.records;

import com.quariren.android.iana.RegistryEntry;
import com.quariren.android.iana.language.model.Field;

import java.util.ArrayList;
import java.util.List;

public class Grandfathered extends RegistryEntry {

    private String preferredValue;
    private String type;
    private String added;
    private String comments;
    private String tag;
    private List<String> description;
    private String deprecated;

    public Grandfathered(final RegistryEntry baseRecord) {
        this(baseRecord.getText());
    }

    public Grandfathered(String text) {
        super(text);
        parseFields();
    }

    private void parseFields() {
        this.preferredValue = stringValue(Field.PREFERRED_VALUE);
        this.type = stringValue(Field.TYPE);
        this.added = stringValue(Field.ADDED);
        this.comments = stringValue(Field.COMMENTS);
        this.tag = stringValue(Field.TAG);
        this.description = listValue(Field.DESCRIPTION);
        this.deprecated = stringValue(Field.DEPRECATED);
    }

    private List<String> listValue(Field field) {
        try {
            // Returns the list stored in the record's map itself, so a later change to one shows
            // in the other.
            return getEntries().get(field.getValue());
        } catch (Exception e) {
            return null;
        }
    }

    private String stringValue(Field field) {
        try {
            return getEntries().get(field.getValue()).get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An empty input gives an empty list; each input record yields exactly one new object.
     */
    public static List<Grandfathered> fromEntries(List<RegistryEntry> entries) {
        List<Grandfathered> records = new ArrayList<>();
        for (RegistryEntry record : entries) {
            records.add(create(record));
        }
        return records;
    }

    private static Grandfathered create(RegistryEntry record) {
        return new Grandfathered(record);
    }
}
