/*
 * Binds PlayerActivity's view fields to views found by resource id in a source view, and clears
 * those fields on unbind. The constructor requires every listed id to be present, and each
 * description string names the field in Butter Knife's error message. unbind may be called only
 * once: it drops the target, nulls each bound field, and throws if called again.
 */
package com.quariren.android.activity.player;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.quariren.android.R;

public class PlayerActivity_ViewBinding implements Unbinder {
  private PlayerActivity target;

  @UiThread
  public PlayerActivity_ViewBinding(PlayerActivity target, View source) {
    this.target = target;

    target.playerSwitchButton = Utils.findRequiredViewAsType(source, R.id.playerSwitchButton, "field 'playerSwitchButton'", ImageButton.class);
    target.playerPlayPauseButton = Utils.findRequiredViewAsType(source, R.id.playerPlayPauseButton, "field 'playerPlayPauseButton'", ImageButton.class);
    // Plain findRequiredView returns a View, so no type check is made for the fields bound this
    // way.
    target.playerShare = Utils.findRequiredView(source, R.id.playerShare, "field 'playerShare'");
    // The field and id names differ here, as they also do for progressBar, playerControls and
    // several ids below, so check both names when editing a layout.
    target.playerDonationButton = Utils.findRequiredViewAsType(source, R.id.playerDonation, "field 'playerDonationButton'", ImageView.class);
    target.viewProgressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'viewProgressBar'");
    target.viewPlayerControllerContainer = Utils.findRequiredView(source, R.id.playerControls, "field 'viewPlayerControllerContainer'");
    target.playerViewersCount = Utils.findRequiredViewAsType(source, R.id.playerViewersCount, "field 'playerViewersCount'", TextView.class);
    target.playerViewersIcon = Utils.findRequiredViewAsType(source, R.id.playerViewersIcon, "field 'playerViewersIcon'", ImageView.class);
    target.playerComposeMessage = Utils.findRequiredViewAsType(source, R.id.playerComposeMessage, "field 'playerComposeMessage'", EditText.class);
    target.viewPagerSliding = Utils.findRequiredViewAsType(source, R.id.app_player_viewpager, "field 'viewPagerSliding'", ViewPager.class);
    // The field name is used exactly as it stands, so that an error message names the real field.
    target.iamgeViewPlayerAvatar = Utils.findRequiredViewAsType(source, R.id.playerAvatar, "field 'iamgeViewPlayerAvatar'", ImageView.class);
    target.textViewPlayerUserName = Utils.findRequiredViewAsType(source, R.id.playerUserName, "field 'textViewPlayerUserName'", TextView.class);
    // Must be a LottieAnimationView in the layout, or the type check fails when binding.
    target.playerLive = Utils.findRequiredViewAsType(source, R.id.playerLive, "field 'playerLive'", LottieAnimationView.class);
    target.viewPlayerReplayIcon = Utils.findRequiredView(source, R.id.playerReplayIcon, "field 'viewPlayerReplayIcon'");
    target.chronometerPlaybackDuration = Utils.findRequiredViewAsType(source, R.id.playerDuration, "field 'chronometerPlaybackDuration'", Chronometer.class);
    target.buttonPlayerAuthorFollow = Utils.findRequiredView(source, R.id.playerAuthorFollowButton, "field 'buttonPlayerAuthorFollow'");
    target.viewPlayerComposeMessageBackground = Utils.findRequiredView(source, R.id.playerComposeMessageBG, "field 'viewPlayerComposeMessageBackground'");
    target.viewPlayerComposeMessageSend = Utils.findRequiredView(source, R.id.playerComposeMessageSend, "field 'viewPlayerComposeMessageSend'");
    target.imageViewPlayerFollowAvatar = Utils.findRequiredViewAsType(source, R.id.playerFollowAvatar, "field 'imageViewPlayerFollowAvatar'", ImageView.class);
    target.viewPlayerFollowerContainer = Utils.findRequiredView(source, R.id.playerFollowLayout, "field 'viewPlayerFollowerContainer'");
    target.imageViewPrivateIndicator = Utils.findRequiredViewAsType(source, R.id.playerPrivateIndicator, "field 'imageViewPrivateIndicator'", ImageView.class);
    // Every field assigned here needs a matching reset in unbind, so add or remove both together.
    target.buttonPlayerClose = Utils.findRequiredView(source, R.id.playerCloseButton, "field 'buttonPlayerClose'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayerActivity target = this.target;
    // Checked first, so a second unbind fails before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields are reset makes the check above trip on any later call.
    this.target = null;

    // Nulling the fields lets the activity drop its view references after unbind, and later code
    // must not expect them to be non-null.
    target.playerSwitchButton = null;
    target.playerPlayPauseButton = null;
    target.playerShare = null;
    target.playerDonationButton = null;
    target.viewProgressBar = null;
    target.viewPlayerControllerContainer = null;
    target.playerViewersCount = null;
    target.playerViewersIcon = null;
    target.playerComposeMessage = null;
    target.viewPagerSliding = null;
    target.iamgeViewPlayerAvatar = null;
    target.textViewPlayerUserName = null;
    target.playerLive = null;
    target.viewPlayerReplayIcon = null;
    target.chronometerPlaybackDuration = null;
    target.buttonPlayerAuthorFollow = null;
    target.viewPlayerComposeMessageBackground = null;
    target.viewPlayerComposeMessageSend = null;
    target.imageViewPlayerFollowAvatar = null;
    target.viewPlayerFollowerContainer = null;
    target.imageViewPrivateIndicator = null;
    target.buttonPlayerClose = null;
  }
}
