/*
 * Shows the followers of one user as a checkable list, loaded 100 at a time by search text, and
 * tracks which of them are selected. Paging requests go to the repository with this adapter as the
 * callback, and binding a row near the end can start the next page. Until the first matching
 * response the list has no rows; after it, a single placeholder row appears if no users came back.
 * Selection lives in SelectedUsers, and toggle, select-all and clear each redraw the whole list.
 */
package com.quariren.android.adapter.recorder.whitelist;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.quariren.android.R;
import com.quariren.android.model.empty.SearchEmptyState;
import com.quariren.android.utils.IdGenerator;
import com.quariren.sdk.model.CompactUser;
import com.quariren.sdk.model.PagedCompactUsers;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WhiteListAdapter extends PagedCompactUserAdapter<PagedCompactUsers> {
    
    /**
     * Created with this adapter so selectAll can read the loaded ids; it is initialized before the
     * constructor body uses it.
     */
    private final SelectedUsers selection = new SelectedUsers(this);
    
    /**
     * Collects the ids of all users loaded so far, without duplicates; the set is empty before the
     * first page.
     */
    public Collection<Long> getLoadedUserIds() {
        final Set<Long> ids = new HashSet<>();
        List<CompactUser> users = getUsers();
        if (users != null) {
            for (CompactUser user : users) {
                ids.add(user.getId());
            }
        }
        return ids;
    }
    
    /**
     * A null selection, which toCollection gives for an empty saved array, leaves nothing
     * selected.
     */
    public WhiteListAdapter(Long userId, WhiteListCallback callback, Collection<Long> selected) {
        super(userId, callback);
        if (selected != null) {
            selection.setSelectedIds(selected);
        }
    }
    
    /**
     * Stores the selection as a long array under key; an empty selection is stored as null.
     */
    public void saveState(Bundle outMemoryState, String key) {
        Log.e("WhiteListAdapter", String.format("save(Bundle %s, String %s)", outMemoryState.toString(), key));
        if (selection != null) {
            selection.saveToBundle(outMemoryState, key);
        }
    }
    
    public void toggleSelection(Long id) {
        if (selection != null) {
            selection.toggle(id);
            notifyDataSetChanged();
        }
    }
    
    public Collection<Long> getSelectedIds() {
        return selection.getSelectedIds();
    }
    
    public int getSelectedCount() {
        return selection.getSelectedCount();
    }
    
    public void selectAll() {
        selection.selectAll();
        notifyDataSetChanged();
    }
    
    public void clearSelection() {
        selection.clear();
        notifyDataSetChanged();
    }
    
    public boolean isAllSelected() {
        return selection.isAllSelected();
    }
    
    public SelectedUsers getSelection() {
        return selection;
    }
    
    public void loadNextPage() {
        // Setting refreshing first keeps shouldLoadMore from firing again while this page is
        // pending.
        setRefreshing(true);
        getRepository().getFollowers(
                getUserId(),
                getNextOffset(),
                100L,
                getQuery(),
                this
        );
    }
    
    @Override
    public void loadFirstPage() {
        // Offset 0 makes the response replace the current list rather than extend it.
        setRefreshing(true);
        getRepository().getFollowers(
                getUserId(),
                0L,
                100L,
                getQuery(),
                this
        );
    }
    
    public void refreshIfIdle() {
        if (!isRefreshing()) {
            loadFirstPage();
        }
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (ViewType.fromPosition(viewType)) {
            case TEEVY_PLACEHOLDER:
                return new WhiteListEmptyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.private_invite_empty, parent, false));
            default:
                return new WhiteListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.private_invite_item, parent, false));
        }
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (ViewType.fromPosition(getItemViewType(position))) {
            case TEEVY_PLACEHOLDER:
                if (holder instanceof WhiteListEmptyHolder) {
                    ((WhiteListEmptyHolder) holder).bind(new SearchEmptyState(getQuery()));
                }
                break;
            case COMPACT_USER:
                if (holder instanceof WhiteListViewHolder) {
                    // Paging is checked before binding, so rows within 100 of the end prefetch the
                    // next page.
                    if (shouldLoadMore(position)) {
                        loadNextPage();
                    }
            
                    CompactUser user = getUserAt(position);
                    if (user != null) {
                        ((WhiteListViewHolder) holder).bind(user, this);
                    }
                }
                break;
            default:
                break;
        }
    }
    
    private CompactUser getUserAt(int position) {
        return getUsers() != null ? getUsers().get(position) : null;
    }
    
    @Override
    public int getItemCount() {
        // Three cases: with no matching response yet the count is 0, an empty result gives 1
        // placeholder row, and otherwise it is the user count.
        return getLoading().get() ? (super.getItemCount() == 0 ? 1 : super.getItemCount()) : 0;
    }
    
    @Override
    public int getItemViewType(int position) {
        // Uses the raw list size, not the overridden count, so the placeholder type is chosen only
        // when no users are loaded.
        if (super.getItemCount() == 0) {
            return ViewType.TEEVY_PLACEHOLDER.ordinal();
        } else {
            return ViewType.COMPACT_USER.ordinal();
        }
    }
    
    @Override
    public long getItemId(int position) {
        if (super.getItemCount() == 0) {
            // The single placeholder row gets the enum ordinal as its id; user rows use the user's
            // hashCode.
            return ViewType.TEEVY_PLACEHOLDER.ordinal();
        } else {
            CompactUser user = getUserAt(position);
            return user != null ? user.hashCode() : IdGenerator.getRandom().nextLong();
        }
    }
    
    enum ViewType {
        COMPACT_USER, TEEVY_PLACEHOLDER;
        
        /**
         * Finds the constant whose ordinal equals the argument; any other value falls back to
         * COMPACT_USER.
         */
        public static ViewType fromPosition(int position) {
            for (ViewType type : values()) {
                if (type.ordinal() == position) {
                    return type;
                }
            }
            return COMPACT_USER;
        }
    }
}
