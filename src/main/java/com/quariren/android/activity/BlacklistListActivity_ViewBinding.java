/*
 * Binds four views of a BlacklistListActivity into its fields, looked up by id in a source view,
 * and nulls them again on unbind. The constructor must run on the UI thread after the layout is
 * inflated. Unbind works only once: it clears the stored target first, so a second call finds null
 * and throws.
 */
package com.quariren.android.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class BlacklistListActivity_ViewBinding implements Unbinder {
  private BlacklistListActivity target;

  @UiThread
  public BlacklistListActivity_ViewBinding(BlacklistListActivity target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field name in its message if the id is missing or the
    // view has the wrong class.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.app_swipeLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'listView'", ListView.class);
    target.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.app_toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BlacklistListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.listView = null;
    target.emptyView = null;
    target.toolbar = null;
  }
}
