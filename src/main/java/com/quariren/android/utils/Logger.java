/*
 * Logs an error message with its throwable through android.util.Log.
 */
package com.quariren.android.utils;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void error(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
