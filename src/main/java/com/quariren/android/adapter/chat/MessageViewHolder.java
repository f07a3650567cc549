/*
 * Renders a text message in the shared comment layout. bind casts the payload to TextMessage,
 * shows the nickname, the message text and the avatar, and hides the image slot. Exceptions while
 * binding, such as a payload of another type, are logged to Crashlytics.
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
import com.quariren.android.model.chat.TextMessage;
import com.quariren.android.utils.ImageLoader;

public final class MessageViewHolder extends ChatViewHolder {

    private final ImageView avatar;
    private final TextView name;
    private final TextView message;
    private final ImageView image;

    public MessageViewHolder(@javax.annotation.Nonnull ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_comment, parent, false));
        avatar = (ImageView) itemView.findViewById(R.id.chatMessageAvatar);
        name = (TextView) itemView.findViewById(R.id.chatMessageName);
        message = (TextView) itemView.findViewById(R.id.chatMessageMessage);
        image = (ImageView) itemView.findViewById(R.id.chatMessageImage);
    }

    @Override
    public void bind(@javax.annotation.Nonnull ChatItem item, View.OnClickListener listener) {
        try {
            // This local variable shadows the field of the same name, so the TextView is reached
            // below as this.message.
            TextMessage message = (TextMessage) item.getPayload();

            name.setText(message.getNickname());

            String txt = message.getMessage();
            // Caps the shown text at 500 characters, so an 800-character message shows only its
            // first 500; null passes through unchanged.
            if (txt != null && txt.length() > 500) {
                txt = txt.substring(0, 500);
            }

            // Null or empty text hides the line, so no blank gap is left under the name.
            this.message.setVisibility(TextUtils.isEmpty(txt) ? View.GONE : View.VISIBLE);
            this.message.setText(txt);
            ImageLoader.loadImage(avatar, message.getAvatarUrl(), 3);

            // Always hidden, because the layout also carries image messages.
            image.setVisibility(View.GONE);

            itemView.setTag(message);
            itemView.setOnClickListener(listener);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }
}
