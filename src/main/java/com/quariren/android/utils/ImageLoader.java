/*
 * Loads remote images into ImageViews through the shared Picasso instance. The avatar and
 * convenience overloads all funnel into loadImageInto, which builds the request and skips the work
 * when the view already shows that URL.
 */
package com.quariren.android.utils;

import android.content.Context;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.quariren.android.avatar.PicassoHolder;
import com.quariren.android.transform.CircleTransform;
import com.quariren.sdk.model.Avatar;

public class ImageLoader {

    public static void loadAvatar(ImageView imageView, Avatar avatar, int desiredAvatarSize) {
        if (imageView == null || avatar == null) return;

        try {
            String thumbUrl;
            // Size 1 picks the medium square, 2 the large one, and anything else, including 3, the
            // small one.
            switch (desiredAvatarSize) {
                case 1:
                    thumbUrl = avatar.getMediumSquare();
                break;
                case 2:
                    thumbUrl = avatar.getLargeSquare();
                break;
                default:
                    thumbUrl = avatar.getSmallSquare();
                break;
            }

            loadImage(imageView, thumbUrl, desiredAvatarSize,
                    true /* loadPlaceholder */);
        }
        catch (Throwable ex)
        {
            Crashlytics.logException(ex);
        }
    }

    public static void loadImage(ImageView imageView, String url, int desiredAvatarSize) {
        loadImage(imageView, url, desiredAvatarSize,
                true /* loadPlaceholder */);
    }

    public static void loadImage(ImageView imageView, String url, int desiredAvatarSize, boolean loadPlaceholder) {
        loadImageInto(imageView, url, desiredAvatarSize,
                loadPlaceholder,
                false /* fetchBigger */);
    }

    public static void loadImageInto(ImageView imageView, String url, int desiredAvatarSize,
                                     boolean loadPlaceholder, boolean fetchBetterImage) {
        // The view tag holds the last requested URL; a case-insensitive match skips the reload, so
        // rebinding a recycled view to the same URL does nothing.
        if (imageView.getTag() == null || !imageView.getTag().toString().equalsIgnoreCase(url)) {
            imageView.setTag(url);

            RequestCreator requestCreator = createRequest(desiredAvatarSize, url, imageView.getContext().getApplicationContext());
            // noPlaceholder tells Picasso to set no placeholder drawable while loading; a failure
            // here is logged and the load still proceeds.
            if (!loadPlaceholder) try {
                requestCreator.noPlaceholder();
            } catch (Throwable ex) {
                Crashlytics.logException(ex);
            }

            // NO_CACHE makes Picasso skip the memory cache for this request.
            if (fetchBetterImage) requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE);

            try {
                requestCreator.into(imageView);
            } catch (Throwable ex) {
                Crashlytics.logException(ex);
            }
        }
    }

    private static RequestCreator createRequest(int desiredAvatarSize, String url, Context applicationContext) {
        Picasso p = PicassoHolder.getPicasso();
        RequestCreator r = p.load(url);

        // size 3 is the round icon variant
        if (desiredAvatarSize == 3) r.transform(new CircleTransform());
        return r;
    }


}
