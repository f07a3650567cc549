package com.quariren.android.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeFormatter {

    /**
     * Output is H:MM:SS from one hour up, otherwise M:SS. Negative input gives "0:00". Examples:
     * 3725 gives "1:02:05", 65 gives "1:05", 5 gives "0:05".
     */
    public static String formatDuration(int seconds)
    {
        if (seconds < 0) return "0:00";
        final int hours = (int)(seconds / 3600);
        final int minutes = (int)((seconds - (hours * 3600)) / 60);
        final int secs = seconds % 60;
        // pretty format
        if (hours > 0)
        {
            return String.format("%d:%02d:%02d", hours, minutes, secs);
        } else if (minutes > 0) {
            return String.format("%d:%02d", minutes, secs);
        } else {
            return String.format("0:%02d", secs);
        }
    }

    /**
     * Returns the timestamp date in format ISO-8601
     * @param date
     * @return formatted date
     */
    public static String formatIsoDate(Date date) {
        // The literal 'Z' is correct only because the zone is forced to UTC below. A new formatter
        // per call avoids sharing SimpleDateFormat, which is not thread-safe.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(date);
    }

    /**
     * Same as formatIsoDate but accepts unix timestamp
     * @param timestamp in milliseconds
     */
    public static String formatIsoDate(long timestamp) {
        return formatIsoDate(new Date(timestamp));
    }
}
