/*
 * Embeds a horizontal list of channels as one row inside an outer list. The row's item view is
 * itself a RecyclerView. bindAdapter attaches the inner adapter and its spacing the first time the
 * row is bound, and logs any failure to Crashlytics instead of throwing.
 */
package com.quariren.android.adapter.holder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.widget.RightSpacingDecoration;

/**
 * ViewHolder class for the channel selector.
 */
public class ChannelSelectorViewHolder extends RecyclerView.ViewHolder {

    public ChannelSelectorViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_item_channel_selector, parent, false));
    }

    /**
     * Binds view with adapter.
     */
    public void bindAdapter(RecyclerView.Adapter adapter) {
        // The cast sits outside the try, so a layout whose root is not a RecyclerView throws to
        // the caller instead of being logged.
        final RecyclerView recyclerView = (RecyclerView) itemView;
        try {
            // Only a row with no adapter yet is set up, so rebinding a recycled row neither
            // replaces its adapter nor stacks a second spacing decoration.
            if (recyclerView.getAdapter() == null) {
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    int spaceSmall =
                            itemView.getResources().getDimensionPixelSize(R.dimen.space_small);
                    recyclerView.addItemDecoration(new RightSpacingDecoration(spaceSmall));
                }
                recyclerView.setAdapter(null);
                recyclerView.setAdapter(adapter);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

}
