/*
 * Gives AbsTvNowFragment a TvChannelRecycleAdapter, turns on the new-live button and tags streams
 * opened here with the "fromTvNew" source.
 */
package com.quariren.android.fragment.tv;

import com.quariren.android.adapter.tv.AbsTvNowRecycleAdapter;
import com.quariren.android.adapter.tv.TvChannelRecycleAdapter;

public class TvNowFragment extends AbsTvNowFragment {

    @Override
    protected AbsTvNowRecycleAdapter createAdapter() {
        return new TvChannelRecycleAdapter(this, this, getAdapter(),
                recyclerView, countListener);
    }

    @Override
    protected boolean showsNewLiveButton() {
        return true;
    }

    @Override
    protected String getSourceTag() {
        return "fromTvNew";
    }
}
