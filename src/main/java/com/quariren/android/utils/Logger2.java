/*
 * Every method sends one message to android.util.Log at a fixed level, and several names share
 * each level.
 */
package com.quariren.android.utils;

import android.util.Log;

/**
 * Static logging front for android.util.Log; the older log/logX names map onto the same levels.
 */
public final class Logger2 {

    private Logger2() {
    }

    public static void d(String tag, String message) {
        // String.valueOf logs a null message as "null".
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message, Throwable e) {
        Log.d(tag, String.valueOf(message), e);
    }

    /**
     * info, log and logInfo all write at info level.
     */
    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void info(String tag, String message, Throwable e) {
        Log.i(tag, String.valueOf(message), e);
    }

    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void log(String tag, String message, Throwable e) {
        Log.i(tag, String.valueOf(message), e);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    /**
     * warn and logWarning both write at warning level.
     */
    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    /**
     * error, logError and logException all write at error level.
     */
    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable e) {
        Log.e(tag, String.valueOf(message), e);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message, Throwable e) {
        Log.e(tag, String.valueOf(message), e);
    }

    public static void logException(String tag, String message, Throwable e) {
        Log.e(tag, String.valueOf(message), e);
    }
}
