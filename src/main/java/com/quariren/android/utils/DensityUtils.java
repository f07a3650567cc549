/*
 * Converts density-independent pixels to pixels with the display metrics of the given context;
 * dpToPx is the same conversion.
 */
package com.quariren.android.utils;

import android.content.Context;
import android.util.TypedValue;

public final class DensityUtils {

    private DensityUtils() {
    }

    public static float dpToPixels(Context context, float dp) {
        // At density 2.0, 16dp gives 32 pixels; the result is a float and is not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float dpToPx(Context context, float dp) {
        return dpToPixels(context, dp);
    }
}
