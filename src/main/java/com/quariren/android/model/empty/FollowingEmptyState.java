/*
 * Supplies fixed resources for the account following empty view, reusing the followers icon with
 * its own title and subtitle. Every remaining item is zero or an empty array.
 */
package com.quariren.android.model.empty;

import com.quariren.android.R;

public class FollowingEmptyState implements EmptyState {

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
        return R.drawable.empty_followers_following;
    }

    @Override
    public int getTitleRes() {
        return R.string.empty_account_followings_sup_tv;
    }

    @Override
    public int getSubtitleRes() {
        return R.string.empty_account_followings_sub_tv;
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
        return 0;
    }

    @Override
    public int getTextSizeRes() {
        return 0;
    }
}
