/*
 * Supplies resources for the other-user followers empty view: an icon shared with the followers
 * states and a subtitle text, with no title. All other items are zero or empty arrays.
 */
package com.quariren.android.model.empty;

import com.quariren.android.R;

public class UserFollowersEmptyState implements EmptyState {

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
        // Zero title, so the message is carried only by the subtitle resource.
        return 0;
    }

    @Override
    public int getSubtitleRes() {
        return R.string.empty_user_followers_sup_tv;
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
