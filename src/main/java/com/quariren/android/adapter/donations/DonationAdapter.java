/*
 * Lists donation products in a RecyclerView, and each row reports the product picked to the dialog
 * listener. Products are bound by position from the list given at construction.
 */
package com.quariren.android.adapter.donations;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quariren.android.R;
import com.quariren.android.dialogs.DonationsDialog.DonationsDialogListener;
import com.quariren.sdk.model.Product;

import java.util.List;

public class DonationAdapter extends RecyclerView.Adapter<DonationViewHolder> {

    private Context context;
    /**
     * Used as given and not copied, so changes the caller makes show up only after a notify call.
     */
    private List<Product> products;
    private DonationsDialogListener listener;

    @Override
    public DonationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the stored context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_donation, parent, false);
        return new DonationViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(DonationViewHolder holder, int position) {
        if (products != null) {
            // A null list binds nothing.
            holder.bind(products.get(position));
        }
    }

    public DonationAdapter(Context context, List<Product> products, DonationsDialogListener listener) {
        this.context = context;
        this.listener = listener;
        this.products = products;
    }

    @Override
    public int getItemCount() {
        return products != null ? products.size() : -1;
    }

}
