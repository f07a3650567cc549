/*
 * Binds the single title view of a NoContentViewHolderBottomSheet from its row, throwing if
 * R.id.supTv is missing or is not a TextView. unbind clears it and throws IllegalStateException if
 * the binding was already cleared.
 */
package com.quariren.android.adapter.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class NoContentViewHolderBottomSheet_ViewBinding implements Unbinder {
  private NoContentViewHolderBottomSheet target;

  @UiThread
  public NoContentViewHolderBottomSheet_ViewBinding(NoContentViewHolderBottomSheet target, View source) {
    this.target = target;

    target.supTv = Utils.findRequiredViewAsType(source, R.id.supTv, "field 'supTv'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    NoContentViewHolderBottomSheet target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target here is what makes a repeated unbind fail.
    this.target = null;

    target.supTv = null;
  }
}
