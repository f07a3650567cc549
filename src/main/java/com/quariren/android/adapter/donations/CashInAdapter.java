/*
 * Lists purchasable products in a RecyclerView, with one CashInViewHolder per product. Every row
 * gets the same click listener, which finds its product in the row tag set by bind.
 */
package com.quariren.android.adapter.donations;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quariren.android.R;
import com.quariren.sdk.model.Product;

import java.util.List;

public class CashInAdapter extends RecyclerView.Adapter<CashInViewHolder> {

    private Activity activity;
    /**
     * Used as given and not copied; a null list shows no rows.
     */
    private List<Product> products;
    private View.OnClickListener clickListener;

    @Override
    public CashInViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the stored activity rather than the parent's context.
        View view = LayoutInflater.from(activity).inflate(R.layout.list_item_cashinout, parent, false);
        return new CashInViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(CashInViewHolder holder, int position) {
        if (products != null) {
            holder.bind(products.get(position), position);
        }
    }

    public CashInAdapter(Activity activity, List<Product> products, View.OnClickListener listener) {
        this.activity = activity;
        this.clickListener = listener;
        this.products = products;
    }

    @Override
    public int getItemCount() {
        // Returns zero for a null list, which matches the null check in onBindViewHolder.
        return products != null ? products.size() : 0;
    }

}
