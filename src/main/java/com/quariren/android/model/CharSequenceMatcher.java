/*
 * Declares a single-method test that accepts or rejects a given character sequence.
 */
package com.quariren.android.model;

public interface CharSequenceMatcher {
    boolean matches(CharSequence candidate);
}
