/*
 * Holds the avatar, name and follow-toggle views of one row in the viewer list, filled by
 * ButterKnife binding against the row's root view.
 */
package com.quariren.android.adapter.concurrentviewers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quariren.android.R;

class BottomSheetDialogViewHolder {

    @BindView(R.id.app_user_avatar_iv)
    ImageView userAvatarIv;

    @BindView(R.id.app_user_name_tv)
    TextView userNameTv;

    @BindView(R.id.app_user_follow_tb)
    ToggleButton userFollowTb;

    BottomSheetDialogViewHolder(View v) {
        ButterKnife.bind(this, v);
    }

}
