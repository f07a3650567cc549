/*
 * Static helpers that turn bytes into a bitmap, rotate a bitmap into a new one and compress a
 * bitmap to JPEG bytes.
 */
package com.quariren.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static Bitmap decode(byte[] data) {
        // BitmapFactory returns null when the bytes are not a decodable image; a null array
        // throws.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * A new bitmap turned clockwise by the given degrees.
     */
    public static Bitmap rotate(int degrees, Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The source is left as it is; a 90 degree turn of a 640x480 bitmap gives 480x640, and
        // filtering smooths the resampled pixels.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * JPEG bytes of the bitmap.
     */
    public static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail at the largest size, and the whole image is held in
        // memory.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }
}
