/*
 * A CoordinatorLayout that handles nested scrolls from its children with its own behaviors and
 * also forwards each one to its own nested-scrolling ancestors through a
 * NestedScrollingChildHelper. Start and stop reach both the layout and the ancestors. For accept,
 * scroll, pre-scroll and both fling callbacks, the layout's own handling runs only when no
 * ancestor took the event.
 */
package com.quariren.android.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.NestedScrollingChildHelper;
import android.util.AttributeSet;
import android.view.View;

public class NestedCoordinatorLayout extends CoordinatorLayout {

    /**
     * Reused buffer that the helper fills with this view's change in window offset; its contents
     * are not read here.
     */
    private final int[] scrollConsumed = new int[2];
    private final NestedScrollingChildHelper childHelper;


    public NestedCoordinatorLayout(Context context) {
        super(context);
        childHelper = new NestedScrollingChildHelper(this);
        // The helper's dispatch calls do nothing and return false unless nested scrolling is
        // enabled on it.
        childHelper.setNestedScrollingEnabled(true);
    }

    public NestedCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        childHelper = new NestedScrollingChildHelper(this);
        childHelper.setNestedScrollingEnabled(true);
    }

    public NestedCoordinatorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        childHelper = new NestedScrollingChildHelper(this);
        childHelper.setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // The non-short-circuit | makes both the layout and the ancestors see the start, and the
        // scroll is accepted if either wants it.
        return super.onStartNestedScroll(child, target, nestedScrollAxes)|childHelper.startNestedScroll(nestedScrollAxes);
    }

    @Override
    public void onStopNestedScroll(View target) {
        super.onStopNestedScroll(target);
        childHelper.stopNestedScroll();
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        // startNestedScroll returns true when an ancestor has taken the scroll; only when none has
        // does the layout run its own accept step.
        if (!childHelper.startNestedScroll(axes)) {
            super.onNestedScrollAccepted(child, target, axes);
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (!childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, scrollConsumed)) {
            super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (!childHelper.dispatchNestedPreScroll(dx, dy, consumed, scrollConsumed)) {
            super.onNestedPreScroll(target, dx, dy, consumed);
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // || short-circuits, so a fling consumed by an ancestor skips the layout's own handling.
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed) ||
                super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY) ||
                super.onNestedPreFling(target, velocityX, velocityY);
    }

    @Override
    public int getNestedScrollAxes() {
        return super.getNestedScrollAxes();
    }
}
