/*
 * Describes the resources an empty-list view needs, as Android resource IDs annotated by kind, and
 * extends AdapterMarker so every empty state shares that type. Implementations use zero for items
 * they leave unset.
 */
package com.quariren.android.model.empty;

import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.quariren.android.adapter.AdapterMarker;

public interface EmptyState  extends AdapterMarker {

    @DrawableRes
    int getIconRes();

    @StringRes
    int getTitleRes();

    @StringRes
    int getSubtitleRes();

    @StringRes
    int getSecondaryTextRes();

    @StringRes
    int getButtonTextRes();

    /**
     * Overlay and animation arrays carry no resource annotation; implementations return null, an
     * empty array, or arrays that hold zeros as entries.
     */
    int[] getOverlayRes();
    
    int[] getAnimationRes();

    @DimenRes
    int getTopMarginRes();

    @DimenRes
    int getTextSizeRes();
}
