/*
 * Sets item offsets in a RecyclerView grid so single-span columns come out equal in width with a
 * fixed gap between them, and the first row gets no top gap. Column widths and gap shares are
 * derived from the parent width. The firstRowHandled flag carries across calls: when a full-width
 * item at position 0 sets it, the single-span items after it get a top gap.
 */
package com.quariren.android.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing between the items of a grid.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int spanCount;
    private boolean firstRowHandled;

    public GridSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        firstRowHandled = false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Example: width 1000, spacing 20 and four columns give actual (1000 - 60) / 4 = 235,
        // visual 250 and difference 15.
        int actualColumnWidth = (int) ((parent.getWidth() - spacing * (float)(spanCount - 1)) / spanCount);
        int visualColumnWidth = parent.getWidth() / spanCount;
        int difference = visualColumnWidth - actualColumnWidth;
        int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        int spanSize = ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup().getSpanSize(itemPosition);
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        // The span index uses the layout manager's span count, while the checks below use the
        // constructor's value, so the two must agree. The parent must use a GridLayoutManager for
        // these casts.
        int spanIndex = ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup().getSpanIndex(itemPosition, spanCount);

        if (spanSize == 1 && itemPosition == 0) {
            outRect.top = 0;
            firstRowHandled = false;
        } else if (spanSize == 1 && itemPosition < this.spanCount && firstRowHandled == false) {
            outRect.top = 0;
        } else if (spanSize == this.spanCount && itemPosition == 0) {
            outRect.top = 0;
            firstRowHandled = true;
        } else {
            outRect.top = spacing;
        }

        // In the four-column example, left/right become 0/15, 5/10, 10/5 and 15/0, so each item
        // loses 15 to reach 235 and each gap sums to 20. Items spanning more than one column keep
        // their incoming left and right.
        if (spanSize == 1) {
            if (spanIndex % this.spanCount == 0) {
                outRect.left = 0;
                outRect.right = difference;
            } else if ((spanIndex + 1) % this.spanCount == 0) {
                outRect.right = 0;
                outRect.left = difference;
            } else {

                if (spanIndex % this.spanCount == 1) {
                    outRect.left = spacing - difference;
                    if ((spanIndex + 2) % this.spanCount == 0) {
                        outRect.right = spacing - difference;
                    } else {
                        outRect.right = spacing / 2;
                    }
                } else {
                    if ((spanIndex + 2) % this.spanCount == 0) {
                        outRect.left = spacing / 2;
                        outRect.right = spacing - difference;
                    } else {
                        outRect.left = spacing / 2;
                        outRect.right = spacing / 2;
                    }
                }
            }
        }

        outRect.bottom = 0;
    }
}
