package com.quariren.android.features.mystory.create.recorder.util;

import android.os.Looper;

/**
 * A small utility class to test threads and throw if the caller's thread does not match
 * expectations.
 */
public final class ThreadGuard {

    /**
     * Checks if the current thread is not the application's main thread.
     *
     * @throws IllegalStateException if the current thread is the main thread.
     */
    public static void assertNotMainThread() {
        // Loopers are compared, so a background thread without a Looper (myLooper() returns null)
        // counts as not main.
        if (isMainThread()) {
            throw new IllegalStateException("Must not be invoked from the main thread.");
        }
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

}
