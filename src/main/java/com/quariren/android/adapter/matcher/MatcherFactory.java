/*
 * Chooses a matcher by numeric type code: 1 gives a single-value matcher, 2 and 3 give a set
 * matcher, and any other code returns null.
 */
package com.quariren.android.adapter.matcher;

import java.util.Collection;

public class MatcherFactory {

    public static Matcher create(int defType, Collection<String> values) {
        switch (defType) {
            case 1:
                return new SingleMatcher(values);
            case 2:
            case 3:
                return new SetMatcher(values);
            default:
                return null;
        }
    }
}
