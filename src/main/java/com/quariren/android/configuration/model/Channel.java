/*
 * Gson-bound channel entry that serves its label as display text and compares by name only.
 */
package com.quariren.android.configuration.model;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class Channel implements Labeled {

    @SerializedName("name")
    @VisibleForTesting
    String name;

    @SerializedName("label")
    @VisibleForTesting
    String label;

    @SerializedName("enabled")
    @VisibleForTesting
    private boolean enabled;

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Ignores the context and returns the label as received, which may be null.
     */
    @Override
    public String getDisplayLabel(Context context) {
        return getLabel();
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Channel channel = (Channel) o;

        // Only name decides equality: two entries with the same name but different label or
        // enabled flag are equal, and two null names match.
        return name != null ? name.equals(channel.name) : channel.name == null;

    }

    @Override
    public int hashCode() {
        // Kept in line with equals, with a null name hashing to 0.
        return name != null ? name.hashCode() : 0;
    }

    public static List<String> getNames(Channel[] channels) {
        List<String> names = new ArrayList<String>();

        // A null array gives an empty list; otherwise names keep the array order, with duplicates
        // and nulls included.
        if (channels != null) {
            for (Channel channel : channels) {
                names.add(channel.getName());
            }
        }

        return names;
    }

}
