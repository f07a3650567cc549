/*
 * Splits one record of "Name: value" lines into an insertion-ordered map from each field name to
 * every value given for it, and keeps the raw text so subclasses can parse it again.
 */
package com.quariren.android.iana;

import com.quariren.android.utils.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RegistryEntry {

    private final String text;
    /**
     * Keys keep the order of their first appearance; a field repeated in the record collects all
     * its values in order.
     */
    private final Map<String, List<String>> entries;

    public Map<String, List<String>> getEntries() {
        return entries;
    }

    public String getText() {
        return text;
    }

    public RegistryEntry(final String text) {
        this.text = text;
        entries = new LinkedHashMap<String, List<String>>();
        // continuation lines start with two spaces and are joined to the previous line
        final List<String> asList = Arrays.asList(text.replaceAll("\n  ", " ").split("\n"));
        for (String record : asList) {
            try {
                // A line without ": " gives indexOf -1, so substring throws and the catch skips
                // that line; only the first ": " splits, so "Comments: a: b" keeps "a: b" as the
                // value.
                String key = record.substring(0, record.indexOf(": "));
                String value = record.substring(record.indexOf(": ") + ": ".length());
                if (!entries.containsKey(key)) {
                    entries.put(key, new ArrayList<String>());
                }
                entries.get(key).add(value);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.d("RecordEntry", record);
            }
        }
    }

    public boolean isValid() {
        return true;
    }

}
