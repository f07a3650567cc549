/*
 * Connects the layout's views to AbsTvNowFragment's fields. The swipe layout and recycler are
 * optional lookups that may stay null, the new-live button is required and gets a debounced click
 * listener that calls onClickNewLiveButton, and the progress bar is a plain lookup. unbind nulls
 * every field and removes the click listener.
 */
package com.quariren.android.fragment.tv;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class AbsTvNowFragment_ViewBinding implements Unbinder {
  private AbsTvNowFragment target;

  /**
   * Kept so unbind can remove the click listener after the fragment's own field is cleared.
   */
  private View newLiveButtonView;

  @UiThread
  public AbsTvNowFragment_ViewBinding(final AbsTvNowFragment target, View source) {
    this.target = target;

    View view;
    target.swipeRefreshLayout = Utils.findOptionalViewAsType(source, R.id.app_swipeLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findOptionalViewAsType(source, R.id.app_recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.app_new_live_button, "method 'onClickNewLiveButton'");
    target.newlivebutton = view;
    newLiveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNewLiveButton();
      }
    });
    target.progressBarTvNow = source.findViewById(R.id.progressBarTvNow);
  }

  @Override
  @CallSuper
  public void unbind() {
    AbsTvNowFragment target = this.target;
    // A second unbind on the same binding throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.newlivebutton = null;
    target.progressBarTvNow = null;

    newLiveButtonView.setOnClickListener(null);
    newLiveButtonView = null;
  }
}
