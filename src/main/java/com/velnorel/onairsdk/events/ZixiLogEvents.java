package com.velnorel.onairsdk.events;

public interface ZixiLogEvents {
    void logMessage(int level, String tag, String message);
}
