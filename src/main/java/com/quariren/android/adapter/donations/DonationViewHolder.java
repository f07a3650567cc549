/*
 * Shows one donation product as its amount and picture, and reports a tap on it to the dialog
 * listener. The amount text turns pink when the coin balance is below the price and light
 * otherwise. bind keeps the product in a field that the click handler reads.
 */
package com.quariren.android.adapter.donations;

import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.dialogs.DonationsDialog.DonationsDialogListener;
import com.quariren.android.engagement.WalletManager;
import com.quariren.android.utils.ImageViewUtils;
import com.quariren.sdk.model.Product;

import java.util.Locale;

public class DonationViewHolder extends RecyclerView.ViewHolder {

    private TextView text;
    private ImageView image;
    private View layout;
    /**
     * Set by every bind, even to null, so a tap after binding null is ignored.
     */
    private Product product;
    private DonationsDialogListener listener;

    DonationViewHolder(View v, DonationsDialogListener listener) {
        super(v);
        this.listener = listener;
        image = (ImageView) v.findViewById(R.id.donation_image);
        text = (TextView) v.findViewById(R.id.donation_text);
        layout = v.findViewById(R.id.donation_layout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DonationViewHolder.this.listener != null && product != null) {
                    // Drops taps on holders that no longer have an adapter position.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    DonationViewHolder.this.listener.onProductSelected(product);
                }
            }
        });
    }

    void bind(Product p) {
        product = p;
        if (p == null) return;
        try {
            // The UK locale and %.0f give a whole number without grouping, e.g. 1500.0 shows as
            // 1500.
            text.setText(String.format(Locale.UK, "%.0f" ,p.getSourceAmount()));
            // Example: a balance of 50 and a price of 50 count as affordable, because the test is
            // >=.
            if (WalletManager.getInstance().getCoinBalance() >= p.getSourceAmount()) {
                text.setTextColor(ActivityCompat.getColor(text.getContext(), R.color.text_light));
            } else {
                text.setTextColor(ActivityCompat.getColor(text.getContext(), R.color.text_pink));
            }
            // A failing cast or lookup here is caught below, after the text and color are already
            // set.
            ImageViewUtils.loadImage(image, (String) p.getData().get("picture"));
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
