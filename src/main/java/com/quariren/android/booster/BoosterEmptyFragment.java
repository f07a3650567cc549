/*
 * Shows a fixed placeholder screen for the booster section: the fragment inflates a shared
 * empty-state layout and fills it through NoContentViewHolder with a BoosterEmptyState model,
 * keeping no state of its own, so newInstance takes no arguments.
 */
package com.quariren.android.booster;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quariren.android.R;
import com.quariren.android.adapter.holder.NoContentViewHolder;
import com.quariren.android.fragment.BaseFragment;
import com.quariren.android.model.empty.BoosterEmptyState;

public class BoosterEmptyFragment extends BaseFragment {

    public static BoosterEmptyFragment newInstance() {
        return new BoosterEmptyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View layout = inflater.inflate(R.layout.empty_placeholder, container, false);

        // bind holder
        NoContentViewHolder holder = new NoContentViewHolder(layout);
        NoContentViewHolder.bindHolder(holder, new BoosterEmptyState());

        return layout;

    }

}
