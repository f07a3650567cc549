/*
 * Converts alpha values to and from 0–1 decimal strings, using English number formatting so the
 * separator is a dot, and turns drawables into bitmaps and tinted copies. tintDrawable relies on
 * drawableToBitmap to flatten its input before redrawing it through a color filter.
 */
package com.quariren.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class BitmapUtils2 {
    public static final String CLASS_NAME = BitmapUtils2.class.getCanonicalName();

    /**
     * Scales to 0–1, taking the absolute value and capping at 1: 128 gives 0.50196, formatted to
     * three fraction digits as "0.502", and 300 gives "1".
     */
    public static String alphaToString(int alpha) {
        NumberFormat decimalFormat = NumberFormat.getInstance(Locale.ENGLISH);
        return decimalFormat.format(Math.min(1, Math.abs((double) alpha / 255.0)));
    }

    /**
     * Inverse of alphaToString, floored and capped at 255: "0.5" gives 127 and "2" gives 255,
     * while an unparseable string keeps the 1.0 default and yields 255.
     */
    public static int parseAlpha(String alpha) {
        NumberFormat decimalFormat = NumberFormat.getInstance(Locale.ENGLISH);
        Number parsed = 1.0;
        try {
            parsed = decimalFormat.parse(alpha);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        return (int) Math.min(255, Math.floor(Math.abs(parsed.doubleValue()) * 255.0));
    }

    public static String floatToString(float number) {
        NumberFormat decimalFormat = NumberFormat.getInstance(Locale.ENGLISH);
        return decimalFormat.format(number);
    }

    /**
     * A BitmapDrawable returns its own bitmap; any other drawable is rendered into a new bitmap at
     * its intrinsic size, which must be positive for createBitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public static Drawable bitmapToDrawable(Context context, Bitmap bitmap) {
        return createBitmapDrawable(context.getResources(), bitmap);
    }

    public static Drawable createBitmapDrawable(Resources res, Bitmap bitmap) {
        Drawable drawable = null;
        if (bitmap != null) {
            drawable = new BitmapDrawable(res, bitmap);
        }
        return drawable;
    }

    public static Drawable tintDrawable(Resources res, Drawable drawable, int color) {
        Bitmap original = drawableToBitmap(drawable);

        Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();

        // SRC_ATOP swaps each pixel's color for the tint but keeps that pixel's alpha, and the
        // paint alpha then scales the result by the tint's own alpha.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        paint.setAlpha(Color.alpha(color));
        canvas.drawBitmap(original, 0, 0, paint);

        return new BitmapDrawable(res, result);
    }

}
