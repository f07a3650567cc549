/*
 * Connects DonorsFragment's four view fields to views found by id in the inflated layout, and
 * clears them again on unbind. The constructor fails if a required view is missing or has the
 * wrong type. unbind may run only once and throws on a second call. After unbind the fragment's
 * fields are null, which its progress and tab code checks for.
 */
package com.quariren.android.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class DonorsFragment_ViewBinding implements Unbinder {
  private DonorsFragment target;

  @UiThread
  public DonorsFragment_ViewBinding(DonorsFragment target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.app_tablayout, "field 'tabLayout'", TabLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.app_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.app_toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DonorsFragment target = this.target;
    // A null target means unbind already ran, so a second call fails here instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.tabLayout = null;
    target.recyclerView = null;
    target.toolbar = null;
  }
}
