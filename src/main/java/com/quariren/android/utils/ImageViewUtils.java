/*
 * Loads a URL into an ImageView through the shared Picasso instance, using the view's tag to
 * remember the last URL requested.
 */
package com.quariren.android.utils;

import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.avatar.PicassoHolder;

public class ImageViewUtils {

    public static void loadImage(ImageView imageView, String url) {
        if (imageView == null
                || TextUtils.isEmpty(url)
                // Dont create a new picasso request for the same image
                || (imageView.getTag() != null && url.equalsIgnoreCase(imageView.getTag().toString()))) {
            return;
        }
        try {
            PicassoHolder.getPicasso().load(url)
                    .into(imageView);
            // The tag is set only after the request is queued without throwing, and matches
            // compare case-insensitively, so a failed load can be retried with the same URL.
            imageView.setTag(url);
        } catch (Exception e) {
            Log.e(ImageViewUtils.class.getCanonicalName(), e.getMessage(), e);
            Crashlytics.logException(e);
        }
    }

}
