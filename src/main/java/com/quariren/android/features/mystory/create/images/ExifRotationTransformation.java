/*
 * A Picasso transformation that turns a bitmap upright using the EXIF orientation of the URI it
 * was loaded from. setSourceUri must be called before transform, since readRotationDegrees reopens
 * that URI through the app context's content resolver to read the tag. The sourceUri field is the
 * state shared between the two calls.
 */
package com.quariren.android.features.mystory.create.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.media.ExifInterface;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Transformation;
import com.quariren.android.app.QuarirenSocialAppDelegate;
import com.quariren.android.utils.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;

class ExifRotationTransformation implements Transformation {

    private final Context context;
    private Uri sourceUri;

    public ExifRotationTransformation() {
        this.context = QuarirenSocialAppDelegate.getContext();
    }

    public void setSourceUri(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    @Override
    public Bitmap transform(Bitmap original) {
        // Only 90, 180 and 270 produce a rotated bitmap; 0, returned for normal, unknown, mirrored
        // or unreadable orientations, gives back the original object.
        int degrees = readRotationDegrees();
        Bitmap rotated;
        switch (degrees) {
            case 90:
                rotated = BitmapUtils.rotate(90, original);
                break;
            case 180:
                rotated = BitmapUtils.rotate(180, original);
                break;
            case 270:
                rotated = BitmapUtils.rotate(270, original);
                break;
            default:
                return original;
        }

        return rotated;
    }

    private int readRotationDegrees() {
        if (sourceUri == null) {
            throw new NullPointerException("source bitmap uri must be set");
        }

        int rotation = 0;
        // Try-with-resources closes the stream; a null stream from the resolver leaves rotation at
        // 0.
        try (InputStream in = context.getContentResolver().openInputStream(sourceUri)) {
            if (in != null) {
                ExifInterface exif = new ExifInterface(in);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation = 270;
                        break;
                }
            }
        } catch (IOException ignored) {
            // Read failures are logged and treated as no rotation, so the transform does not fail.
            Crashlytics.logException(ignored);
        }
        return rotation;
    }

    @Override
    public String key() {
        return "imageScaleTransformation";
    }
}
