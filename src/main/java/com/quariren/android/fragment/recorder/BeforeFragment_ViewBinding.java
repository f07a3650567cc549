/*
 * Connects the BeforeFragment's view fields and click handlers to the views of an inflated layout,
 * and undoes that link again. The constructor looks up each view by id under the given root,
 * checks it against the expected widget type and stores it on the target. For clickable views it
 * also keeps the view in a field of its own and attaches a listener that forwards clicks to a
 * method of the target. unbind() is meant to run once after construction: it clears the target's
 * fields, detaches the listeners and throws if called again.
 */
package com.quariren.android.fragment.recorder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class BeforeFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind(); a null value marks the bindings as already
   * cleared.
   */
  private BeforeFragment target;

  /**
   * Kept only so unbind() can remove the click listeners; these are separate from the target's
   * fields, and the back view has no target field at all.
   */
  private View goLiveView;
  private View inviteView;
  private View flipCameraView;
  private View tagPlaceView;
  private View twitterView;
  private View shareView;
  private View backView;

  @UiThread
  public BeforeFragment_ViewBinding(final BeforeFragment target, View source) {
    this.target = target;

    View view;
    // The description string is used only in the error message; findRequiredView throws if the
    // layout has no view with this id, so a missing id fails at bind time, not on the first click.
    view = Utils.findRequiredView(source, R.id.before_fragment_go_live_bt, "field 'goLiveButton' and method 'onGoLiveClick'");
    // castView fails with an exception if the found view is not a Button, so the field type and
    // the layout widget must agree.
    target.goLiveButton = Utils.castView(view, R.id.before_fragment_go_live_bt, "field 'goLiveButton'", Button.class);
    goLiveView = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession, so one tap
    // calls onGoLiveClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGoLiveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.before_fragment_invite_bt, "field 'inviteButton' and method 'onPrivateBtClick'");
    target.inviteButton = Utils.castView(view, R.id.before_fragment_invite_bt, "field 'inviteButton'", Button.class);
    inviteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPrivateBtClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.app_before_fragment_flip_camera, "field 'flipCameraBt' and method 'onFlipCameraClick'");
    target.flipCameraBt = Utils.castView(view, R.id.app_before_fragment_flip_camera, "field 'flipCameraBt'", ImageButton.class);
    flipCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFlipCameraClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.before_fragment_tag_place_bt, "field 'beforeFragmentTagPlaceBt' and method 'onTagPlaceClick'");
    target.beforeFragmentTagPlaceBt = Utils.castView(view, R.id.before_fragment_tag_place_bt, "field 'beforeFragmentTagPlaceBt'", ImageButton.class);
    tagPlaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTagPlaceClick();
      }
    });
    // The message field is only bound, with no click handler, so it needs no entry in the listener
    // fields.
    target.messageEt = Utils.findRequiredViewAsType(source, R.id.app_title_et, "field 'messageEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.app_twitter_bt, "field 'twitterBt' and method 'onTwitterClick'");
    target.twitterBt = Utils.castView(view, R.id.app_twitter_bt, "field 'twitterBt'", ImageButton.class);
    twitterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTwitterClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.app_share_more_bt, "field 'shareButton' and method 'onShareMoreBtClick'");
    target.shareButton = Utils.castView(view, R.id.app_share_more_bt, "field 'shareButton'", ImageButton.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareMoreBtClick();
      }
    });
    // These three are bound as plain View, so no type check is made.
    target.beforeButtonBarPublic = Utils.findRequiredView(source, R.id.before_button_bar_public, "field 'beforeButtonBarPublic'");
    target.beforeButtonBarPrivate = Utils.findRequiredView(source, R.id.before_button_bar_private, "field 'beforeButtonBarPrivate'");
    target.beforeChannelsContainer = Utils.findRequiredView(source, R.id.before_channels_container, "field 'beforeChannelsContainer'");
    target.selectCategoryRecyclerView = Utils.findRequiredViewAsType(source, R.id.channel_selector_recycler_view, "field 'selectCategoryRecyclerView'", RecyclerView.class);
    target.beforeFragmentPrivateTv = Utils.findRequiredView(source, R.id.before_fragment_private_tv, "field 'beforeFragmentPrivateTv'");
    // Only a click handler is bound here; the target has no field for the back view.
    view = Utils.findRequiredView(source, R.id.app_before_fragment_back, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
  }

  /**
   * Target fields are cleared before the listeners are detached; every listener field is
   * dereferenced, so unbind() relies on the constructor having completed.
   */
  @Override
  @CallSuper
  public void unbind() {
    BeforeFragment target = this.target;
    // A second call finds target already null and throws instead of touching the cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.goLiveButton = null;
    target.inviteButton = null;
    target.flipCameraBt = null;
    target.beforeFragmentTagPlaceBt = null;
    target.messageEt = null;
    target.twitterBt = null;
    target.shareButton = null;
    target.beforeButtonBarPublic = null;
    target.beforeButtonBarPrivate = null;
    target.beforeChannelsContainer = null;
    target.selectCategoryRecyclerView = null;
    target.beforeFragmentPrivateTv = null;

    goLiveView.setOnClickListener(null);
    goLiveView = null;
    inviteView.setOnClickListener(null);
    inviteView = null;
    flipCameraView.setOnClickListener(null);
    flipCameraView = null;
    tagPlaceView.setOnClickListener(null);
    tagPlaceView = null;
    twitterView.setOnClickListener(null);
    twitterView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
