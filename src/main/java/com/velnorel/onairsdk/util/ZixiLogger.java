/*
 * Moves log delivery off the calling threads: logMessage() queues each message with its time and
 * thread id, and a background thread started by start() hands them in order to the callback given
 * at construction. terminate() clears the running flag and joins that thread, then detaches the
 * queue and delivers whatever is left. After that, messages are written straight to Android's log.
 * Before start(), or when start() refused a null callback, the queue is null and messages take
 * that same direct path.
 */
package com.velnorel.onairsdk.util;

import android.util.Log;

import com.velnorel.onairsdk.events.ZixiLogEvents;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ZixiLogger implements ZixiLogEvents {
    private final static String TAG = "ZixiLogger";

    //region Internal Classes
    private static class MessageInfo {
        /**
         * Time and thread id are captured here on the thread that logs, so the prefix shows where
         * and when a message was logged, not when it was delivered.
         */
        public MessageInfo(int level, String what, String who) {
            this.level = level;
            this.what = what;
            this.who = who;
            this.when = System.nanoTime();
            this.threadId = Thread.currentThread().getId();
        }

        public int level;
        public String what;
        public String who;
        public long when;
        public long threadId;
    }
    //endregion

    //region Fields
    private Thread mLoggerThread;
    private ConcurrentLinkedQueue<MessageInfo> mMessageQueue;
    private final Runnable mLoggerRunnable = new Runnable() {
        @Override
        public void run() {
            logMessage(6, "Logger", "Start");  // log initial message...
            while (mRunning) {
                // While running, only this thread polls, and terminate() drains only after join(),
                // so a non-null peek means poll returns that element.
                if (mMessageQueue.peek() != null) {
                    MessageInfo msgInfo = mMessageQueue.poll();
                    // The callback's who becomes, for example, "123456789 - 42 Camera" for
                    // nanoTime 123456789, thread 42 and who Camera.
                    logMessageIntern(msgInfo.level, String.format("%d - %d ", msgInfo.when, msgInfo.threadId) + msgInfo.who, msgInfo.what);
                } else {
                    try {
                        // With the queue empty, the thread sleeps 0 ms plus 100 ns before checking
                        // again.
                        Thread.sleep(0l, 100);
                    } catch (InterruptedException ex) {
                    }
                }
            }

            logMessage(6, "Logger", "Main loop done");
            // Messages queued before the cleared flag was seen are still delivered.
            while (mMessageQueue.peek() != null) {
                MessageInfo msgInfo = mMessageQueue.poll();
                logMessageIntern(msgInfo.level, String.format("%d - %d ", msgInfo.when, msgInfo.threadId) + msgInfo.who, msgInfo.what);
            }

            Log.e(TAG, "Runnable done");
        }
    };
    private ZixiLogEvents mLogCallback;
    private volatile boolean mRunning;
    private static boolean mForceKill = false;
    //endregion

    //region Ctor
    public ZixiLogger(ZixiLogEvents callback) {
        mLogCallback = callback;
    }
    //endregion

    //region Start/Terminate
    public boolean start() {
        if (mLogCallback != null) {
            mRunning = true;
            mLoggerThread = new Thread(mLoggerRunnable);
            mMessageQueue = new ConcurrentLinkedQueue<>();
            // The queue is assigned before the thread starts, so the runnable never sees it null.
            mLoggerThread.start();
            return true;
        } else {
            return false;
        }
    }

    public void terminate() {
        mForceKill = true;
        mRunning = false;
        if (mLoggerThread != null) {
            try {
                mLoggerThread.join();
            } catch (InterruptedException e) {
            }
            mLoggerThread = null;
        }
        ConcurrentLinkedQueue<MessageInfo> queue;
        // The queue is swapped out under the same monitor that logMessage() holds, so each message
        // either lands in the queue drained below or goes to Android's log.
        synchronized (this) {
            queue = mMessageQueue;
            mMessageQueue = null;
        }
        // Hand on anything queued after the logger thread's final drain.
        while (queue != null && queue.peek() != null) {
            MessageInfo msgInfo = queue.poll();
            logMessageIntern(msgInfo.level, String.format("%d - %d ", msgInfo.when, msgInfo.threadId) + msgInfo.who, msgInfo.what);
        }
        Log.e(TAG, "Logger Finalized");
    }
    //endregion

    //region Logging
    private void logMessageIntern(int level, String who, String what) {
        if (mLogCallback != null) {
            mLogCallback.logMessage(level, who, what);
        }
    }

    @Override
    public synchronized void logMessage(int level, String who, String what) {
        if (mMessageQueue != null) {
            mMessageQueue.add(new MessageInfo(level, what, who));
        } else {
            // Log overflow detected
            Log.println(level, "ZixiLogOverflow", who + "::" + what);
        }
    }
    //endregion
}
