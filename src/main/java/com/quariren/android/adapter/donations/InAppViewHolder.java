/*
 * Binds one purchasable product row: price and title come from the wrapped Purchase2, and
 * description and picture come from the product's data map. The container gets the shared click
 * listener in the constructor and is tagged with the product value on each bind, so the click
 * handler can recover which product was tapped.
 */
package com.quariren.android.adapter.donations;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.iap.util.Purchase2;
import com.quariren.android.utils.ImageViewUtils;
import com.quariren.domain.result.ProductValue;

public class InAppViewHolder extends RecyclerView.ViewHolder {
    private ImageView image;
    private TextView title;
    private TextView description;
    private TextView price;
    private View container;

    InAppViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.inapp_image);
        title = (TextView) itemView.findViewById(R.id.inapp_desctiption_1);
        description = (TextView) itemView.findViewById(R.id.inapp_desctiption_2);
        price = (TextView) itemView.findViewById(R.id.inapp_price);
        container = itemView.findViewById(R.id.list_item_in_app);
        container.setOnClickListener(clickListener);
    }

    void bind(ProductValue<Purchase2> productValue, int position) {
        // A null entry leaves the holder showing whatever it last bound.
        if (productValue == null) {
            return;
        }
        try {
            container.setTag(productValue);

            price.setText(productValue.getValue().getPrice());
            title.setText(productValue.getValue().getTitle());
            // The description is read as HTML text under the "description" key; a non-String value
            // makes the cast throw, and the catch below logs it.
            description.setText(Html.fromHtml((String) productValue.getProduct().getData().get("description")));

            ImageViewUtils.loadImage(image, (String) productValue.getProduct().getData().get("picture"));
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

}
