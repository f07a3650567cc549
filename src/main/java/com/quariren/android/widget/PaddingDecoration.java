/*
 * Gives every item the same four offsets, fixed at construction, and the RecyclerView adds them
 * around each child.
 */
package com.quariren.android.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Simple padding decoration.
 */
public class PaddingDecoration extends RecyclerView.ItemDecoration {

    private int top;
    private int right;
    private int bottom;
    private int left;

    /**
     * With no arguments all four offsets stay 0, so items get no extra space.
     */
    public PaddingDecoration() {
    }

    public PaddingDecoration(int top, int right, int bottom, int left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = top;
        outRect.right = right;
        outRect.bottom = bottom;
        outRect.left = left;
    }
}
