/*
 * Callback that receives each log line with its level, tag and text.
 */
package com.velnorel.playersdk;

public interface ZixiLogEvents {
    void logMessage(int level, String tag, String message);
}
