/*
 * Connects the recording screen's layout to a DuringFragment. The constructor looks up each
 * required view in the inflated source and stores it in the fragment's fields, casting it first
 * where the field has a specific type. It also attaches click listeners that call fragment
 * methods. Views that got a listener are kept in this object's own fields, so unbind can detach
 * those listeners after clearing the fragment's references. The constructor must run before the
 * fragment touches any bound field, and unbind may run only once per instance.
 */
package com.quariren.android.fragment.recorder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;

import com.quariren.android.R;
import com.quariren.android.widget.DonationAnimationLayout;

public class DuringFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the views; unbind sets it to null, and that is how a second unbind call
   * is detected.
   */
  private DuringFragment target;

  /**
   * Each view field below got a click listener in the constructor and is held only so unbind can
   * remove that listener; views bound without a click handler are not kept here.
   */
  private View viewFlipCamera;

  private View viewSendImage;

  private View viewMute;

  private View viewCandyCounter;

  private View viewViewersCount;

  private View viewViewersIcon;

  private View viewCandy;

  private View viewComments;

  private View viewDiamonds;

  private View viewStopButton;

  /**
   * Runs on the UI thread, and source must contain every id used below. A missing id makes Butter
   * Knife's lookup throw with the quoted field and method description, so a layout lacking any of
   * these views fails here rather than later through a null field.
   */
  @UiThread
  public DuringFragment_ViewBinding(final DuringFragment target, View source) {
    this.target = target;

    View view;
    view = butterknife.internal.Utils.findRequiredView(source, R.id.recorderFlipCamera, "field 'flipCameraButton' and method 'onCameraFlipClick'");
    target.flipCameraButton = view;
    viewFlipCamera = view;
    // Butter Knife's debouncing listener ignores a further click that arrives before the main
    // thread re-enables it, so a fast double tap calls onCameraFlipClick once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCameraFlipClick();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.recorderSendImage, "field 'sendPictureButton' and method 'sendPicturePressed'");
    target.sendPictureButton = view;
    viewSendImage = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendPicturePressed();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.recorderMute, "field 'micButton' and method 'onMicButtonClick'");
    // castView throws if the view under this id is not a ToggleButton; the untyped View fields
    // above need no cast.
    target.micButton = butterknife.internal.Utils.castView(view, R.id.recorderMute, "field 'micButton'", ToggleButton.class);
    viewMute = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMicButtonClick();
      }
    });
    // This count text and the icon bound at recorderCandy both call toggleCandies, so tapping
    // either one has the same effect.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.recorderCandyCounter, "field 'candiesLikesCountTextView' and method 'toggleCandies'");
    target.candiesLikesCountTextView = butterknife.internal.Utils.castView(view, R.id.recorderCandyCounter, "field 'candiesLikesCountTextView'", TextView.class);
    viewCandyCounter = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleCandies();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.recorderViewersCount, "field 'recorderViewersCount' and method 'concurrentViewersIconClicked'");
    target.recorderViewersCount = butterknife.internal.Utils.castView(view, R.id.recorderViewersCount, "field 'recorderViewersCount'", TextView.class);
    viewViewersCount = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.concurrentViewersIconClicked();
      }
    });
    // Uses the same handler as the viewer-count text, so the count and the icon act as one tap
    // target.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.recorderViewersIcon, "field 'recorderViewersIcon' and method 'concurrentViewersIconClicked'");
    target.recorderViewersIcon = butterknife.internal.Utils.castView(view, R.id.recorderViewersIcon, "field 'recorderViewersIcon'", ImageView.class);
    viewViewersIcon = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.concurrentViewersIconClicked();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.recorderCandy, "field 'candiesLikesCountImageView' and method 'toggleCandies'");
    target.candiesLikesCountImageView = butterknife.internal.Utils.castView(view, R.id.recorderCandy, "field 'candiesLikesCountImageView'", ImageView.class);
    viewCandy = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleCandies();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.recorderComments, "field 'commentsCountImageView' and method 'toggleComments'");
    target.commentsCountImageView = butterknife.internal.Utils.castView(view, R.id.recorderComments, "field 'commentsCountImageView'", ImageView.class);
    viewComments = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleComments();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.recorderDiamonds, "field 'authorDiamondsButton' and method 'openDonorsFragment'");
    target.authorDiamondsButton = butterknife.internal.Utils.castView(view, R.id.recorderDiamonds, "field 'authorDiamondsButton'", TextView.class);
    viewDiamonds = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openDonorsFragment();
      }
    });
    // The views from here on are stored without click handlers, so none of them is kept for unbind
    // to detach.
    target.donationAnimationLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recorderAnimationContainer, "field 'donationAnimationLayout'", DonationAnimationLayout.class);
    target.candiesView = butterknife.internal.Utils.findRequiredView(source, R.id.app_player_send_candies_view, "field 'candiesView'");
    target.privateLabel = butterknife.internal.Utils.findRequiredView(source, R.id.recorderPrivateIcon, "field 'privateLabel'");
    target.chatRecyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recorderCommentSection, "field 'chatRecyclerView'", RecyclerView.class);
    target.concurrentViewerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recorderConcurrentViewers, "field 'concurrentViewerView'", RecyclerView.class);
    target.chronometer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recorderDuration, "field 'chronometer'", Chronometer.class);
    target.videoQualityInfoTv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recorderQualityInfo, "field 'videoQualityInfoTv'", TextView.class);
    target.forbiddenContentMessageTv = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recorderForbiddenContent, "field 'forbiddenContentMessageTv'", TextView.class);
    // The stop button only gets a click handler; the fragment has no field for it.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.recorderStopButton, "method 'onStopButtonClick'");
    viewStopButton = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStopButtonClick();
      }
    });
  }

  /**
   * CallSuper requires any subclass that overrides this method to call it.
   */
  @Override
  @CallSuper
  public void unbind() {
    DuringFragment target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields lets the view hierarchy be released while the fragment object lives
    // on; any later use of them in the fragment sees null.
    target.flipCameraButton = null;
    target.sendPictureButton = null;
    target.micButton = null;
    target.candiesLikesCountTextView = null;
    target.recorderViewersCount = null;
    target.recorderViewersIcon = null;
    target.candiesLikesCountImageView = null;
    target.commentsCountImageView = null;
    target.authorDiamondsButton = null;
    target.donationAnimationLayout = null;
    target.candiesView = null;
    target.privateLabel = null;
    target.chatRecyclerView = null;
    target.concurrentViewerView = null;
    target.chronometer = null;
    target.videoQualityInfoTv = null;
    target.forbiddenContentMessageTv = null;

    // Removing each listener drops the anonymous listener, which holds a reference to the
    // fragment, from its view.
    viewFlipCamera.setOnClickListener(null);
    viewFlipCamera = null;
    viewSendImage.setOnClickListener(null);
    viewSendImage = null;
    viewMute.setOnClickListener(null);
    viewMute = null;
    viewCandyCounter.setOnClickListener(null);
    viewCandyCounter = null;
    viewViewersCount.setOnClickListener(null);
    viewViewersCount = null;
    viewViewersIcon.setOnClickListener(null);
    viewViewersIcon = null;
    viewCandy.setOnClickListener(null);
    viewCandy = null;
    viewComments.setOnClickListener(null);
    viewComments = null;
    viewDiamonds.setOnClickListener(null);
    viewDiamonds = null;
    viewStopButton.setOnClickListener(null);
    viewStopButton = null;
  }
}
