/*
 * Base class for the chat row holders: each subclass inflates its own layout and implements bind
 * to fill it from a ChatItem and attach the click listener.
 */
package com.quariren.android.adapter.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ChatViewHolder extends RecyclerView.ViewHolder {

    protected ChatViewHolder(@javax.annotation.Nonnull View view) {
        super(view);
    }

    public abstract void bind(@javax.annotation.Nonnull ChatItem item, View.OnClickListener listener);

}
