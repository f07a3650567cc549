/*
 * Binds three views from a layout into a UserSearchFragment's fields, and later clears them. The
 * constructor looks up each view by id in the source view and casts it to the expected type.
 * Unbind sets those fields back to null so the fragment stops holding the views, and it can be
 * called only once per binding.
 */
package com.quariren.android.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class UserSearchFragment_ViewBinding implements Unbinder {
  private UserSearchFragment target;

  @UiThread
  public UserSearchFragment_ViewBinding(UserSearchFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.userSearchRecyclerView, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.userSearchProgressBarContainer, "field 'progressBar'", FrameLayout.class);
    target.emptyViewContainer = Utils.findRequiredViewAsType(source, R.id.userSearchEmptyView, "field 'emptyViewContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserSearchFragment target = this.target;
    // A second call finds target already null and throws, so each binding must be unbound at most
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target reference first marks this binding as spent before the fragment's fields
    // are cleared.
    this.target = null;

    target.recyclerView = null;
    target.progressBar = null;
    target.emptyViewContainer = null;
  }
}
