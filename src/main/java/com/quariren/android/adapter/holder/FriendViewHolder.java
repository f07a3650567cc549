/*
 * Fills a list row for a user in a block or mute relation. It shows the avatar, the display name
 * with the adapter's current filter match highlighted, and a side button offering unblock or
 * unmute depending on the relation type. ButterKnife binds the views in the constructor. bind
 * always hides the following icon and the selection checkbox. The delete listener is attached to
 * the side button only for block and mute relations.
 */
package com.quariren.android.adapter.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quariren.android.R;
import com.quariren.android.adapter.TextHighlighter;
import com.quariren.android.utils.ImageLoader;
import com.quariren.sdk.model.Avatar;
import com.quariren.sdk.model.BlacklistRelation;
import com.quariren.sdk.model.CompactUser;

public class FriendViewHolder {
    @BindView(R.id.app_profile_selected_cb) public CheckBox profileAvatarCb;
    @BindView(R.id.app_avatar_iv) public ImageView profileAvatarIv;
    @BindView(R.id.app_profile_following_iv) public ImageView profileFollowingIv;
    @BindView(R.id.app_profile_name_tv) public TextView profileNameTv;
    @BindView(R.id.app_profile_side_btn) TextView profileSideLabelBtn;

    public FriendViewHolder(View view) {
        ButterKnife.bind(this, view);
    }

    public void bind(BlacklistRelation currentItem, Filterable adapter, ViewGroup parent, View.OnClickListener deleteListener) {
        CompactUser user = currentItem.getUser();
        // Requires user, profile and avatar to be non-null; this bind has no catch, so a null link
        // throws to the caller.
        Avatar avatar = user.getProfile().getAvatar();
        ImageLoader.loadImage(profileAvatarIv, avatar.getSmallSquare(), 3);
        if (profileAvatarCb != null) {
            profileAvatarCb.setVisibility(View.GONE);
        }
        profileNameTv.setText(TextHighlighter.highlightFilterMatch(user.getDisplayName(), adapter.getFilter()));

        profileFollowingIv.setVisibility(View.GONE);

        switch (currentItem.getType()) {
            case BLOCK:
                profileSideLabelBtn.setVisibility(View.VISIBLE);
                profileSideLabelBtn.setText(R.string.nl_unblock_word_btn);
                profileSideLabelBtn.setOnClickListener(deleteListener);
                break;
            case MUTE:
                profileSideLabelBtn.setVisibility(View.VISIBLE);
                profileSideLabelBtn.setText(R.string.nl_unmute_word_btn);
                profileSideLabelBtn.setOnClickListener(deleteListener);
                break;
            // Other types hide the button and clear its text; a click listener set by an earlier
            // bind stays attached.
            default:
                profileSideLabelBtn.setVisibility(View.GONE);
                profileSideLabelBtn.setText("");
                break;
        }
    }
}
