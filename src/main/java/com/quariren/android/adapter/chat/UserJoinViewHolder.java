/*
 * Renders a row for a known user joining. bind shows the payload's nickname, a fixed join string
 * and the avatar, then tags the view with the payload for the click listener. No exceptions are
 * caught here.
 */
package com.quariren.android.adapter.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariren.android.R;
import com.quariren.android.model.chat.ChatUser;
import com.quariren.android.utils.ImageLoader;

public final class UserJoinViewHolder extends ChatViewHolder {
    private final ImageView avatar;
    private final TextView text;
    private final TextView userName;

    public UserJoinViewHolder(@javax.annotation.Nonnull ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_joined_user, parent, false));
        avatar = (ImageView) itemView.findViewById(R.id.chatJoinedUserAvatar);
        text = (TextView) itemView.findViewById(R.id.chatJoinedUserText);
        userName = (TextView) itemView.findViewById(R.id.chatJoinedUserUserName);
    }

    @Override
    public void bind(@javax.annotation.Nonnull ChatItem item, View.OnClickListener listener) {
        // Because ChatItem is used as a raw type, getPayload returns the ChatUser bound, so any
        // chat payload binds here without a cast.
        ChatUser userJoin = item.getPayload();
        userName.setText(userJoin.getNickname());
        // As in the share row, the format argument is empty and the nickname sits in its own view.
        text.setText(text.getResources().getString(R.string.app_chat_join_user_message, ""));
        ImageLoader.loadImage(avatar, userJoin.getAvatarUrl(), 3);
        itemView.setTag(item.getPayload());
        itemView.setOnClickListener(listener);
    }
}
