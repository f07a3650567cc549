/*
 * Thin static wrappers that send messages to android.util.Log at verbose, debug and info level.
 */
package com.quariren.android.utils;

import android.util.Log;

public final class AppLogger {

    private AppLogger() {
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
