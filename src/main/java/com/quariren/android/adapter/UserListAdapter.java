/*
 * A RecyclerView adapter that shows users in single-choice rows and reports a tapped row's user to
 * a UserSelectionListener. The adapter is the click listener of every row. onClick casts the row
 * view's tag to User, so a row's tag must hold its user for the listener to receive it. setItems
 * replaces the list and addItems appends to it, and both redraw the whole set.
 */
package com.quariren.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quariren.android.R;
import com.quariren.android.adapter.holder.UserSearchViewHolder;
import com.quariren.sdk.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements a {@literal RecyclerView} adapter for a {@link User} type data set.
 * <p/>
 * {@link UserSearchViewHolder} is used to build the view and bind the data.
 *
 */

public class UserListAdapter<T extends User> extends RecyclerView.Adapter
        implements View.OnClickListener {

    /**
     * Starts as an empty list. setItems stores the caller's list itself, and later addItems calls
     * add to that list.
     */
    private List<T> items = new ArrayList<>();
    private UserSelectionListener selectionListener;

    public UserListAdapter(UserSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((UserSearchViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUserViewHolder(parent, viewType);
    }

    public UserSearchViewHolder createUserViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_1_singlechoice, parent, false);
        // One listener serves every row, and the tag tells the rows apart.
        itemView.setOnClickListener(this);
        return new UserSearchViewHolder(itemView);
    }

    public void bindViewHolder(UserSearchViewHolder holder, int position) {
        // The position indexes items directly, which matches getItemCount.
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (selectionListener != null) {
            // A null selection listener means taps are ignored.
            selectionListener.onUserSelected((User) v.getTag());
        }
    }

    public void addItems(List<T> pagedUsers) {
        // The whole set is redrawn here instead of only the appended range.
        this.items.addAll(pagedUsers);
        notifyDataSetChanged();
    }

    public interface UserSelectionListener {
        void onUserSelected(User user);
    }
}
