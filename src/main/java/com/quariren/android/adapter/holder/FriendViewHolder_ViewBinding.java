/*
 * Looks up each of the five views a FriendViewHolder needs in the given row view and assigns them,
 * type-checked, to the holder's fields. findRequiredViewAsType throws if an id is missing or the
 * view has another type. unbind nulls every field and works once per binding, throwing
 * IllegalStateException when called again.
 */
package com.quariren.android.adapter.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class FriendViewHolder_ViewBinding implements Unbinder {
  private FriendViewHolder target;

  @UiThread
  public FriendViewHolder_ViewBinding(FriendViewHolder target, View source) {
    this.target = target;

    // Required here even though FriendViewHolder.bind checks the checkbox for null.
    target.profileAvatarCb = Utils.findRequiredViewAsType(source, R.id.app_profile_selected_cb, "field 'profileAvatarCb'", CheckBox.class);
    target.profileAvatarIv = Utils.findRequiredViewAsType(source, R.id.app_avatar_iv, "field 'profileAvatarIv'", ImageView.class);
    target.profileFollowingIv = Utils.findRequiredViewAsType(source, R.id.app_profile_following_iv, "field 'profileFollowingIv'", ImageView.class);
    target.profileNameTv = Utils.findRequiredViewAsType(source, R.id.app_profile_name_tv, "field 'profileNameTv'", TextView.class);
    target.profileSideLabelBtn = Utils.findRequiredViewAsType(source, R.id.app_profile_side_btn, "field 'profileSideLabelBtn'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    FriendViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields, which is what makes a second unbind fail at the check
    // above.
    this.target = null;

    target.profileAvatarCb = null;
    target.profileAvatarIv = null;
    target.profileFollowingIv = null;
    target.profileNameTv = null;
    target.profileSideLabelBtn = null;
  }
}
