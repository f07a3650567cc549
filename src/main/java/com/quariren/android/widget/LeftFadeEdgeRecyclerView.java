/*
 * A RecyclerView whose right fading edge always has strength 0, so when fading edges are enabled
 * only the left one is shaded while the others keep RecyclerView's behaviour.
 */
package com.quariren.android.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class LeftFadeEdgeRecyclerView extends RecyclerView {
    public LeftFadeEdgeRecyclerView(Context context) {
        super(context);
    }

    public LeftFadeEdgeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeftFadeEdgeRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        return 0;
    }
}
