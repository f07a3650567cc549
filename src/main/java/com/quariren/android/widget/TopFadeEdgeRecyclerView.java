/*
 * A RecyclerView that never draws a bottom fading edge and ignores touches unless it is focusable,
 * focusable in touch mode and clickable.
 */
package com.quariren.android.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Recycler view displaying only top fading edge.
 */
public class TopFadeEdgeRecyclerView extends RecyclerView {

    public TopFadeEdgeRecyclerView(Context context) {
        super(context);
    }

    public TopFadeEdgeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopFadeEdgeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // If any of the three flags is off, returning false leaves the event unconsumed, so the
        // list does not scroll by touch.
        if (isFocusableInTouchMode() && isFocusable() && isClickable()) {
            return super.onTouchEvent(e);
        }

        return false;
    }
}
