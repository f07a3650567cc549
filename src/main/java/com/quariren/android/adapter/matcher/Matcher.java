/*
 * Base predicate deciding whether a single value matches.
 */
package com.quariren.android.adapter.matcher;

public abstract class Matcher<T> {
    public abstract boolean matches(T s);
}
