/*
 * Parses colour strings with a black fallback and derives hues from a string's hashCode, with
 * fixed saturation and value for each use.
 */
package com.quariren.android.utils;

import android.graphics.Color;

/**
 * Colours parsed from names or derived from a seed; the same seed always gives the same colour.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * "#RRGGBB", "#AARRGGBB" or a colour name; anything else gives black.
     */
    public static int parseColor(String color) {
        // Any runtime exception from parsing, such as for an unknown name, gives black instead of
        // reaching the caller.
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.BLACK;
        }
    }

    /**
     * A muted, opaque colour for avatar backgrounds.
     */
    public static int colorForSeed(String seed) {
        return fromHash(seed, 0.45f, 0.75f);
    }

    /**
     * A bright, opaque colour, e.g. a user's candy colour from the user id.
     */
    public static int toColor(String seed) {
        return fromHash(seed, 0.8f, 1f);
    }

    private static int fromHash(String seed, float saturation, float value) {
        // A null seed hashes to 0, which gives hue 0.
        int hash = seed != null ? seed.hashCode() : 0;
        // Masking clears the sign bit so the remainder stays in 0..359 degrees; seed "a" hashes to
        // 97, giving hue 97.
        return Color.HSVToColor(new float[]{(hash & 0x7fffffff) % 360, saturation, value});
    }
}
