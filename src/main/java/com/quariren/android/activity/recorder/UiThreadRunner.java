/*
 * Helpers for getting work onto the main thread through one shared Handler on the main looper.
 */
package com.quariren.android.activity.recorder;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread: at once when already there, or posted for later.
 */
final class UiThreadRunner {

    /**
     * Built on the main looper, so whatever it runs lands on the UI thread whichever thread posts
     * it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private UiThreadRunner() {
    }

    static void runOnUiThread(Runnable task) {
        // On the main thread the task runs right away, before this method returns; on other
        // threads it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else handler.post(task);
    }

    /**
     * Always posted, so it runs after the current message (e.g. after a state change completes).
     */
    static void runOnUiThreadLater(Runnable task) {
        handler.post(task);
    }
}
