/*
 * Binds the fragment's recycler and swipe layout from the inflated root view, and clears both
 * fields again on unbind.
 */
package com.quariren.android.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class UserDetailFragment_ViewBinding implements Unbinder {
  private UserDetailFragment target;

  @UiThread
  public UserDetailFragment_ViewBinding(UserDetailFragment target, View source) {
    this.target = target;

    // Both lookups are required, so a layout missing either id fails at bind time.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.app_recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.app_swipeLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserDetailFragment target = this.target;
    // A second unbind throws because the first one nulled target.
    if ( target == null ) {
      throw new IllegalStateException( "Bindings already cleared." );
    }
    this.target = null;

    target.recyclerView = null;
    target.swipeRefreshLayout = null;
  }
}
