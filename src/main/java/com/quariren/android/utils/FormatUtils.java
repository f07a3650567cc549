/*
 * Turns a numeric rank string into an English ordinal.
 */
package com.quariren.android.utils;

public final class FormatUtils {

    private FormatUtils() {
    }

    /**
     * A rank as an English ordinal: "1" gives "1st", "12" gives "12th", "23" gives "23rd". Text
     * that is not a number is returned as it is.
     */
    public static String formatPosition(String position) {
        final int n;
        try {
            n = Integer.parseInt(position.trim());
        } catch (RuntimeException e) {
            // Null or non-numeric input ends up here, since NullPointerException and
            // NumberFormatException are both runtime exceptions, and it is returned unchanged.
            return position;
        }
        final int tens = Math.abs(n) % 100;
        final int units = Math.abs(n) % 10;
        String suffix = "th";
        // 11, 12 and 13 take "th" in every hundred, so "111" gives "111th"; the sign is dropped
        // for the test only, so "-1" gives "-1st".
        if (tens < 11 || tens > 13) {
            if (units == 1) suffix = "st";
            else if (units == 2) suffix = "nd";
            else if (units == 3) suffix = "rd";
        }
        return n + suffix;
    }
}
