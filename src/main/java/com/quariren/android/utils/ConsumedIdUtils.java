/*
 * Provides the "twitter" marker id and builds a plain-text ACTION_SEND intent, both to share it
 * through a chooser and to test whether any app can receive it.
 */
package com.quariren.android.utils;

import android.content.Context;
import android.content.Intent;

import java.util.Collection;

/**
 * Ids kept in a stream's "consumed shares" set, and the plain-text share intent.
 */
public final class ConsumedIdUtils {

    private static final String TWITTER_ID = "twitter";

    private ConsumedIdUtils() {
    }

    public static String getTwitterId() {
        return TWITTER_ID;
    }

    /**
     * The id that marks a stream as to be tweeted when it goes live.
     */
    public static String getConsumedId() {
        // Returns the same constant as getTwitterId(), so both ids always compare equal.
        return TWITTER_ID;
    }

    /**
     * True when some app on the device can take a shared text.
     */
    public static boolean isShareSupported(Context context, Collection<String> consumedIds, boolean isPublic) {
        // A null context gives false; otherwise an empty text intent is resolved, since the extra
        // does not affect which apps match.
        return context != null && buildSendIntent("").resolveActivity(context.getPackageManager()) != null;
    }

    public static Intent createShareIntent(Context context, String text) {
        // A null chooser title lets the system use its default title.
        return Intent.createChooser(buildSendIntent(text), null);
    }

    public static Intent buildShareIntent(Context context, String text) {
        return createShareIntent(context, text);
    }

    private static Intent buildSendIntent(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }
}
