/*
 * Shows one user as a search result row with avatar and name, using the platform's standard list
 * ids; bind always hides the checkbox that the layout contains.
 */
package com.quariren.android.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quariren.android.utils.ImageLoader;
import com.quariren.sdk.model.User;

public class UserSearchViewHolder extends RecyclerView.ViewHolder {

    @BindView(android.R.id.icon)
    ImageView avatar;
    @BindView(android.R.id.checkbox)
    CheckBox checkBox;
    @BindView(android.R.id.text1)
    TextView name;

    public void bind(User user) {
        // The user is stored as the row's tag so listeners on the row can read which user it
        // shows.
        this.itemView.setTag(user);

        this.checkBox.setVisibility(View.GONE);

        ImageLoader.loadImage(this.avatar,
                user.getProfile().getAvatar().getSmallSquare(),
                3);

        this.name.setText(user.getDisplayName());
    }

    public UserSearchViewHolder(final View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
