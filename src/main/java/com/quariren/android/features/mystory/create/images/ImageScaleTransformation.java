/*
 * Downscales a bitmap so its shorter side equals the quality height while keeping the aspect
 * ratio; bitmaps already at or below that size are returned untouched and never enlarged.
 */
package com.quariren.android.features.mystory.create.images;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

class ImageScaleTransformation implements Transformation {

    private final ImageQuality quality;

    ImageScaleTransformation(ImageQuality quality) {
        this.quality = quality;
    }

    @Override
    public Bitmap transform(Bitmap original) {
        boolean scaleNeeded = needsScaling(original, quality.getHeight());

        // Example at 720: 4000x3000 gives ratio 1.333, height 720 and width 960; 3000x4000 gives
        // ratio 0.75, width 720 and height 960. Square images take the else branch.
        double ratio = (double) original.getWidth() / original.getHeight();
        int targetWidth;
        int targetHeight;
        if (ratio > 1) {
            targetHeight = quality.getHeight();
            targetWidth = (int) (targetHeight * ratio);
        } else {
            targetWidth = quality.getHeight();
            targetHeight = (int) (targetWidth / ratio);
        }
        if (scaleNeeded) {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(original, targetWidth, targetHeight, false);
            // createScaledBitmap can return the same object when the size is unchanged, and
            // recycling it then would destroy the result. Otherwise the caller's bitmap is
            // recycled and must not be used again.
            if (scaledBitmap != original) {
                original.recycle();
            }
            return scaledBitmap;
        }
        return original;
    }

    private boolean needsScaling(Bitmap bitmap, int targetResolution) {
        int height = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return height > targetResolution;
    }

    @Override
    public String key() {
        return "imageScaleTransformation";
    }
}
