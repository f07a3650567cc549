/*
 * Holds the selected user ids for the whitelist, with the ALL_USERS_ID marker standing for
 * select-all. While the marker is present every id reads as selected, including users loaded
 * later. The adapter reference is used only to snapshot the loaded ids in selectAll.
 */
package com.quariren.android.adapter.recorder.whitelist;

import android.os.Bundle;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class SelectedUsers {
    private final Set<Long> selectedIds = new HashSet<>();
    private final WhiteListAdapter adapter;
    
    public SelectedUsers(WhiteListAdapter adapter) {
        this.adapter = adapter;
    }
    
    public void setSelectedIds(Collection<Long> ids) {
        selectedIds.clear();
        selectedIds.addAll(ids);
    }
    
    /**
     * With the marker present, toggling any user deselects it and drops the marker, while ids
     * already in the set stay selected. Example: toggling 9 on {marker, 5, 7} gives {5, 7}.
     */
    public void toggle(Long id) {
        if (selectedIds.contains(id) || selectedIds.contains(SelectionUtils.ALL_USERS_ID)) {
            selectedIds.remove(id);
            selectedIds.remove(SelectionUtils.ALL_USERS_ID);
        } else {
            selectedIds.add(id);
        }
    }
    
    public boolean isSelected(Long id) {
        return selectedIds.contains(id) || selectedIds.contains(SelectionUtils.ALL_USERS_ID);
    }
    
    public void saveToBundle(Bundle outMemoryState, String key) {
        HashSet<Long> set = new HashSet<>(selectedIds);
        if (isAllSelected()) {
            set.add(SelectionUtils.ALL_USERS_ID);
        }
        outMemoryState.putLongArray(key, SelectionUtils.toLongArray(set));
    }
    
    /**
     * Returns the live set, with the marker included when present.
     */
    public Collection<Long> getSelectedIds() {
        return selectedIds;
    }
    
    public boolean isAllSelected() {
        return selectedIds.contains(SelectionUtils.ALL_USERS_ID);
    }
    
    public void clear() {
        selectedIds.clear();
    }
    
    public void selectAll() {
        selectedIds.add(SelectionUtils.ALL_USERS_ID);
        selectedIds.addAll(adapter.getLoadedUserIds());
    }
    
    /**
     * The marker is not counted, so {marker, 5, 7} gives 2.
     */
    public int getSelectedCount() {
        return selectedIds.contains(SelectionUtils.ALL_USERS_ID) ? selectedIds.size() - 1 : selectedIds.size();
    }
    
    public void addSelectedIf(Long id, boolean condition) {
        if (condition) {
            selectedIds.add(id);
        }
    }
}
