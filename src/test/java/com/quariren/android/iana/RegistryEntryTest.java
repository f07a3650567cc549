/*
 * Checks how RegistryEntry turns one record's text into a map from field name to values. Keys keep
 * the order in which they first appear, and a repeated field adds to its list. An indented line
 * continues the previous value, joined by one space. Only the first colon splits name from value,
 * and lines without a field name are dropped.
 */
package com.quariren.android.iana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * How one record of the IANA language subtag registry is read into fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegistryEntryTest {

    @Test
    public void readsFieldsInOrderAndKeepsRepeatedValues() {
        RegistryEntry entry = new RegistryEntry(
                "Type: language\nSubtag: zh\nDescription: Chinese\nDescription: Han\nAdded: 2005-10-16");
        Map<String, List<String>> fields = entry.getEntries();
        // Comparing the key arrays checks insertion order; Description appears twice but is one
        // key.
        assertEquals(Arrays.asList("Type", "Subtag", "Description", "Added"), Arrays.asList(fields.keySet().toArray()));
        assertEquals(Arrays.asList("Chinese", "Han"), fields.get("Description"));
        assertEquals(Collections.singletonList("zh"), fields.get("Subtag"));
    }

    @Test
    public void joinsContinuationLinesAndSplitsAtTheFirstColonOnly() {
        RegistryEntry entry = new RegistryEntry(
                "Type: variant\nSubtag: 1994\nComments: Preferred tag is: sl-rozaj\n  for the Resian dialect\nPrefix: sl-rozaj");
        assertEquals(Collections.singletonList("Preferred tag is: sl-rozaj for the Resian dialect"),
                entry.getEntries().get("Comments"));
        assertEquals(Collections.singletonList("sl-rozaj"), entry.getEntries().get("Prefix"));
    }

    @Test
    public void skipsLinesWithoutAFieldNameButKeepsTheRest() {
        // Three keys remain: File-Date, Type and Subtag.
        RegistryEntry entry = new RegistryEntry("File-Date: 2018-04-23\ngarbage line\nType: region\nSubtag: FR");
        assertEquals(3, entry.getEntries().size());
        assertFalse(entry.getEntries().containsKey("garbage line"));
        assertEquals(Collections.singletonList("FR"), entry.getEntries().get("Subtag"));
    }
}
