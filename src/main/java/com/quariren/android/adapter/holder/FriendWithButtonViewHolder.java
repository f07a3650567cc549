package com.quariren.android.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Plain view holder for a user row with a follow toggle. Its fields are bound when it is built.
 */
public class FriendWithButtonViewHolder {
    @BindView public ImageView profile_avatar_iv;
    @BindView public TextView profile_name_tv;
    @BindView public ToggleButton follow_tb;

    public FriendWithButtonViewHolder(View view) {
        ButterKnife.bind(this, view);
    }
}
