/*
 * Pairs a ReentrantLock with one Condition, so a thread holding the lock can wait until another
 * thread holding it calls signal(), which wakes every waiter; Condition requires the lock to be
 * held for both.
 */
package com.velnorel.onairsdk.util;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class SimpleLock {
    private ReentrantLock mLock;
    private Condition mCondition;

    public SimpleLock() {
        mLock = new ReentrantLock();
        mCondition = mLock.newCondition();
    }

    public void lock() {
        mLock.lock();
    }

    public void unlock() {
        mLock.unlock();
    }

    /**
     * @return true if wait was stopped, false if thread was interrupted
     */
    public boolean await() {
        boolean signalled = false;
        try {
            // Condition permits spurious wakeups, so true does not prove that signal() ran;
            // callers recheck their own state after it returns.
            mCondition.await();
            signalled = true;
        } catch (InterruptedException e) {
            // ignore
        }
        return signalled;
    }

    public void signal() {
        mCondition.signalAll();
    }
}
