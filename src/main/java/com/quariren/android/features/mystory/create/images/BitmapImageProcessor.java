/*
 * Scales an in-memory bitmap so its shorter side fits a quality height (720 by default), deferring
 * the work into a Single that runs it on subscription and reports exceptions as errors.
 */
package com.quariren.android.features.mystory.create.images;

import android.graphics.Bitmap;

import io.reactivex.Single;

public class BitmapImageProcessor implements ImageProcessor<Bitmap> {

    private final ImageScaleTransformation scaler;

    public BitmapImageProcessor() {
        this(ImageQuality.QUALITY_720P);
    }

    public BitmapImageProcessor(ImageQuality quality) {
        scaler = new ImageScaleTransformation(quality);
    }

    private Bitmap scaleBitmap(Bitmap bitmap) throws Exception {
        return scaler.transform(bitmap);
    }

    @Override
    public Single<Bitmap> process(Bitmap bitmap) {
        return Single.fromCallable(() -> scaleBitmap(bitmap));
    }
}
