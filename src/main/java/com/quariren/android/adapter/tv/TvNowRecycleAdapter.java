/*
 * Story-and-selector stream list backed by the LiveStreamListManager; everything except the data
 * source comes from AbsTvStoryRecycleAdapter.
 */
package com.quariren.android.adapter.tv;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quariren.android.adapter.RefreshHost;
import com.quariren.android.stream.list.LiveStreamListManager;
import com.quariren.android.stream.list.StreamListManager;
import com.quariren.android.fragment.tv.AbsTvNowFragment;

/**
 * The {@link AbsTvNowRecycleAdapter} implementation for TEEVY Now functionality
 */
public class TvNowRecycleAdapter extends AbsTvStoryRecycleAdapter {

    public TvNowRecycleAdapter(RefreshHost callback, View.OnClickListener clickListener,
                               RecyclerView.Adapter adapter, RecyclerView recyclerView,
                               AbsTvNowFragment.CountListener countListener) {
        super(callback, clickListener, adapter, recyclerView, countListener);
    }

    @Override
    public StreamListManager getDataSource() {
        // A static instance, available already when the base constructor calls this method and
        // shared by every adapter of this class.
        return LiveStreamListManager.instance;
    }
}
