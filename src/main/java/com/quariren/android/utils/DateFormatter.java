/*
 * Formats a moment as a date in the device's preferred short date format; each call builds a
 * throwaway instance holding a Calendar set to that moment.
 */
package com.quariren.android.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;
import java.util.logging.Logger;

public class DateFormatter {
    
    private static final Logger LOG = Logger.getLogger(DateFormatter.class.getSimpleName());

    private static final int SECONDS_PER_YEAR = Math.round(3.1556736E7f);
    
    private Context context;
    private Locale locale;
    private Calendar calendar;

    private static DateFormatter create(Context context, long date) {
        return new DateFormatter(context, date);
    }

    /**
     * Same as formatDate but accepts unix timestamp
     * @param timestamp in seconds
     */    
    public static String formatTimestamp(Context context, long timestamp) {
        // Seconds become milliseconds, e.g. 1,500,000,000 becomes 1,500,000,000,000.
        return create(context, timestamp * 1000L).formatDate();
    }
    
    private DateFormatter(Context context, long dateMillis) {
        this.context = context;
        this.locale = this.context.getResources().getConfiguration().locale;

        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateMillis);
        
    }

    private String formatDate() {
        // Android's DateFormat takes the pattern from the user's locale and date settings.
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
        return dateFormat.format(calendar.getTime());
    }
    
}
