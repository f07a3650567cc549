/*
 * Connects a NewLayoutUserDetailView to the views inside source. The constructor finds each
 * required id, checks its type, stores it in the owner's field and, for the interactive views,
 * attaches a listener that calls the owner's matching handler. Those views are also kept in
 * private fields so that unbind can detach their listeners. unbind nulls the owner's fields,
 * removes those listeners and can run only once per binding. ButterKnife.bind in the owner's init
 * creates this object after the layout is inflated.
 */
package com.quariren.android.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class NewLayoutUserDetailView_ViewBinding implements Unbinder {
  /**
   * The bound owner; unbind sets it to null, which is how a second unbind is detected.
   */
  private NewLayoutUserDetailView target;

  /**
   * These fields keep each view that received a listener, so unbind can clear the listeners
   * without looking the views up again.
   */
  private View avatarView;

  private View reportButtonView;

  private View nameView;

  private View followButtonView;

  private View myWalletButtonView;

  private View unblockButtonView;

  private View blockButtonView;

  private View muteButtonView;

  private View followingsView;

  private View followersView;

  private View topDonorsContainerView;

  @UiThread
  public NewLayoutUserDetailView_ViewBinding(final NewLayoutUserDetailView owner, View source) {
    target = owner;

    View view;
    // findRequiredView throws when the id is missing from source; the description string only
    // names the field and handler in that error.
    view = Utils.findRequiredView(source, R.id.userDetailAvatar, "field 'avatarImageView' and method 'onNameClicked'");
    // castView checks the found view against the field's type and fails with the same description
    // if it does not match.
    owner.avatarImageView = Utils.castView(view, R.id.userDetailAvatar, "field 'avatarImageView'", ImageView.class);
    avatarView = view;
    // DebouncingOnClickListener runs doClick only when no debounced click is pending, dropping
    // rapid repeats until its posted reset runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        owner.onNameClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.userDetailReportButton, "field 'reportButton' and method 'onReportClicked'");
    owner.reportButton = Utils.castView(view, R.id.userDetailReportButton, "field 'reportButton'", TextView.class);
    reportButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        owner.onReportClicked();
      }
    });
    // The name view gets its own listener, but it calls the same onNameClicked as the avatar.
    view = Utils.findRequiredView(source, R.id.userDetailName, "field 'name' and method 'onNameClicked'");
    owner.name = Utils.castView(view, R.id.userDetailName, "field 'name'", TextView.class);
    nameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        owner.onNameClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.userDetailFollowButton, "field 'followButton' and method 'onFollowButtonCheckedChanged'");
    owner.followButton = Utils.castView(view, R.id.userDetailFollowButton, "field 'followButton'", ToggleButton.class);
    followButtonView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        owner.onFollowButtonCheckedChanged(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.userDetailMyWalletButton, "field 'myWalletButton' and method 'onMyWalletClicked'");
    owner.myWalletButton = Utils.castView(view, R.id.userDetailMyWalletButton, "field 'myWalletButton'", Button.class);
    myWalletButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        owner.onMyWalletClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.userDetailUnblockButton, "field 'unblockButton' and method 'onUnblockButtonClicked'");
    owner.unblockButton = Utils.castView(view, R.id.userDetailUnblockButton, "field 'unblockButton'", Button.class);
    unblockButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        owner.onUnblockButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.userDetailBlockButton, "field 'blockButton' and method 'onBlockButtonClicked'");
    owner.blockButton = Utils.castView(view, R.id.userDetailBlockButton, "field 'blockButton'", Button.class);
    blockButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        owner.onBlockButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.userDetailMuteButton, "field 'muteButton' and method 'onMuteButtonClicked'");
    owner.muteButton = Utils.castView(view, R.id.userDetailMuteButton, "field 'muteButton'", Button.class);
    muteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        owner.onMuteButtonClicked(p0);
      }
    });
    // Views without handlers are only looked up, cast and stored, so unbind has no listener to
    // clear for them.
    owner.language = Utils.findRequiredViewAsType(source, R.id.userDetailLanguage, "field 'language'", TextView.class);
    owner.totalViewsCount = Utils.findRequiredViewAsType(source, R.id.userDetailTotalViewsCount, "field 'totalViewsCount'", TextView.class);
    owner.streamsCount = Utils.findRequiredViewAsType(source, R.id.userDetailStreamsCount, "field 'streamsCount'", TextView.class);
    owner.bio = Utils.findRequiredViewAsType(source, R.id.userDetailBio, "field 'bio'", TextView.class);
    owner.followingsCount = Utils.findRequiredViewAsType(source, R.id.userDetailFollowingsCount, "field 'followingsCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.userDetailFollowings, "field 'followings' and method 'onFollowingsClicked'");
    // followings and followers are stored as plain View, so no cast is needed.
    owner.followings = view;
    followingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        owner.onFollowingsClicked();
      }
    });
    owner.followersCount = Utils.findRequiredViewAsType(source, R.id.userDetailFollowersCount, "field 'followersCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.userDetailFollowers, "field 'followers' and method 'onFollowersClicked'");
    owner.followers = view;
    followersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        owner.onFollowersClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.userDetailTopDonorsContainer, "field 'topDonorsContainer' and method 'onTopDonorsClicked'");
    owner.topDonorsContainer = Utils.castView(view, R.id.userDetailTopDonorsContainer, "field 'topDonorsContainer'", ViewGroup.class);
    topDonorsContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        owner.onTopDonorsClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    final NewLayoutUserDetailView owner = target;
    // A second unbind fails here because the first one cleared target.
    if (owner == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Nulling the owner's fields drops its references to the bound views; any setter called on the
    // owner afterwards would hit a null field.
    owner.avatarImageView = null;
    owner.reportButton = null;
    owner.name = null;
    owner.followButton = null;
    owner.myWalletButton = null;
    owner.unblockButton = null;
    owner.blockButton = null;
    owner.muteButton = null;
    owner.language = null;
    owner.totalViewsCount = null;
    owner.streamsCount = null;
    owner.bio = null;
    owner.followingsCount = null;
    owner.followings = null;
    owner.followersCount = null;
    owner.followers = null;
    owner.topDonorsContainer = null;

    // Removing the listeners stops these views from calling back into the owner.
    avatarView.setOnClickListener(null);
    avatarView = null;
    reportButtonView.setOnClickListener(null);
    reportButtonView = null;
    nameView.setOnClickListener(null);
    nameView = null;
    ((CompoundButton) followButtonView).setOnCheckedChangeListener(null);
    followButtonView = null;
    myWalletButtonView.setOnClickListener(null);
    myWalletButtonView = null;
    unblockButtonView.setOnClickListener(null);
    unblockButtonView = null;
    blockButtonView.setOnClickListener(null);
    blockButtonView = null;
    muteButtonView.setOnClickListener(null);
    muteButtonView = null;
    followingsView.setOnClickListener(null);
    followingsView = null;
    followersView.setOnClickListener(null);
    followersView = null;
    topDonorsContainerView.setOnClickListener(null);
    topDonorsContainerView = null;
  }
}
