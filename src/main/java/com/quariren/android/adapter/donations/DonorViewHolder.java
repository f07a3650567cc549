/*
 * Shows one donor row: avatar, display name, total donated amount and, for the first three
 * positions, a numbered medal badge. The constructor looks up the row's views and puts the shared
 * click listener on the content view. bind fills the views and tags the content view with the
 * donor, so a click handler can read the donor back from the tag. Any exception while binding is
 * printed and logged to Crashlytics instead of propagating.
 */
package com.quariren.android.adapter.donations;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.utils.ImageLoader;
import com.quariren.sdk.model.Donor;

import java.text.NumberFormat;
import java.util.Locale;

public class DonorViewHolder extends RecyclerView.ViewHolder {

    private ImageView avatar;
    private TextView name;
    private TextView donatedAmount;
    private TextView position;
    private View content;

    DonorViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        avatar = (ImageView) itemView.findViewById(R.id.list_item_donor_avatar_iv);
        name = (TextView) itemView.findViewById(R.id.list_item_donor_name_tv);
        donatedAmount = (TextView) itemView.findViewById(R.id.list_item_donor_donated_amount_tv);
        position = (TextView) itemView.findViewById(R.id.list_item_donor_position_tv);
        content = itemView.findViewById(R.id.list_item_donor_content);

        content.setOnClickListener(clickListener);
    }

    void bind(Donor donor, int position, CompoundButton.OnCheckedChangeListener clickListener) {
        if (donor == null) {
            return;
        }
        try {
            // The tag is set first, so even if a later lookup on the donor throws, the tapped view
            // still carries this donor.
            content.setTag(donor);

            name.setText(donor.getUser().getDisplayName());
            // The user, profile and avatar chain throws on any null link; the catch below absorbs
            // it, and views not yet reached keep their values from an earlier bind.
            ImageLoader.loadImage(avatar, donor.getUser().getProfile().getAvatar().getSmallSquare(), 3);

            // Rounds to a whole number with the default locale's grouping, e.g. 12345 becomes
            // "12,345" in an English locale.
            String helper = NumberFormat.getIntegerInstance().format(donor.getTotalAmount());
            donatedAmount.setText(helper);
            // Positions 0, 1 and 2 show 1, 2 and 3 on gold, silver and bronze; any other position
            // hides the badge so a recycled row drops an old one. Locale.UK keeps ASCII digits
            // whatever the device locale.
            switch (position) {
                case 0:
                    this.position.setVisibility(View.VISIBLE);
                    this.position.setText(String.format(Locale.UK, "%d", position + 1));
                    this.position.setBackgroundResource(R.drawable.app_bg_badge_gold);
                    break;
                case 1:
                    this.position.setVisibility(View.VISIBLE);
                    this.position.setText(String.format(Locale.UK, "%d", position + 1));
                    this.position.setBackgroundResource(R.drawable.app_bg_badge_silver);
                    break;
                case 2:
                    this.position.setVisibility(View.VISIBLE);
                    this.position.setText(String.format(Locale.UK, "%d", position + 1));
                    this.position.setBackgroundResource(R.drawable.app_bg_badge_bronze);
                    break;
                default:
                    this.position.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @LayoutRes
    public static int getLayoutRes() {
        return R.layout.item_donor;
    }
}
