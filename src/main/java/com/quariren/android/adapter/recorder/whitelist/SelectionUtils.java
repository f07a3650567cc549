/*
 * Converts selections between the long[] form stored in a Bundle and Long collections, and handles
 * the select-all marker.
 */
package com.quariren.android.adapter.recorder.whitelist;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class SelectionUtils {
    // Marker id meaning every user is selected.
    public static final Long ALL_USERS_ID = Long.MAX_VALUE;
    
    /**
     * Returns null, not an empty set, for a null or empty array, so callers must handle null.
     */
    public static Collection<Long> toCollection(long[] selectedIds) {
        if (selectedIds != null && selectedIds.length != 0) {
            final Set<Long> set = new HashSet<>();
            for (long id : selectedIds) {
                set.add(id);
            }
            return set;
        } else {
            return null;
        }
    }
    
    /**
     * Evaluates to true for any non-null, non-empty collection, including one that holds only the
     * marker.
     */
    public static boolean hasSelection(Collection<Long> selected) {
        return selected != null && (selected.contains(ALL_USERS_ID) && selected.size() > 1 || selected.size() > 0);
    }
    
    /**
     * Returns null for a null or empty collection; element order follows the collection's
     * iterator.
     */
    public static long[] toLongArray(Collection<Long> selectedUserIds) {
        if (selectedUserIds != null && selectedUserIds.size() != 0) {
            Long[] tempArray = new Long[selectedUserIds.size()];
            long[] result = new long[selectedUserIds.size()];
            selectedUserIds.toArray(tempArray);
            for (int i = 0; i < tempArray.length; i++) {
                result[i] = tempArray[i];
            }
            return result;
        } else {
            return null;
        }
    }
    
    /**
     * Builds a new set, so the source collection is left unchanged.
     */
    public static Set<Long> withoutAll(Collection<Long> source) {
        final Set<Long> set = new HashSet<>(source);
        set.remove(SelectionUtils.ALL_USERS_ID);
        
        return set;
    }
}
