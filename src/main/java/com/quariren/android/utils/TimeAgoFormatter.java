package com.quariren.android.utils;

import android.content.res.Resources;
import android.text.format.DateUtils;

public final class TimeAgoFormatter {

    private TimeAgoFormatter() {
    }

    /**
     * E.g. "5 min. ago" for a time given in epoch seconds; minutes are the smallest unit.
     */
    public static String format(Resources resources, long epochSeconds) {
        final long now = System.currentTimeMillis();
        return DateUtils.getRelativeTimeSpanString(Math.min(epochSeconds * 1000L, now), now,
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }
}
