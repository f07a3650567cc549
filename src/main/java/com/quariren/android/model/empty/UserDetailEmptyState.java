/*
 * Supplies the user detail empty view, with the title chosen by an account mode flag fixed at
 * construction. Icon, extra-small margin and 14sp text are fixed, the subtitle is zero, and
 * overlays and animations are empty arrays.
 */
package com.quariren.android.model.empty;

import com.quariren.android.R;

public class UserDetailEmptyState implements EmptyState {

    private final boolean accountMode;

    public UserDetailEmptyState(boolean accountMode) {
        this.accountMode = accountMode;
    }

    /**
     * Account mode gives the account title, otherwise the user title; e.g. new
     * UserDetailEmptyState(true) returns the account title.
     */
    @Override
    public int getTitleRes() {
        return isAccountMode()
                ? R.string.empty_account_detail_sup_tv
                : R.string.empty_user_detail_sup_tv;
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
    public int getIconRes() {
        return R.drawable.empty_user_detail;
    }

    @Override
    public int getSubtitleRes() {
        // Zero in both modes, so only the title carries text.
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
    public int getTopMarginRes() {
        return R.dimen.empty_margin_xsmall;
    }

    @Override
    public int getTextSizeRes() {
        return R.dimen.font_size_14sp;
    }

    /**
     * Exposes the flag set at construction; the title getter reads it through this method.
     */
    public boolean isAccountMode() {
        return accountMode;
    }
}
