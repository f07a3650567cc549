/*
 * Takes the centred square of an image, optionally rescales it to a fixed side, masks it to a
 * circle through ShapeTransform, and then paints a faint translucent black disc over the result.
 */
package com.quariren.android.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Crop bitmap's rectangle content as circle.
 */
public class CircleTransform extends ShapeTransform {

    /**
     * 0 keeps the cropped square's own side; a positive value rescales the square to that side.
     */
    private int size = 0;

    public CircleTransform() {
    }

    public CircleTransform(int size) {
        this.size = size;
    }

    private static Bitmap scaleBitmap(Bitmap source, int size) {
        return Bitmap.createScaledBitmap(source, size, size, true);
    }


    @Override
    public void drawShape(Canvas canvas, Paint paint) {
        float r = (float)Math.min(canvas.getWidth(), canvas.getHeight()) / 2.0f;
        canvas.drawCircle(r, r, r, paint);
    }

    protected Bitmap preprocess(Bitmap source) {
        int minSize = Math.min(source.getWidth(), source.getHeight());
        Bitmap outputBitmap;

        // The offsets centre the square: a 300x200 source gives a 200x200 crop starting at (50,0).
        outputBitmap = Bitmap.createBitmap(source,
                (source.getWidth() - minSize) / 2, (source.getHeight() - minSize) / 2,
                minSize, minSize);

        // Scaling is skipped when size is unset or already equals the crop's side.
        if (minSize != size && size > 0) {
            return scaleBitmap(outputBitmap, size);
        }
        return outputBitmap;
    }

    @Override
    public String getKeyName() {
        // Size is part of the key, so circles of different sizes are cached separately.
        return size > 0 ? "circle_" + size : "circle";
    }

    private Bitmap drawShadow(Bitmap source) {

        Paint shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(Color.parseColor("#07000000"));

        Bitmap mutableBitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);

        // Centre and radius use integer halves of the width, so a side of 101 gives centre (50,50)
        // and radius 50.
        canvas.drawCircle(source.getWidth() / 2, source.getHeight() / 2, source.getWidth() / 2, shadowPaint);

        return mutableBitmap;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap bitmap = super.transform(source);
        bitmap = drawShadow(bitmap);
        return bitmap;
    }
}
