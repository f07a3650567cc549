/*
 * Keeps only the first value the collection's iterator yields. A null or empty collection leaves
 * no value, so nothing matches.
 */
package com.quariren.android.adapter.matcher;

import java.util.Collection;

public class SingleMatcher extends Matcher<String> {
    private String value;

    public SingleMatcher(Collection<String> values) {
        this.value = (values == null || values.isEmpty()) ? null : values.iterator().next();
    }

    @Override
    public boolean matches(String s) {
        return value != null && s != null && value.equals(s);
    }

}
