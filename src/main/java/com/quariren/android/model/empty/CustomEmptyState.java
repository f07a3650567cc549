/*
 * Holds icon, title and subtitle resources given at construction and returns zero or null for
 * every other item. Subclasses build on it by passing their resources to the constructor and
 * overriding selected getters.
 */
package com.quariren.android.model.empty;

public class CustomEmptyState implements EmptyState {

    private int titleRes;

    private int subtitleRes;

    private int iconRes;

    /**
     * Parameter order is icon, title, subtitle, unlike the field order; callers must pass the icon
     * first.
     */
    public CustomEmptyState(int iconRes, int titleRes, int subtitleRes) {
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
        this.iconRes = iconRes;
    }

    @Override
    public int getTitleRes() {
        return titleRes;
    }

    @Override
    public int getSubtitleRes() {
        return subtitleRes;
    }

    @Override
    public int getIconRes() {
        return iconRes;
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
     * Subclasses that fall back to super for overlays receive this null.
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
