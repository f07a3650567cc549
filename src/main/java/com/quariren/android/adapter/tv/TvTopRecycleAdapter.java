package com.quariren.android.adapter.tv;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quariren.android.user.list.BaseUserListManager;
import com.quariren.android.user.list.UserListManager;

/**
 * {@link TvTopRecycleAdapter} keeps track of displaying the Top Users
 */
public class TvTopRecycleAdapter extends AbsTvTopRecycleAdapter {


    /**
     * Constructor of {@link TvTopRecycleAdapter}
     *
     * @param activity      The instance of {@link android.app.Activity}
     * @param recyclerView  The instance of {@link RecyclerView} owned by Adapter type
     * @param clickListener The instance of {@link View.OnClickListener} to pick view clicks
     * @param compactLayout Whether the horizontal item layout is used
     */
    public TvTopRecycleAdapter(Activity activity, RecyclerView recyclerView, SwipeRefreshLayout refreshLayout, View.OnClickListener clickListener, boolean compactLayout, boolean atNow) {
        super(activity, recyclerView, refreshLayout, clickListener, compactLayout, atNow);
    }

    /**
     * Count changes are ignored; the row count is always read from the data source.
     */
    @Override
    public void onItemCountChanged(int count) {

    }

    /**
     * Gets the instance of {@link BaseUserListManager} for getting the top users
     *
     * @return The {@link UserListManager} instance responsible for top users requesting
     */
    @Override
    public BaseUserListManager getDataSource() {
        // Returns the shared UserListManager instance, so every adapter of this type reads and
        // listens to the same list.
        return UserListManager.getInstance();
    }
}
