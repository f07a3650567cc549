/*
 * Fills TagPlaceFragment's view fields from the inflated layout and throws if a required view is
 * missing or of the wrong type. Clicks on the selection label are routed to
 * onSelectedPlaceRemoveClick. unbind nulls those fields and detaches the listener; it works once,
 * and a second call throws IllegalStateException.
 */
package com.quariren.android.fragment.recorder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class TagPlaceFragment_ViewBinding implements Unbinder {
  private TagPlaceFragment target;

  /**
   * Kept so unbind can still remove the click listener after the fragment's field has been
   * cleared.
   */
  private View selectionView;

  @UiThread
  public TagPlaceFragment_ViewBinding(final TagPlaceFragment target, View view) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(view, R.id.view_toolbar, "field 'toolbar'", Toolbar.class);
    View selection = Utils.findRequiredView(view, android.R.id.text1,
        "field 'selectionTv' and method 'onSelectedPlaceRemoveClick'");
    target.selectionTv = Utils.castView(selection, android.R.id.text1, "field 'selectionTv'", CheckedTextView.class);
    selectionView = selection;
    // The debouncing listener filters rapid repeat clicks, so a double tap clears the place once.
    selection.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSelectedPlaceRemoveClick();
      }
    });
    target.swipeLayout = Utils.findRequiredViewAsType(view, R.id.app_swipeLayout, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(view, android.R.id.list, "field 'listView'", ListView.class);
    target.emptyView = Utils.findRequiredView(view, android.R.id.empty, "field 'emptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TagPlaceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind call throw.
    this.target = null;

    target.toolbar = null;
    target.selectionTv = null;
    target.swipeLayout = null;
    target.listView = null;
    target.emptyView = null;

    selectionView.setOnClickListener(null);
    selectionView = null;
  }
}
