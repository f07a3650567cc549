/*
 * Loads the followers of the user held by the inherited state, in pages of 100, through
 * userRepository.getFollowers, with this adapter as the callback and the refresh state raised
 * first.
 */
package com.quariren.android.adapter;

import android.content.Context;

/**
 * Implements the primary user list.
 *
 */
public class PrimaryPagedAdapter extends PagedUserAdapter {

    public PrimaryPagedAdapter(Context context, RefreshHost refreshListener, Long userId) {
        super(context, refreshListener, userId);
    }

    @Override
    public void reload() {
        setRefreshing(true);
        userRepository.getFollowers(getUserId(), 0L, 100L, getFilteredItems(), this);
    }

    @Override
    public void loadMore() {
        setRefreshing(true);
        // The next offset is the last page's offset plus 100, so 0 becomes 100. Before any page
        // arrives it starts at 0.
        long offset = pagedUsers != null ? pagedUsers.getPagination().getOffset() + 100L : 0L;
        userRepository.getFollowers(getUserId(), offset, 100L, getFilteredItems(), this);
    }
}
