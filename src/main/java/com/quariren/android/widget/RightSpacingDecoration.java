/*
 * Adds the same fixed offset to the right of every item and leaves the other three sides as the
 * RecyclerView passed them in.
 */
package com.quariren.android.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Decoration for right spacing.
 */
public class RightSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int rightSpacing;

    public RightSpacingDecoration(int rightSpacing) {
        this.rightSpacing = rightSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = rightSpacing;
    }
}
