/*
 * Keeps a FIFO of the pts values fed to a decoder, capped at 512 by dropping the oldest with a
 * warning.
 */
package com.velnorel.playersdk.util;

import android.util.Log;

import com.velnorel.playersdk.ZixiLogEvents;

import java.util.ArrayDeque;

/**
 * Remembers the pts of the buffers fed to a decoder, so output with a pts never fed is known.
 */
public class DecoderPtsEnforcer {
    private static final int MAX_PENDING = 512;
    private final ArrayDeque<Long> pending = new ArrayDeque<>();
    private final ZixiLogEvents log;

    public DecoderPtsEnforcer(ZixiLogEvents log) {
        this.log = log;
    }

    public void push(long pts) {
        if (pending.size() >= MAX_PENDING) {
            pending.poll();
            if (log != null) {
                log.logMessage(Log.WARN, "DecoderPtsEnforcer", "pts queue full, forgetting the oldest");
            }
        }
        pending.add(pts);
    }

    public boolean has(long pts) {
        // Linear scan over up to 512 entries. Boxed values compare by equals, so equal pts match.
        return pending.contains(pts);
    }

    public void pop(long pts) {
        // Removes one occurrence only, so a pts pushed twice needs two pops.
        pending.removeFirstOccurrence(pts);
    }
}
