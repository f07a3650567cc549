/*
 * Renders a share notice row. bind casts the payload to Notice and shows its nickname, a fixed
 * share string and its avatar. It then tags the view with the notice for the click listener.
 * Unlike the message holders, bind has no try/catch, so a wrong payload type throws out of it.
 */
package com.quariren.android.adapter.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariren.android.R;
import com.quariren.android.model.chat.Notice;
import com.quariren.android.utils.ImageLoader;

public final class ShareViewHolder extends ChatViewHolder {
    private final ImageView avatar;
    private final TextView text;
    private final TextView name;

    public ShareViewHolder(@javax.annotation.Nonnull ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_share, parent, false));
        avatar = (ImageView) itemView.findViewById(R.id.chatShareAvatar);
        text = (TextView) itemView.findViewById(R.id.chatShareText);
        name = (TextView) itemView.findViewById(R.id.chatShareName);
    }

    @Override
    public void bind(@javax.annotation.Nonnull ChatItem item, View.OnClickListener listener) {
        Notice shareMessage = (Notice) item.getPayload();
        // The format argument is passed as an empty string; the nickname is shown in its own view
        // instead.
        text.setText(text.getResources().getString(R.string.app_chat_share_message, ""));
        name.setText(shareMessage.getNickname());
        ImageLoader.loadImage(avatar, shareMessage.getAvatarUrl(), 3);
        itemView.setTag(shareMessage);
        itemView.setOnClickListener(listener);
    }
}
