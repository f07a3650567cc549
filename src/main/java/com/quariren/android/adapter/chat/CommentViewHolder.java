/*
 * Renders an image message in the shared comment layout. bind casts the payload to ImageMessage
 * and shows the nickname and avatar. It hides the text line and shows the picture only when the
 * message has one. Any exception while binding is logged to Crashlytics instead of reaching the
 * list.
 */
package com.quariren.android.adapter.chat;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.model.chat.ImageMessage;
import com.quariren.android.utils.ImageLoader;
import com.quariren.android.utils.ImageViewUtils;

public final class CommentViewHolder extends ChatViewHolder {
    private final ImageView avatar;
    private final TextView name;
    private final TextView message;
    private final ImageView image;

    public CommentViewHolder(@javax.annotation.Nonnull ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_comment, parent, false));
        avatar = (ImageView) itemView.findViewById(R.id.chatMessageAvatar);
        name = (TextView) itemView.findViewById(R.id.chatMessageName);
        message = (TextView) itemView.findViewById(R.id.chatMessageMessage);
        image = (ImageView) itemView.findViewById(R.id.chatMessageImage);
    }

    @Override
    public void bind(@javax.annotation.Nonnull ChatItem item, View.OnClickListener listener) {
        try {
            // A payload of another type throws ClassCastException here. The catch below logs it,
            // and the row's views keep whatever they showed before.
            ImageMessage comment = (ImageMessage) item.getPayload();
            name.setText(comment.getNickname());

            // The text line is always hidden here, because this layout also carries plain text
            // messages.
            message.setVisibility(View.GONE);

            ImageLoader.loadImage(avatar, comment.getAvatarUrl(), 3);

            // Visibility is set on both branches, so a reused holder never keeps the previous
            // row's image state.
            if (TextUtils.isEmpty(comment.getImage())) {
                image.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
                ImageViewUtils.loadImage(image, comment.getImage());
            }

            // The click listener reads the ImageMessage back from the view tag.
            itemView.setTag(comment);
            itemView.setOnClickListener(listener);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }
}
