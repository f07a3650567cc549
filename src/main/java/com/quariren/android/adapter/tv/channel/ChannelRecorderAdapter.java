/*
 * Concrete channel adapter whose rows use the list_item_channel layout and
 * ChannelViewHolderForRecorder holders; selection, callbacks and binding all come from
 * BaseChannelAdapter.
 */
package com.quariren.android.adapter.tv.channel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quariren.android.R;
import com.quariren.android.adapter.holder.ChannelViewHolderForRecorder;

import java.util.List;

public class ChannelRecorderAdapter<T> extends BaseChannelAdapter<T, ChannelViewHolderForRecorder<T>> {

    public ChannelRecorderAdapter(List<T> channels, ItemCallback<T> listener, int selectionMode) {
        super(channels, listener, selectionMode);
    }

    @Override
    public ChannelViewHolderForRecorder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_channel, parent, false);
        // The holder gets this adapter, which is a Binder, along with the inflated row.
        return new ChannelViewHolderForRecorder<>(v, this);
    }
}
