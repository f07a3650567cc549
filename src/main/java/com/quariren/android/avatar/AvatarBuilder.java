/*
 * Builds a round or square avatar for a person and loads it through the shared Picasso instance
 * into either an ImageView or a Picasso Target. Setters fill in chained fields, then a load call
 * starts the request. If there is no URL, the avatar falls back to a placeholder: a circle or
 * rectangle filled with a colour derived from the seed, with up to two initials drawn on top. When
 * a request is made, the circle, custom and border transforms are added in that order. The border
 * transform copies the seed, width and colour at the moment a border setter runs.
 */
package com.quariren.android.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;
import com.quariren.android.R;
import com.quariren.android.transform.BorderTransform;
import com.quariren.android.transform.CircleTransform;
import com.quariren.android.utils.ColorUtils;
import com.quariren.android.utils.LanguageCodeUtils;

public class AvatarBuilder {

    /**
     * Built from the class's canonical name plus a fixed suffix, so the action string is unique to
     * this class.
     */
    public static final String INVALID_AVATAR_URL_ACTION = AvatarBuilder.class.getCanonicalName() + ".ACTION_INVALID_AVATAR_URL";

    private final int defaultSize = R.dimen.app_avatar_large_width_height;
    Transformation transformation;
    Transformation defaultTransform;
    Transformation borderTransform;
    protected String url;
    String name;
    String initials;

    Drawable placeholder;

    Context context;
    int placeholderResId = 0;

    int size = 0;
    int borderWidth = 0;
    int borderColor = 0;
    String colorSeed = "sampleapp";
    boolean circular = true;
    boolean useInitials = true;

    public AvatarBuilder(Context context) {
        super();
        this.context = context;
        defaultTransform = new CircleTransform();
    }

    public String getColorSeed() {
        return colorSeed;
    }

    /**
     * The seed picks the background colour and the name supplies the initials. Both are read only
     * when the placeholder is first built, so calling this after a load has no effect on the
     * cached placeholder.
     */
    public AvatarBuilder setSeedAndName(String id, String name) {
        this.colorSeed = id;
        this.name = name;
        return this;
    }

