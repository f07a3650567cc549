/*
 * Base for Picasso transformations that reshape an image. transform runs preprocess, then paints
 * the result through a clamped bitmap shader into a new bitmap of the same size, and the
 * subclass's drawShape decides which pixels get painted. getKeyName supplies the cache key, and
 * subclasses may override transform to draw more after this step.
 */
package com.quariren.android.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public abstract class ShapeTransform implements Transformation {
    @Override
    public String key() {
        return getKeyName();
    }

    public abstract String getKeyName();

    @Override
    public Bitmap transform(Bitmap source) {

        Bitmap preprocessed = preprocess(source);
        // The source is recycled here only when preprocess made a new bitmap; the default
        // preprocess returns the source itself, which is then recycled after drawing.
        if (preprocessed != source) {
            source.recycle();
        }

        Bitmap.Config config = null;
        try {
            config = preprocessed.getConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getConfig can return null for bitmaps whose format has no public config, and ARGB_8888
        // is used then.
        Bitmap circleBitmap = Bitmap.createBitmap(preprocessed.getWidth(), preprocessed.getHeight(),
                config == null ? Bitmap.Config.ARGB_8888 : config);
        Canvas canvas = new Canvas(circleBitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(preprocessed, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        drawShape(canvas, paint);


        // By now the shader's pixels are painted into the new bitmap, so the preprocessed input is
        // no longer needed.
        preprocessed.recycle();

        return circleBitmap;
    }

    protected Bitmap preprocess(Bitmap source) {
        return source;
    }

    public abstract void drawShape(Canvas canvas, Paint paint);
}
