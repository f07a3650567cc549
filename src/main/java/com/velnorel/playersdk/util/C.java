/*
 * Holds the device's API level, read once from Build.
 */
package com.velnorel.playersdk.util;

import android.os.Build;

public final class C {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private C() {
    }
}
