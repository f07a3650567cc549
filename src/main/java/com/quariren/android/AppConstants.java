/*
 * Fixed lookup tables shared by the screens: candy shapes for live streams, with picker icons and
 * labels that pair by index, a vibration pattern, and the language codes a stream may be tagged
 * with. Nothing here is computed; each value is read straight from the arrays.
 */
package com.quariren.android;

/**
 * App-wide constant tables.
 */
public final class AppConstants {

    private AppConstants() {
    }

    /**
     * Candy shapes sent on a live stream, tinted with the sender's colour. CANDY_ICONS (the
     * player's picker buttons) and CANDY_LABELS follow the same order.
     */
    public static final int[] CANDY_DRAWABLES = {
            R.drawable.ic_candy_round, R.drawable.ic_candy_square, R.drawable.ic_candy_ring};

    /**
     * The same array object as CANDY_DRAWABLES, not a copy, so a change to one shows in the other.
     */
    public static final int[] CANDY_ICONS = CANDY_DRAWABLES;

    /**
     * Index i here names the candy drawn by CANDY_DRAWABLES[i], so both arrays must keep the same
     * length and order.
     */
    public static final int[] CANDY_LABELS = {
            R.string.candy_round, R.string.candy_square, R.string.candy_ring};

    /**
     * Delay, buzz, pause, buzz (ms).
     */
    public static final long[] VIBRATE_PATTERN = {0, 300, 200, 300};

    /**
     * ISO 639-1 codes a live stream can be tagged with.
     */
    public static final String[] LIVE_LANGUAGE_CODES = {
            "ar", "bg", "cs", "da", "de", "el", "en", "es", "fa", "fi", "fr", "he", "hi", "hr",
            "hu", "id", "it", "ja", "ko", "ms", "nl", "no", "pl", "pt", "ro", "ru", "sk", "sr",
            "sv", "th", "tl", "tr", "uk", "ur", "vi", "zh"};
}
