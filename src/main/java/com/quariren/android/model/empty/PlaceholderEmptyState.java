/*
 * Supplies an empty view that sets only an icon, shared with the followers states. Every text,
 * margin and size item is zero, and overlays and animations are empty arrays.
 */
package com.quariren.android.model.empty;

import com.quariren.android.R;

public class PlaceholderEmptyState implements EmptyState {

    @Override
    public int getIconRes() {
        return R.drawable.empty_followers_following;
    }

    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public int getSubtitleRes() {
        return 0;
    }

    @Override
    public int getSecondaryTextRes() {
        return 0;
    }

    @Override
    public int getButtonTextRes() {
        return 0;
    }

    @Override
    public int[] getOverlayRes() {
        return new int[0];
    }

    @Override
    public int[] getAnimationRes() {
        return new int[0];
    }

    @Override
    public int getTopMarginRes() {
        return 0;
    }

    @Override
    public int getTextSizeRes() {
        return 0;
    }
}