    /**
     * Initials must be computed before createInitialsDrawable runs, because that method draws the
     * initials field. On any failure the placeholder stays null and false is returned, so the next
     * getPlaceholder call tries again.
     */
    private boolean buildPlaceholder() {
        try {
            if (useInitials) {
                computeInitials(name);
                LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { createBackground(colorSeed),
                        createInitialsDrawable() });
                placeholder = layerDrawable;
            } else {
                placeholder = createBackground(colorSeed);
            }
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            Crashlytics.logException(t);
        }
        return false;
    }

    public AvatarBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Converts the dimension resource to pixels and rebuilds the circle transform at that size. A
     * resource id of 0 leaves both unchanged.
     */
    public AvatarBuilder setSize(int dimenRes) {
        if (dimenRes != 0) {
            this.size = context.getResources().getDimensionPixelSize(dimenRes);
            if (defaultTransform != null) {
                defaultTransform = new CircleTransform(getSize());
            }
        }
        return this;
    }

    public AvatarBuilder setBorderWidth(int dimenRes) {
        if (dimenRes != 0) {
            this.borderWidth = context.getResources().getDimensionPixelSize(dimenRes);
            updateBorderTransform();
        }
        return this;
    }

    /**
     * Does nothing while borderWidth is 0, so setting the colour first is fine: the later
     * setBorderWidth call builds the transform with that colour.
     */
    private void updateBorderTransform() {
        if (borderWidth > 0) {
            if (defaultTransform != null) {
                this.borderTransform = new BorderTransform(getColorSeed(), borderWidth, borderColor, 1);
            } else {
                this.borderTransform = new BorderTransform(getColorSeed(), borderWidth, borderColor, 0);
            }
        }
    }

    /**
     * Falls back lazily to the large avatar dimension when no size was set.
     */
    private int getSize() {
        if (size == 0) {
            this.size = context.getResources().getDimensionPixelSize(R.dimen.app_avatar_large_width_height);
        }
        return size;
    }

    public AvatarBuilder setPlaceholder(int drawableRes) {
        if (drawableRes != 0) {
            this.placeholderResId = drawableRes;
        }
        return this;
    }

    /**
     * @param borderColor Color to be used for border background.
     * @return this to chain method
     */
    public AvatarBuilder setBorderColor(int borderColor) {
        // A colour value of 0 is ignored, so the border colour cannot be set to 0 through this
        // method.
        if (borderColor != 0) {
            try {
                this.borderColor = borderColor;
                updateBorderTransform();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * The placeholder is built once and then reused for every later load.
     */
    private Drawable getPlaceholder() {
        if (placeholder == null) {
            buildPlaceholder();
        }
        return placeholder;
    }

    private Drawable createInitialsDrawable() throws Throwable {
        if (size == 0) {
            this.size = context.getResources().getDimensionPixelSize(R.dimen.app_avatar_large_width_height);
        }

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Draw text on
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // Text size is three sevenths of the bitmap side, for example 60 px for a 140 px avatar.
        paint.setTextSize((3 * size) / 7);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        Rect textBounds = new Rect();

        int posY = 0;
        // The vertical offset uses the bounds of the first character only. For a 140 px bitmap
        // whose first glyph is 44 px tall, the baseline is 70 + 22 = 92. This centres the capital
        // letter on the circle. With empty initials, posY stays 0 and an empty string is drawn.
        if (initials.length() != 0) {
            paint.getTextBounds(initials, 0, 1, textBounds);
            posY = (size / 2) + textBounds.height() / 2;
        }

        canvas.drawText(initials, size / 2, posY, paint);

        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);

        return drawable;
    }

    /**
     * Only the first two space-separated parts are used. For example, "Ann Marie Lee" gives "AM"
     * and "Ada" gives "AD". A leading space yields an empty first part, so " Bo" takes the first
     * two letters of "Bo" and gives "BO". A null or empty name gives "". The result is upper-cased
     * in the app's current locale and stored in the initials field.
     */
    private String computeInitials(String displayName) {
        String initials = "";
        if (!TextUtils.isEmpty(displayName)) {
            String[] parts = TextUtils.split(displayName, " ");
            if (parts.length > 1 && parts[1].length() > 0) {
                // first name and last name was provided
                if (parts[0].length() > 0) {
                    initials = parts[0].substring(0, 1) + parts[1].substring(0, 1);
                } else if (parts[1].length() > 1) {
                    initials = parts[1].substring(0, 2);
                } else {
                    initials = parts[1].substring(0, 1);
                }

            } else {
                // only a single name was provided
                if (parts[0].length() > 1) {
                    initials = parts[0].substring(0, 2);
                } else if (parts[0].length() > 0) {
                    initials = parts[0].substring(0, 1);
                }
            }
        }

        this.initials = initials.toUpperCase(LanguageCodeUtils.getCurrentLocale());

        return this.initials;
    }

    private Drawable createBackground(String seed) {
        int color = ColorUtils.colorForSeed(seed);
        // Two equal colours make the gradient a solid fill.
        int[] colors = new int[] { color, color };
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                colors);
        if (circular) {
            gradientDrawable.setShape(GradientDrawable.OVAL);
        } else {
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        }
        return gradientDrawable;
    }

    public void loadIntoTarget(final Target target) {
        if (target == null) {
            return;
        }

        // With neither a URL nor a placeholder resource, no request is made. The target receives
        // the generated placeholder through its failure callback.
        if (TextUtils.isEmpty(url) && placeholderResId == 0) {
            target.onBitmapFailed(null, getPlaceholder());
            return;
        }

        RequestCreator requestCreator;
        if (!TextUtils.isEmpty(url)) {
            requestCreator = PicassoHolder.getPicasso().load(url).placeholder(getPlaceholder());
        } else {
            requestCreator = PicassoHolder.getPicasso().load(placeholderResId).placeholder(getPlaceholder());
        }

        // Picasso applies transforms in the order they are added, so the image is cropped first
        // and the border is drawn last.
        if (defaultTransform != null) {
            requestCreator.transform(defaultTransform);
        }

        if (transformation != null) {
            requestCreator.transform(transformation);
        }

        if (borderTransform != null) {
            requestCreator.transform(borderTransform);
        }

        requestCreator.into(target);
    }

    public void loadIntoView(ImageView view) {

        if (view == null) {
            return;
        }

        // Unlike loadIntoTarget, this method ignores placeholderResId and shows the generated
        // placeholder directly whenever the URL is empty.
        if (TextUtils.isEmpty(url)) {
            view.setImageDrawable(getPlaceholder());
            return;
        }

        Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                // ok
            }

            @Override
            public void onError(final Exception e) {
                onInvalidUrl(url);
            }
        };

        RequestCreator requestCreator = PicassoHolder.getPicasso().load(url).placeholder(getPlaceholder());

        if (defaultTransform != null) {
            requestCreator.transform(defaultTransform);
        }

        if (transformation != null) {
            requestCreator.transform(transformation);
        }

        if (borderTransform != null) {
            requestCreator.transform(borderTransform);
        }

        requestCreator.into(view, callback);
    }

    private void onInvalidUrl(String url) {
    }
}
