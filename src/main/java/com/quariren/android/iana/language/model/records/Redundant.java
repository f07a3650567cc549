/*
 * Models a registry record of Type redundant and the result of LanguageRegistry.lookup. Each
 * instance parses its text again, keeps the first value of single fields and all Description
 * values, and exposes only Tag. Result pairs the code that finally matched with the records found
 * for it.
 */
package com.quariren.android.iana.language.model.records;

import com.quariren.android.iana.RegistryEntry;
import com.quariren.android.iana.language.model.Field;

import java.util.ArrayList;
import java.util.List;

public class Redundant extends RegistryEntry {

    /**
     * query is the code after any trailing subtags were dropped, so for input "a-b" that matched
     * only as "a" it holds "a".
     */
    public static class Result {
        private final String query;
        private final List<Redundant> redundants;

        public Result(String query, List<Redundant> redundants) {
            this.query = query;
            this.redundants = redundants;
        }

        public String getQuery() {
            return query;
        }

        public List<Redundant> getRedundants() {
            return redundants;
        }
    }

    private String preferredValue;
    private String type;
    private String added;
    private String tag;
    private List<String> description;
    private String deprecated;

    public String getTag() {
        // Null when the record has no Tag line; with several Tag lines, the first one.
        return tag;
    }

    public Redundant(final RegistryEntry baseRecord) {
        this(baseRecord.getText());
    }

    public Redundant(String text) {
        super(text);
        parseFields();
    }

    private void parseFields() {
        this.preferredValue = stringValue(Field.PREFERRED_VALUE);
        this.type = stringValue(Field.TYPE);
        this.added = stringValue(Field.ADDED);
        this.tag = stringValue(Field.TAG);
        this.description = listValue(Field.DESCRIPTION);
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
            return getEntries().get(field.getValue()).get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeps input order, so lookup results follow the order of the records in the registry file.
     */
    public static List<Redundant> fromEntries(List<RegistryEntry> entries) {
        List<Redundant> records = new ArrayList<>();
        for (RegistryEntry record : entries) {
            records.add(create(record));
        }
        return records;
    }

    private static Redundant create(RegistryEntry record) {
        return new Redundant(record);
    }
}
