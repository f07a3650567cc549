/*
 * Measures an average frame rate from the first counted frame onward; frame() records one frame
 * and fps() reads the rate without counting.
 */
package com.velnorel.playersdk.util;

public class FpsMeter {
    private int frames;
    private long firstTs;

    public FpsMeter() {
        this.firstTs = -1;
        this.frames = 0;
    }

    public void reset() {
        this.firstTs = -1;
        this.frames = 0;
    }

    public float frame() {
        if(firstTs == -1) {
            firstTs = System.currentTimeMillis();
            frames = 1;
            return -1f;
        }

        frames++;
        // The rate includes the first frame, so 31 frames over 1000 ms gives 31.0.
        return (float) frames / (float) ((double) (System.currentTimeMillis() - firstTs) / 1000.0);
    }

    public float fps() {
        return (float) frames / (float) ((double) (System.currentTimeMillis() - firstTs) / 1000.0);
    }
}
