/*
 * Divider decoration for a RecyclerView that returns an empty offset for the adapter's last item,
 * so no divider space follows it, and the normal divider offset for every other item.
 */
package com.quariren.android.gesture;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider decoration that leaves no offset after the last item
 */
public class SkipLastDividerDecoration extends DividerItemDecoration {
    public SkipLastDividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Example: with 5 items, the view at adapter position 4 gets an empty rect.
        if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
            outRect.setEmpty();
        } else {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
