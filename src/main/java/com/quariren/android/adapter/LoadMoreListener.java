package com.quariren.android.adapter;

/**
 * Listener interface for the LoadMore actions.
 *
 */
public interface LoadMoreListener<T> {

    /**
     * Requests the next page after the data already loaded.
     */
    void loadMore();
}
