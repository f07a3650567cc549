/*
 * Supplies fixed resources for the blocked-users empty view: an icon, a title and a subtitle.
 * Zero, which is never a valid resource ID, marks each unused text, margin and size item.
 */
package com.quariren.android.model.empty;

import com.quariren.android.R;

public class BlockedEmptyState implements EmptyState {

    @Override
    public int getIconRes() {
        return R.drawable.empty_blocked;
    }

    @Override
    public int getTitleRes() {
        return R.string.empty_blocked_users_sup_tv;
    }

    @Override
    public int getSubtitleRes() {
        return R.string.empty_blocked_users_sub_tv;
    }

    @Override
    public int getSecondaryTextRes() {
        return 0;
    }

    @Override
    public int getButtonTextRes() {
        return 0;
    }

    /**
     * Returns null here, while most other states return empty arrays, so readers of overlays and
     * animations meet both forms.
     */
    @Override
    public int[] getOverlayRes() {
        return null;
    }

    @Override
    public int[] getAnimationRes() {
        return null;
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
