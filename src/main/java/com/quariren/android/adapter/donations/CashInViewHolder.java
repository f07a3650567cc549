/*
 * Binds one product row: its description, a whole-number price, a picture, and dimming that shows
 * whether the gem wallet can pay for it. The product is stored in the clickable layout's tag so
 * the shared click listener can tell which product was picked. Binding errors are caught and
 * logged instead of crashing the list.
 */
package com.quariren.android.adapter.donations;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.engagement.WalletManager;
import com.quariren.android.utils.ImageViewUtils;
import com.quariren.sdk.model.Product;
import com.quariren.sdk.model.Wallet;

import java.text.NumberFormat;
import java.util.Map;

public class CashInViewHolder extends RecyclerView.ViewHolder {

    private TextView description, price;
    private ImageView image, priceIcon;
    private View layout;

    CashInViewHolder(View v, View.OnClickListener listener) {
        super(v);
        image = (ImageView) v.findViewById(R.id.cashin_image);
        description = (TextView) v.findViewById(R.id.cashin_description);
        price = (TextView) v.findViewById(R.id.cashin_price);
        priceIcon = (ImageView) v.findViewById(R.id.cashin_price_icon);
        layout = v.findViewById(R.id.list_item_cashin);
        // The listener goes on the inner layout, whose tag bind sets to the product.
        layout.setOnClickListener(listener);
    }

    void bind(Product p, int position) {
        if (p == null) return;
        try {
            layout.setTag(p);
            description.setText((String) p.getData().get("description"));
            double amount = p.getSourceAmount();
            // Formats with the default locale's integer format, e.g. 1500.0 shows as 1,500 in an
            // English locale.
            price.setText(NumberFormat.getIntegerInstance().format(amount));

            Wallet wallet = WalletManager.getInstance().getGemWallet();
            // With no gem wallet the balance counts as zero, so every product is dimmed.
            double coins = wallet != null ? wallet.getAmount().doubleValue() : 0;
            // Example: a balance of 100 and a price of 250 give 100 < 250, so all four views drop
            // to 0.4 alpha; a balance of 250 keeps them opaque.
            boolean displayAlpha = coins < amount;

            price.setAlpha(displayAlpha ? 0.4f : 1f);
            priceIcon.setAlpha(displayAlpha ? 0.4f : 1f);
            description.setAlpha(displayAlpha ? 0.4f : 1f);
            image.setAlpha(displayAlpha ? 0.4f : 1f);

            // The picture lookup has its own catch, so a missing or malformed pictures map only
            // skips the image and keeps the texts already set.
            try {
                @SuppressWarnings({"unchecked", "ConstantConditions"})
                String picture = (String) ((Map<String, Object>) p.getData().get("pictures")).get("android");
                ImageViewUtils.loadImage(image, picture);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
