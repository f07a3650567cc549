/*
 * Reads a text asset into one string, cuts it at %% lines into RegistryEntry records, and gathers
 * the union of every field name seen. load must succeed before parse, because parse splits the
 * content that load stores. parse then replaces both entries and keys, and subclasses read these
 * through the getters.
 */
package com.quariren.android.iana;

import android.content.Context;

import com.quariren.android.utils.Logger2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RegistryLoader {

    private final Context context;
    private String content;
    private List<RegistryEntry> entries;
    private Set<String> keys;

    public Set<String> getKeys() {
        return keys;
    }

    public List<RegistryEntry> getEntries() {
        return entries;
    }

    public RegistryLoader(final Context context) {
        this.context = context;
    }

    public boolean load(final String assetFileName) {
        BufferedReader in = null;
        try {
            StringBuilder buf = new StringBuilder();
            InputStream is = context.getAssets().open(assetFileName);
            in = new BufferedReader(new InputStreamReader(is));
            String str;
            // readLine drops each line terminator, so lines are rejoined with '\n' only between
            // them: "a" then "b" gives "a\nb", and CRLF input ends up with plain newlines.
            boolean isFirst = true;
            while ((str = in.readLine()) != null) {
                if (isFirst)
                    isFirst = false;
                else
                    buf.append('\n');
                buf.append(str);
            }
            this.content = buf.toString();
            return true;
        } catch (IOException e) {
            // On failure false is returned after the finally block, and content keeps its earlier
            // value.
            Logger2.d("RecordJar", "Error opening asset " + assetFileName);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger2.d("RecordJar", "Error closing asset " + assetFileName);
                }
            }
        }
        return false;
    }

    public List<RegistryEntry> parse() {
        // The separator needs the %% line to stand between two newlines, so any text before the
        // first such line becomes an entry of its own.
        List<String> entries = new ArrayList<>(Arrays.asList(content.split("\n%%\n")));
        this.entries = new ArrayList<>();
        for (String entry : entries) {
            RegistryEntry registryEntry = new RegistryEntry(entry);
            if (registryEntry.isValid())
                this.entries.add(registryEntry);
        }
        collectKeys();
        return this.entries;
    }

    public Set<String> collectKeys() {
        // With no entries, keys becomes null rather than an empty set.
        if (entries == null || entries.isEmpty())
            this.keys = null;
        else {
            keys = new HashSet<>();
            for (RegistryEntry record : entries) {
                for (String key : record.getEntries().keySet()) {
                    if (!keys.contains(key)) {
                        keys.add(key);
                    }
                }
            }
        }
        return keys;
    }

}
