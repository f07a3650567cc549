/*
 * Keeps the live viewers of a stream in a SortedList ordered by user id and shows them as avatar
 * rows in a RecyclerView. The list's SortedListAdapterCallback forwards each insert, removal and
 * move straight to this adapter, so add, remove and clear update the view without explicit notify
 * calls. Changes are synchronized on the list, and ConcurrentViewerAdapter reads the same list
 * through getViewers.
 */
package com.quariren.android.adapter.concurrentviewers;

import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.util.SortedListAdapterCallback;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quariren.android.R;
import com.quariren.android.model.chat.TimedChatUser;
import com.quariren.android.utils.Logger2;

import java.util.List;

public class ConcurrentViewerRecyclerAdapter extends RecyclerView.Adapter<ConcurrentViewerViewHolder> {

    /**
     * Final and created in the constructor, so it is never null.
     */
    private final SortedList<TimedChatUser> viewers;

    private ConcurrentViewerViewHolder.OnAvatarClickListener listener;


    public ConcurrentViewerRecyclerAdapter(ConcurrentViewerViewHolder.OnAvatarClickListener listener) {
        super();
        this.listener = listener;
        // Order comes from the user id. An item that compares equal to one already present and is
        // equal to it replaces that item instead of adding a second row.
        this.viewers = new SortedList<>(TimedChatUser.class, new SortedListAdapterCallback<TimedChatUser>(this) {
            @Override
            public int compare(TimedChatUser user1, TimedChatUser user2) {
                return user1.getUserId().compareTo(user2.getUserId());
            }

            @Override
            public boolean areContentsTheSame(TimedChatUser oldItem, TimedChatUser newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(TimedChatUser item1, TimedChatUser item2) {
                return item1.equals(item2);
            }
        });

    }

    /**
     * Adds items one at a time, each with its own insert notification; a null list is ignored.
     * Example: adding [C, A] to [B] gives [A, B, C].
     */
    public void addAll(List<TimedChatUser> users) {
        if (users != null) {
            for (TimedChatUser user : users) {
                add(user);
            }
        }
    }

    public void add(TimedChatUser user) {
        synchronized (this.viewers) {
            this.viewers.add(user);
        }
    }

    public void remove(TimedChatUser user) {
        synchronized (this.viewers) {
            // The item is located by comparison and equals; whether it was found is only logged.
            boolean removed = this.viewers.remove(user);
            Logger2.log("ConcurrentViewersRecyclerAdapter", "removed: " + removed);
        }
    }

    public void clear() {
        synchronized (this.viewers) {
            this.viewers.clear();
        }
    }

    public SortedList<TimedChatUser> getViewers() {
        return viewers;
    }

    @Override
    public ConcurrentViewerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_concurrent_viewer, parent, false);
        return new ConcurrentViewerViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(ConcurrentViewerViewHolder holder, int position) {
        if (viewers != null) {
            holder.bind(viewers.get(holder.getAdapterPosition()));
        }
    }


    @Override
    public int getItemCount() {
        return viewers != null ? viewers.size() : -1;
    }

}
