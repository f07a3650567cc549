/*
 * Connects PlayerEndOfLiveFragment's annotated fields and handlers to views in the inflated
 * layout. The constructor looks up each required view by id, assigns the fields and attaches
 * listeners. It keeps the views that carry listeners so that unbind can detach them and null out
 * every field. unbind may run only once; a second call throws.
 */
package com.quariren.android.eos;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class PlayerEndOfLiveFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private PlayerEndOfLiveFragment target;

  private View followToggleView;

  private View exploreMoreView;

  private View authorView;

  @UiThread
  public PlayerEndOfLiveFragment_ViewBinding(final PlayerEndOfLiveFragment target, View source) {
    this.target = target;

    View view;
    target.videoNotAvailableAuthorName = Utils.findRequiredViewAsType(source, R.id.videoNotAvailableAuthorName, "field 'videoNotAvailableAuthorName'", TextView.class);
    target.videoNotAvailableAvatarIv = Utils.findRequiredViewAsType(source, R.id.videoNotAvailableAvatarIv, "field 'videoNotAvailableAvatarIv'", ImageView.class);
    // One view serves as both the toggle field and the checked-change source, so it is looked up
    // once and cast.
    view = Utils.findRequiredView(source, R.id.videoNotAvailableFollowTb, "field 'videoNotAvailableFollowTb' and method 'onToggleFollowUnfollow'");
    target.videoNotAvailableFollowTb = Utils.castView(view, R.id.videoNotAvailableFollowTb, "field 'videoNotAvailableFollowTb'", ToggleButton.class);
    followToggleView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onToggleFollowUnfollow(button, isChecked);
      }
    });
    target.videoNotAvailableCountTv = Utils.findRequiredViewAsType(source, R.id.videoNotAvailableCountTv, "field 'videoNotAvailableCountTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.videoNotAvailableExploreMoreBt, "method 'onExploreMoreClick'");
    exploreMoreView = view;
    // DebouncingOnClickListener drops a repeat click that arrives in quick succession, so finish
    // is not triggered twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onExploreMoreClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.videoNotAvailableAuthor, "method 'onAuthorClick'");
    authorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAuthorClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayerEndOfLiveFragment target = this.target;
    // Prevents clearing the bindings twice, for example if onDestroyView runs again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoNotAvailableAuthorName = null;
    target.videoNotAvailableAvatarIv = null;
    target.videoNotAvailableFollowTb = null;
    target.videoNotAvailableCountTv = null;

    ((CompoundButton) followToggleView).setOnCheckedChangeListener(null);
    followToggleView = null;
    exploreMoreView.setOnClickListener(null);
    exploreMoreView = null;
    authorView.setOnClickListener(null);
    authorView = null;
  }
}
