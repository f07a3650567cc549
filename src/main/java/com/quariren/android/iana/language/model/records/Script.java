/*
 * Models a registry record of Type script: RegistryEntry parses its text again, then Type, Subtag,
 * Comments and Added take their first value and Description takes its whole list, each null when
 * absent.
 */
package com.quariren.android.iana.language.model.records;

import com.quariren.android.iana.RegistryEntry;
import com.quariren.android.iana.language.model.Field;

import java.util.ArrayList;
import java.util.List;

public class Script extends RegistryEntry {

    private String type;
    private String subtag;
    private String comments;
    private List<String> description;
    private String added;

    public Script(final RegistryEntry baseRecord) {
        // Only the text of baseRecord is used, so a separate map is built for this object.
        this(baseRecord.getText());
    }

    public Script(String text) {
        super(text);
        parseFields();
    }

    private void parseFields() {
        this.type = stringValue(Field.TYPE);
        this.subtag = stringValue(Field.SUBTAG);
        this.comments = stringValue(Field.COMMENTS);
        this.description = listValue(Field.DESCRIPTION);
        this.added = stringValue(Field.ADDED);
    }

    private List<String> listValue(Field field) {
        try {
            // Description can hold several values because the base parse appends each repeated
            // line to the same list.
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
     * Order follows the input, and an empty input gives an empty list.
     */
    public static List<Script> fromEntries(List<RegistryEntry> entries) {
        List<Script> records = new ArrayList<>();
        for (RegistryEntry record : entries) {
            records.add(create(record));
        }
        return records;
    }

    private static Script create(RegistryEntry record) {
        return new Script(record);
    }
}
