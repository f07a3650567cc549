/*
 * Supplies fixed resources for the booster empty view: an icon, a title, a subtitle, a small top
 * margin and 14sp text, with zero for secondary text and button. Overlays and animations are empty
 * arrays, not null.
 */
package com.quariren.android.model.empty;

import com.quariren.android.R;

public class BoosterEmptyState implements EmptyState {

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
        return R.drawable.booster_empty_state;
    }

    @Override
    public int getTitleRes() {
        return R.string.empty_booster_sup_tv;
    }

    @Override
    public int getSubtitleRes() {
        return R.string.empty_booster_sub_tv;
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
    public int getTopMarginRes() {
        return R.dimen.empty_margin_small;
    }

    @Override
    public int getTextSizeRes() {
        return R.dimen.font_size_14sp;
    }
}
