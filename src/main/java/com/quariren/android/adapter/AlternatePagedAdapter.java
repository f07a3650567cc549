/*
 * Loads the following list of the user held by the inherited state, in pages of 100, through
 * userRepository.getFollowing, with this adapter as the callback and the refresh state raised
 * first.
 */
package com.quariren.android.adapter;

import android.content.Context;

/**
 * Implements the secondary user list.
 *
 */
public class AlternatePagedAdapter extends PagedUserAdapter {

    public AlternatePagedAdapter(Context context, RefreshHost refreshListener, Long userId) {
        super(context, refreshListener, userId);
    }

    @Override
    public void reload() {
        setRefreshing(true);
        userRepository.getFollowing(getUserId(), 0L, 100L, getFilteredItems(), this);
    }

    @Override
    public void loadMore() {
        setRefreshing(true);
        // The next offset is the last page's offset plus 100, so 200 becomes 300. Before any page
        // arrives it starts at 0.
        long offset = pagedUsers != null ? pagedUsers.getPagination().getOffset() + 100L : 0L;
        userRepository.getFollowing(getUserId(), offset, 100L, getFilteredItems(), this);
    }
}
