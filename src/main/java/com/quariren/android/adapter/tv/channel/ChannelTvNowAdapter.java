/*
 * Concrete channel adapter on the same base as ChannelRecorderAdapter, differing in inflating
 * list_item_channel_inverse and building ChannelViewHolderForTvNow holders.
 */
package com.quariren.android.adapter.tv.channel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quariren.android.R;
import com.quariren.android.adapter.holder.ChannelViewHolderForTvNow;

import java.util.List;

/**
 * Adapter for tv now.
 * @param <T> Channel type.
 */
public class ChannelTvNowAdapter<T> extends BaseChannelAdapter<T, ChannelViewHolderForTvNow<T>> {

    public ChannelTvNowAdapter(List<T> channels, ItemCallback<T> listener, int selectionMode) {
        super(channels, listener, selectionMode);
    }

    @Override
    public ChannelViewHolderForTvNow<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView add the row itself while the parent
        // still supplies layout params.
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_channel_inverse, parent, false);
        return new ChannelViewHolderForTvNow<>(v, this);
    }

}
