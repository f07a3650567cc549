/*
 * Reads the display rotation from the activity's window manager and compares it with a saved
 * value.
 */
package com.quariren.android.utils;

import android.app.Activity;

public final class OrientationUtils {

    private OrientationUtils() {
    }

    /**
     * The display rotation, one of Surface.ROTATION_0/90/180/270.
     */
    public static int getOrientation(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    public static boolean hasOrientationChanged(int orientation, Activity activity) {
        // A rotation saved as ROTATION_0 gives true once the display reads ROTATION_90; the caller
        // keeps the earlier value.
        return orientation != getOrientation(activity);
    }
}
