/*
 * Placeholder row that only inflates the empty list item; bind ignores both the item and the
 * listener, so no click handler is attached.
 */
package com.quariren.android.adapter.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quariren.android.R;

public final class EmptyViewHolder extends ChatViewHolder {
    public EmptyViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_empty, parent, false));
    }

    @Override
    public void bind(@javax.annotation.Nonnull ChatItem item, View.OnClickListener listener) {
        // empty
    }
}
