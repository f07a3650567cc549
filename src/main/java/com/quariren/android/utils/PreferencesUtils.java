/*
 * Hands out the default shared preferences, and editors on them, for a context.
 */
package com.quariren.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default shared preferences, the same file the preference screens write.
 */
public final class PreferencesUtils {

    private PreferencesUtils() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        // Each call returns a new Editor, so changes from one editor need apply() or commit() on
        // that same editor.
        return getPreferences(context).edit();
    }

    public static SharedPreferences.Editor getPreferencesEditor(Context context) {
        return getEditor(context);
    }

    public static SharedPreferences.Editor edit(Context context) {
        return getEditor(context);
    }
}
