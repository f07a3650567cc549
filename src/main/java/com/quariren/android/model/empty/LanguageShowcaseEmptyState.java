/*
 * Supplies resources for the language showcase view: an icon, a subtitle and button text, but no
 * title. Margin and text size are zero, and overlays and animations are empty arrays.
 */
package com.quariren.android.model.empty;

import com.quariren.android.R;

public class LanguageShowcaseEmptyState implements EmptyState {

    @Override
    public int[] getOverlayRes() {
        return new int[0];
    }

    @Override
    public int[] getAnimationRes() {
        return new int[0];
    }

    @Override
    public int getIconRes() {
        return R.drawable.showcase_language_sub_iv;
    }

    /**
     * Zero title means only the subtitle and button text are set.
     */
    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public int getSubtitleRes() {
        return R.string.showcase_language_sub_tv;
    }

    @Override
    public int getSecondaryTextRes() {
        return 0;
    }

    @Override
    public int getButtonTextRes() {
        return R.string.showcase_language_cta_tv;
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
