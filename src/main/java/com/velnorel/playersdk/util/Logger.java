/*
 * Forwards log lines to an optional callback and drops them when none was given. The d, i and e
 * shortcuts fill in the debug, info and error levels.
 */
package com.velnorel.playersdk.util;

import android.util.Log;

import com.velnorel.playersdk.ZixiLogEvents;

/**
 * Passes the player's messages to the log callback.
 */
public class Logger implements ZixiLogEvents {
    private final ZixiLogEvents callback;

    public Logger(ZixiLogEvents callback) {
        this.callback = callback;
    }

    @Override
    public void logMessage(int level, String tag, String message) {
        if (callback != null) {
            callback.logMessage(level, tag, message);
        }
    }

    public void d(String tag, String message) {
        logMessage(Log.DEBUG, tag, message);
    }

    public void i(String tag, String message) {
        logMessage(Log.INFO, tag, message);
    }

    public void e(String tag, String message) {
        logMessage(Log.ERROR, tag, message);
    }
}
