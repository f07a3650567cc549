/*
 * Links each annotated field of a BottomSheetDialogViewHolder to its view in the given row, and
 * unbind clears those fields again. The target reference is kept so that unbind can null it, which
 * makes a second unbind call fail.
 */
package com.quariren.android.adapter.concurrentviewers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class BottomSheetDialogViewHolder_ViewBinding implements Unbinder {
  private BottomSheetDialogViewHolder target;

  @UiThread
  public BottomSheetDialogViewHolder_ViewBinding(BottomSheetDialogViewHolder target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a view of the wrong type throws instead of
    // leaving a null field.
    target.userAvatarIv = Utils.findRequiredViewAsType(source, R.id.app_user_avatar_iv, "field 'userAvatarIv'", ImageView.class);
    target.userNameTv = Utils.findRequiredViewAsType(source, R.id.app_user_name_tv, "field 'userNameTv'", TextView.class);
    target.userFollowTb = Utils.findRequiredViewAsType(source, R.id.app_user_follow_tb, "field 'userFollowTb'", ToggleButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BottomSheetDialogViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userAvatarIv = null;
    target.userNameTv = null;
    target.userFollowTb = null;
  }
}
