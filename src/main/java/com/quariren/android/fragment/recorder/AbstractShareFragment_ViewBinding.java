/*
 * Butter Knife binding that fills AbstractShareFragment's three view fields from the inflated view
 * and clears them again in unbind.
 */
package com.quariren.android.fragment.recorder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class AbstractShareFragment_ViewBinding implements Unbinder {
  private AbstractShareFragment target;

  @UiThread
  public AbstractShareFragment_ViewBinding(AbstractShareFragment target, View source) {
    this.target = target;

    // The list and swipe views are looked up as optional, so they can be null in layouts that lack
    // them; the toolbar lookup is required.
    target.recyclerView = Utils.findOptionalViewAsType(source, R.id.app_recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findOptionalViewAsType(source, R.id.app_swipeLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.view_toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AbstractShareFragment target = this.target;
    // A second unbind fails here because the target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.toolbar = null;
  }
}
