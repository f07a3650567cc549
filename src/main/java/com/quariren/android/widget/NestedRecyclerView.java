/*
 * A RecyclerView that, when it hosts nested-scrolling children, passes their scrolls and flings up
 * to its own nested-scrolling ancestors through a separate NestedScrollingChildHelper. It falls
 * back to RecyclerView's own parent handling only when no ancestor took the event, while the start
 * and stop of a scroll reach both.
 */
package com.quariren.android.widget;

import android.content.Context;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class NestedRecyclerView extends RecyclerView {

    /**
     * Reused buffer that the helper fills with this view's window offset change; nothing here
     * reads it.
     */
    private final int[] scrollConsumed = new int[2];
    private final NestedScrollingChildHelper childHelper;

    public NestedRecyclerView(Context context) {
        super(context);
        childHelper = new NestedScrollingChildHelper(this);
        // Without enabling, every dispatch on the helper returns false and the events would only
        // reach RecyclerView's own handling.
        childHelper.setNestedScrollingEnabled(true);
    }

    public NestedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        childHelper = new NestedScrollingChildHelper(this);
        childHelper.setNestedScrollingEnabled(true);
    }

    public NestedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        childHelper = new NestedScrollingChildHelper(this);
        childHelper.setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // The non-short-circuit | starts the scroll on both sides and accepts it if either side
        // wants it.
        return super.onStartNestedScroll(child, target, nestedScrollAxes)|childHelper.startNestedScroll(nestedScrollAxes);
    }

    @Override
    public void onStopNestedScroll(View target) {
        super.onStopNestedScroll(target);
        // super runs first, then the helper ends the scroll it started with the ancestors.
        childHelper.stopNestedScroll();
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        // RecyclerView's own accept runs only when no ancestor takes the scroll.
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
        // When an ancestor consumes the fling, || skips RecyclerView's own handling.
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
