/*
 * SDK constants: a device description string built once from Build fields, and a shortcut to the
 * encoder check in CodecUtils.
 */
package com.velnorel.onairsdk.util;

import android.os.Build;

/**
 * SDK wide constants.
 */
public final class C {
    /**
     * Device description, used as the user name when the settings give none.
     */
    public static final String DEVICE_DEBUG_INFO = Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;

    public static boolean supportsEncoderFeedback(String encoderName) {
        return CodecUtils.supportsEncoderFeedback(encoderName);
    }

    private C() {
    }
}
