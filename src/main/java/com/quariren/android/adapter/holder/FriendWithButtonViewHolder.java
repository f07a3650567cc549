/*
 * Holds a friend row's avatar, name and follow toggle views, which ButterKnife binds from the
 * given view in the constructor; callers fill these public fields directly.
 */
package com.quariren.android.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quariren.android.R;

public class FriendWithButtonViewHolder {
    @BindView(R.id.app_avatar_iv) public ImageView profile_avatar_iv;
    @BindView(R.id.app_profile_name_tv) public TextView profile_name_tv;
    @BindView(R.id.app_profile_follow_tb) public ToggleButton follow_tb;

    public FriendWithButtonViewHolder(View view) {
        ButterKnife.bind(this, view);
    }
}
