/*
 * Counts frame() calls over windows of at least one second of wall-clock time and returns the
 * count when a window closes; reset() returns it to the unstarted state.
 */
package com.velnorel.onairsdk.util;

public class FpsMeter {
    private long lastTs;
    private int frames;

    public FpsMeter() {
        this.frames = 0;
        this.lastTs = -1;
    }

    public void reset() {
        this.lastTs = -1;
        this.frames = 0;
    }

    // returns fps every 1000ms
    public int frame() {
        int fps = -1;
        if (this.lastTs == -1) {
            this.lastTs = System.currentTimeMillis();
            this.frames = 1;
        } else {
            // Otherwise -1 is returned. For example, with calls every 34 ms from 0 ms, the 31st
            // call, at 1020 ms, returns 30 and counts itself as the first frame of the new window.
            if ((System.currentTimeMillis() - this.lastTs) >= 1000) {
                this.lastTs = System.currentTimeMillis();
                fps = this.frames;
                this.frames = 1;
            } else {
                ++this.frames;
            }
        }
        return fps;
    }
}
