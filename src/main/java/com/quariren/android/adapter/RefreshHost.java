/*
 * Lets an adapter drive a host's refresh indicator and reach its SwipeRefreshLayout.
 */
package com.quariren.android.adapter;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Adds refreshing action host
 *
 */

public interface RefreshHost {
    void setRefreshing(boolean refreshing);
    SwipeRefreshLayout getSwipeRefreshLayout();
}
