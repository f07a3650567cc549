/*
 * Turns an image URI into a processed file URI. The bitmap is decoded through MediaStore, rotated
 * upright from its EXIF tag, scaled to the quality height, then written to the internal processed
 * directory. Loading runs on subscription inside fromCallable, and the save is a second Single
 * chained with flatMap.
 */
package com.quariren.android.features.mystory.create.images;

import android.graphics.Bitmap;
import android.net.Uri;

import com.quariren.android.features.mystory.create.storage.MediaStoreHelper;

import io.reactivex.functions.Function;
import io.reactivex.Single;
import io.reactivex.SingleSource;

public class UriImageProcessor implements ImageProcessor<Uri> {

    private final ImageScaleTransformation scaler;
    private final ExifRotationTransformation rotator;

    public UriImageProcessor() {
        this(ImageQuality.QUALITY_720P);
    }

    public UriImageProcessor(ImageQuality quality) {
        scaler = new ImageScaleTransformation(quality);
        rotator = new ExifRotationTransformation();
    }

    @Override
    public Single<Uri> process(Uri uri) {
        return Single.fromCallable(() -> loadRotatedBitmap(uri))
                .flatMap((Function<Bitmap, SingleSource<? extends Uri>>) UriImageProcessor::saveBitmapToFile);
    }

    private Bitmap loadRotatedBitmap(Uri uri) throws Exception {
        // The rotator keeps this URI as state for reading the EXIF tag, so it must be set before
        // transform.
        rotator.setSourceUri(uri);
        return scaler.transform(rotator.transform(MediaStoreHelper.loadBitmap(uri)));
    }

    private static SingleSource saveBitmapToFile(Bitmap bitmap) throws Exception {
        return MediaStoreHelper.saveProcessedBitmapAsync(bitmap).map(Uri::fromFile);
    }
}
