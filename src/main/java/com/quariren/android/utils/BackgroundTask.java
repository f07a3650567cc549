/*
 * Every run, immediate or delayed, goes through at(), which posts a Guard on the main-thread
 * handler with the task itself as token. resume(), pause() and destroy() flip the shared flags;
 * post() parks tasks in the waiting list while not resumed, and resume() hands that list to the
 * handler. Once destroy() runs the instance stays dead: the flag never resets, pending posts are
 * removed and Guard refuses to run anything left.
 */
package com.quariren.android.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs tasks on the main thread for a screen's lifetime: tasks posted while the screen is not
 * resumed wait until resume(), and destroy() drops everything still pending.
 */
public class BackgroundTask {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Deferred tasks in the order they were posted, each held once by equals().
     */
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean resumed;
    private boolean destroyed;

    public void resume() {
        resumed = true;
        // The list is copied and emptied before posting, so each deferred task is handed to the
        // handler exactly once.
        List<Runnable> tasks = new ArrayList<>(waiting);
        waiting.clear();
        for (Runnable task : tasks) {
            at(task, 0);
        }
    }

    public void pause() {
        // Tasks already handed to the handler still run after a pause; only later post() calls are
        // held back.
        resumed = false;
    }

    public void destroy() {
        destroyed = true;
        resumed = false;
        waiting.clear();
        // A null token removes every callback and message of this handler, including delayed ones.
        handler.removeCallbacksAndMessages(null);
    }

    public void onResume() {
        resume();
    }

    public void onPause() {
        pause();
    }

    public void onDestroy() {
        destroy();
    }

    public void post(Runnable task) {
        if (destroyed) return;
        if (resumed) at(task, 0);
        else if (!waiting.contains(task)) waiting.add(task);
    }

    public void runWhenResumed(Runnable task) {
        post(task);
    }

    public void postDelayed(Runnable task, long delayMs) {
        // Delayed tasks ignore the resumed flag and run even while paused.
        if (!destroyed) at(task, delayMs);
    }

    public void schedule(Runnable task, long delayMs) {
        postDelayed(task, delayMs);
    }

    /**
     * Runs the task at once when called on the main thread, otherwise posts it there.
     */
    public void execute(Runnable task) {
        if (destroyed) return;
        // On the main thread the task runs synchronously before execute() returns, with no Guard
        // around it.
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else at(task, 0);
    }

    public void runOnUiThread(Runnable task) {
        execute(task);
    }

    public void cancel(Runnable task) {
        // Removal happens in both places because a task is either still waiting or already posted.
        waiting.remove(task);
        // The posted Runnable is a Guard, not the task, so removeCallbacks(task) would miss it;
        // matching by token removes every post of this task.
        handler.removeCallbacksAndMessages(task);
    }

    public void removeCallbacks(Runnable task) {
        cancel(task);
    }

    private void at(Runnable task, long delayMs) {
        // the task itself is the token, so cancel() finds it
        handler.postAtTime(new Guard(task), task, SystemClock.uptimeMillis() + delayMs);
    }

    /**
     * Wrapper that checks destroyed at run time, so a task that reaches the queue head after
     * destroy() does nothing.
     */
    private final class Guard implements Runnable {
        private final Runnable task;

        Guard(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            if (!destroyed) task.run();
        }
    }

    /**
     * A task with a name for logs; stop() marks it stopped.
     */
    public abstract static class NamedTask implements Runnable {
        private final String name;
        /**
         * Both flags are volatile so a stop() on another thread is seen by the running task.
         */
        private volatile boolean stopped;
        protected volatile boolean running;

        public NamedTask(String name) {
            this.name = name;
        }

        /**
         * The body does not see the stopped flag; only subclasses that read isStopped() can react
         * to stop().
         */
        public static NamedTask create(String name, final Runnable body) {
            return new NamedTask(name) {
                @Override
                public void run() {
                    body.run();
                }
            };
        }

        public String getName() {
            return name;
        }

        public boolean isStopped() {
            return stopped;
        }

        public void stop() {
            stopped = true;
            running = false;
        }

        /**
         * Marks the task running and runs it once at once; a task already running is left alone.
         */
        public void start() {
            if (running) return;
            stopped = false;
            // running stays true after run() returns, so later start() calls do nothing until
            // stop() clears it.
            running = true;
            run();
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
