package com.quariren.android.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small badge drawn over the top end corner of a target view. On first show the target is wrapped
 * in a FrameLayout, in the target's place, that holds both.
 */
public class BadgeView extends TextView {

    private final View target;
    private int horizontalMargin;
    private int verticalMargin;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        setVisibility(GONE);
    }

    public void setBadgeBackgroundResource(@DrawableRes int resId) {
        setBackgroundResource(resId);
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        horizontalMargin = horizontal;
        verticalMargin = vertical;
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            setLayoutParams(createLayoutParams());
        }
    }

    public void show() {
        if (getParent() == null) {
            attach();
        }
        setVisibility(VISIBLE);
    }

    private FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        return params;
    }

    private void attach() {
        final ViewParent parent = target.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        final ViewGroup group = (ViewGroup) parent;
        final int index = group.indexOfChild(target);
        final ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        group.removeView(target);

        final FrameLayout container = new FrameLayout(getContext());
        group.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, createLayoutParams());
        group.invalidate();
    }
}
