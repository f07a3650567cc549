/*
 * Renders a gift message row. bind casts the payload to GiftMessage and shows the nickname, a
 * whole-number amount and the avatar. The amount is hidden when the app's donation settings turn
 * it off. Exceptions while binding, including a payload of another type, are logged to
 * Crashlytics.
 */
package com.quariren.android.adapter.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.configuration.ConfigurationManager;
import com.quariren.android.model.chat.GiftMessage;
import com.quariren.android.utils.ImageLoader;

import java.util.Locale;

public final class DonationViewHolder extends ChatViewHolder {
    private final ImageView avatar;
    private final TextView name;
    private final TextView amount;

    public DonationViewHolder(@javax.annotation.Nonnull ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_donation, parent, false));
        avatar = (ImageView) itemView.findViewById(R.id.chatDonationAvatar);
        name = (TextView) itemView.findViewById(R.id.chatDonationName);
        amount = (TextView) itemView.findViewById(R.id.chatDonationAmount);
    }

    @Override
    public void bind(@javax.annotation.Nonnull ChatItem item, View.OnClickListener listener) {
        try {
            GiftMessage comment = (GiftMessage) item.getPayload();
            name.setText(comment.getNickname());

            // The fixed UK locale keeps digits and separators the same on every device; "%.0f"
            // drops the decimals, so 12.4 shows as "12".
            amount.setText(String.format(Locale.UK, "%.0f", comment.getAmount()));

            // The settings are read on every bind, so a settings change takes effect as rows are
            // rebound. The text is always set, then possibly hidden.
            boolean showAmount = ConfigurationManager.getInstance().getConfiguration().getDonationSettings().isShowAmount();
            amount.setVisibility(showAmount ? View.VISIBLE : View.GONE);

            ImageLoader.loadImage(avatar, comment.getAvatarUrl(), 3);
            itemView.setTag(comment);
            itemView.setOnClickListener(listener);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }
}
