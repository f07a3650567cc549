/*
 * Drives a RecyclerView chat feed. Each item's ChatItem.Type ordinal is its view type, and
 * createChatViewHolder maps that ordinal back to a holder class. addItem appends the item, reports
 * donation items to the listener, announces the insert and scrolls to the new last row. Holders
 * bind each item together with the shared click listener.
 */
package com.quariren.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quariren.android.adapter.chat.AnonJoinViewHolder;
import com.quariren.android.adapter.chat.ChatItem;
import com.quariren.android.adapter.chat.ChatViewHolder;
import com.quariren.android.adapter.chat.CommentViewHolder;
import com.quariren.android.adapter.chat.DonationViewHolder;
import com.quariren.android.adapter.chat.EmptyViewHolder;
import com.quariren.android.adapter.chat.MessageViewHolder;
import com.quariren.android.adapter.chat.ShareViewHolder;
import com.quariren.android.adapter.chat.UserJoinViewHolder;
import com.quariren.android.engagement.ChatController;
import com.quariren.android.model.chat.GiftMessage;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class ChatAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty and is only changed through addItem and clearItems.
     */
    private List<ChatItem> items = new ArrayList<>();
    private View.OnClickListener clickListener;
    private RecyclerView recyclerView;
    private ChatController.ChatListener donationListener;

    public ChatAdapter(@Nonnull RecyclerView recyclerView,
                       @Nonnull View.OnClickListener clickListener,
                       @Nonnull ChatController.ChatListener donationListener) {
        this.recyclerView = recyclerView;
        this.clickListener = clickListener;
        this.donationListener = donationListener;
    }

    public ChatItem getItem(int pos) {
        // Returns null for a position past the end. Only the upper bound is checked.
        if (items != null && pos < items.size()) return items.get(pos);
        return null;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        ChatItem item = getItem(position);
        // A missing item or a null type falls back to the UNKNOWN ordinal, which gets an
        // EmptyViewHolder.
        return (item != null && item.getType() != null)
                ? item.getType().ordinal()
                : ChatItem.Type.UNKNOWN.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createChatViewHolder, which only builds
        // ChatViewHolder subclasses.
        ChatViewHolder realHolder = (ChatViewHolder) holder;
        bindViewHolder(realHolder, position);
    }

    public void bindViewHolder(ChatViewHolder holder, int position) {
        holder.bind(getItem(position), clickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChatViewHolder(parent, viewType);
    }

    public ChatViewHolder createChatViewHolder(ViewGroup parent, int viewType) {
        ChatViewHolder holder;
        // Reverses the ordinal that getItemViewType returned.
        ChatItem.Type type = ChatItem.Type.fromOrdinal(viewType);
        switch (type) {
            // SERVICE and UNKNOWN items share the empty holder.
            case SERVICE:
            case UNKNOWN:
                holder = new EmptyViewHolder(parent);
                break;
            case MESSAGE:
                holder = new MessageViewHolder(parent);
                break;
            case JOIN_ANON:
                holder = new AnonJoinViewHolder(parent);
                break;
            case JOIN_USER:
                holder = new UserJoinViewHolder(parent);
                break;
            case SHARE:
                holder = new ShareViewHolder(parent);
                break;
            case DONATION:
                holder = new DonationViewHolder(parent);
                break;
            case IMAGE:
                holder = new CommentViewHolder(parent);
                break;
            // Any Type constant not listed above throws, so adding a new type needs a case here.
            default:
                throw new IllegalStateException("This type is not supported : " + type);
        }

        return holder;
    }

    public void addItem(ChatItem item) {
        items.add(item);
        // The donation listener is called before the insert is announced and before the scroll.
        notifyDonation(item);
        // The new item sits at size minus 1. After adding a fifth item, position 4 is inserted and
        // scrolled to.
        notifyItemInserted(items.size() - 1);
        recyclerView.smoothScrollToPosition(items.size() - 1);
    }

    private void notifyDonation(ChatItem item) {
        if (item.getType() == ChatItem.Type.DONATION && donationListener != null) {
            // Donation items must carry a GiftMessage payload, because the cast fails otherwise.
            donationListener.onAction((GiftMessage) item.getPayload());
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself.
        return position;
    }
}
