/*
 * Feeds a RecyclerView with a list of product values, each shown through an InAppViewHolder
 * inflated from the list_item_inapp layout. The RecyclerView callbacks delegate to
 * createItemViewHolder and bindItemViewHolder. The one click listener given to the constructor is
 * put on every holder's container. The list may be null, which gives zero items.
 */
package com.quariren.android.adapter.donations;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quariren.android.R;
import com.quariren.android.iap.util.Purchase2;
import com.quariren.domain.result.ProductValue;

import java.util.List;

public class DonorAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private View.OnClickListener clickListener;
    private List<ProductValue<Purchase2>> donors;

    public DonorAdapter(Activity activity, List<ProductValue<Purchase2>> donors, View.OnClickListener clickListener) {
        this.activity = activity;
        this.clickListener = clickListener;
        this.donors = donors;
    }

    public InAppViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.list_item_inapp, parent, false);
        return new InAppViewHolder(view, clickListener);
    }

    public void bindItemViewHolder(InAppViewHolder holder, int position) {
        // Position is expected in 0..size-1, as reported by getItemCount; a null list binds
        // nothing and leaves the holder as it was.
        if (donors != null)
            holder.bind(donors.get(position), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates InAppViewHolder instances.
        bindItemViewHolder((InAppViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        if (donors != null)
            return donors.size();
        else
            return 0;
    }


}
