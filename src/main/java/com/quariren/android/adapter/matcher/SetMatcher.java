/*
 * Matches a string equal to any value copied in at construction. A null collection leaves the set
 * empty, and null input never matches.
 */
package com.quariren.android.adapter.matcher;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class SetMatcher extends Matcher<String> {
    private Set<String> values = new HashSet<>();

    public SetMatcher(Collection<String> values) {
        if (values != null)
            this.values = new HashSet<>(values);
    }

    @Override
    public boolean matches(String s) {
        return s != null && values.contains(s);
    }

}
