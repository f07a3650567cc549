/*
 * Renders the chat row for anonymous joins. The constructor inflates the row and caches its text
 * view, and bind picks a singular or counted message and attaches the click listener.
 */
package com.quariren.android.adapter.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quariren.android.R;

public final class AnonJoinViewHolder extends ChatViewHolder {
    private final TextView anonText;

    public AnonJoinViewHolder(@javax.annotation.Nonnull ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_joined_anon, parent, false));
        anonText = (TextView) itemView.findViewById(R.id.chatJoinedAnonText);
    }

    @Override
    public void bind(@javax.annotation.Nonnull ChatItem item, View.OnClickListener listener) {
        String text;
        int count = item.getCount();
        // getCount never returns less than 1, so only counts of two or more take the numbered
        // string; a count of 3 passes "3" into it.
        if (count > 1)
            text = itemView.getResources().getString(R.string.app_chat_join_anon_n_message, Integer.toString(count));
        else
            text = itemView.getResources().getString(R.string.app_chat_join_anon_1_message);
        anonText.setText(text);
        // The click listener gets this view with a null tag, so it has no payload to read from
        // this row.
        itemView.setTag(null);
        itemView.setOnClickListener(listener);
    }
}
