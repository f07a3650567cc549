/*
 * Connects the recycler and swipe layout to AbsTvTopFragment's fields when it binds, and unbind
 * clears both; a second unbind throws IllegalStateException.
 */
package com.quariren.android.fragment.tv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class AbsTvTopFragment_ViewBinding implements Unbinder {
  private AbsTvTopFragment target;

  @UiThread
  public AbsTvTopFragment_ViewBinding(AbsTvTopFragment target, View source) {
    this.target = target;

    // These lookups are required, so binding fails if the layout lacks either view; a getLayoutId
    // override must keep both ids.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.app_recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.app_swipeLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AbsTvTopFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.swipeRefreshLayout = null;
  }
}
