/*
 * Walks a preference's context chain down to the activity that hosts it.
 */
package com.quariren.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.preference.Preference;

public final class ActivityUtils {

    private ActivityUtils() {
    }

    /**
     * The activity behind the preference's context, or null when there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T findActivity(Preference preference) {
        // Each ContextWrapper unwraps to its base; a base that is not a wrapper ends the loop with
        // null.
        Context context = preference.getContext();
        while (context instanceof ContextWrapper) {
            // The cast is unchecked, so a wrong T surfaces as a ClassCastException where the
            // caller uses the result.
            if (context instanceof Activity) return (T) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
