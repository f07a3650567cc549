/*
 * A DefaultItemAnimator with fixed durations: adds and changes are instant, removals take 1000 ms
 * and moves take 100 ms.
 */
package com.quariren.android.adapter;

import android.support.v7.widget.DefaultItemAnimator;

public class TimedItemAnimator extends DefaultItemAnimator {
    public TimedItemAnimator() {
        configureDurations();
    }

    private void configureDurations() {
        setAddDuration(0);
        setRemoveDuration(1000);
        setMoveDuration(100);
        setChangeDuration(0);
    }
}
