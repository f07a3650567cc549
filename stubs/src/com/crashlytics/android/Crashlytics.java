// Stand-in for Crashlytics (Fabric): reports go nowhere; the log line is kept for the developer.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "logException", throwable);
    }

    /**
     * Ignored here, unlike the SDK.
     */
    public static void setUserIdentifier(String identifier) {
    }
}
