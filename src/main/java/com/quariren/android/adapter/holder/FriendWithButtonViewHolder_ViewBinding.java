/*
 * Assigns the avatar image, name text and follow toggle of a FriendWithButtonViewHolder from the
 * row view. It fails immediately when any id is missing or points to the wrong view type. unbind
 * nulls the three fields and may run only once per binding; a repeat call throws
 * IllegalStateException.
 */
package com.quariren.android.adapter.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class FriendWithButtonViewHolder_ViewBinding implements Unbinder {
  private FriendWithButtonViewHolder target;

  @UiThread
  public FriendWithButtonViewHolder_ViewBinding(FriendWithButtonViewHolder target, View source) {
    this.target = target;

    target.profile_avatar_iv = Utils.findRequiredViewAsType(source, R.id.app_avatar_iv, "field 'profile_avatar_iv'", ImageView.class);
    target.profile_name_tv = Utils.findRequiredViewAsType(source, R.id.app_profile_name_tv, "field 'profile_name_tv'", TextView.class);
    target.follow_tb = Utils.findRequiredViewAsType(source, R.id.app_profile_follow_tb, "field 'follow_tb'", ToggleButton.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    FriendWithButtonViewHolder target = this.target;
    // target is nulled right after this check, which is what makes the second call fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profile_avatar_iv = null;
    target.profile_name_tv = null;
    target.follow_tb = null;
  }
}
