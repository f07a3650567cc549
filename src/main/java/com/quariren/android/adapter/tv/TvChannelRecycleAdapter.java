/*
 * Story-and-selector stream list backed by the VodStreamListManager, with all row layout and
 * loading behaviour inherited from AbsTvStoryRecycleAdapter.
 */
package com.quariren.android.adapter.tv;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quariren.android.adapter.RefreshHost;
import com.quariren.android.stream.list.StreamListManager;
import com.quariren.android.stream.list.VodStreamListManager;
import com.quariren.android.fragment.tv.AbsTvNowFragment;

/**
 * The particular instance of the {@link AbsTvNowRecycleAdapter} backed by {@link VodStreamListManager}
 */
public class TvChannelRecycleAdapter extends AbsTvStoryRecycleAdapter {
    public TvChannelRecycleAdapter(RefreshHost callback, View.OnClickListener clickListener,
                                   RecyclerView.Adapter adapter, RecyclerView recyclerView,
                                   AbsTvNowFragment.CountListener countListener) {
        super(callback, clickListener, adapter, recyclerView, countListener);
    }

    @Override
    public StreamListManager getDataSource() {
        // A static instance, so it is already available when the base constructor calls this
        // method, and every adapter of this class reads the same manager.
        return VodStreamListManager.instance;
    }
}
