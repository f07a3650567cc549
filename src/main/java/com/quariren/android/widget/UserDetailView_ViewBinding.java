/*
 * Connects a UserDetailView to the views of its inflated layout. The constructor looks up each
 * required id under source, stores the view in the target's field and sets a debouncing click
 * listener that calls the matching handler on the target. It keeps its own reference to every view
 * that got a listener, so unbind can detach the listeners after the target's fields are cleared.
 * ButterKnife.bind(this) in UserDetailView reaches this class by its name with the view itself as
 * source, and unbind may run only once per instance.
 */
package com.quariren.android.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class UserDetailView_ViewBinding implements Unbinder {
  /**
   * Cleared at the end of unbind; null means this binding is already released.
   */
  private UserDetailView target;

  /**
   * Each of these fields holds a view that received a click listener, apart from the target's
   * fields, so unbind can still reach it.
   */
  private View settingsView;

  private View nameView;

  private View diamondsView;

  private View coinsView;

  private View earningsView;

  private View streamCountView;

  private View actionButtonView;

  private View addStoryView;

  private View topDonorsView;

  private View followingContainerView;

  private View followersContainerView;

  /**
   * Runs on the UI thread. Each required lookup throws IllegalStateException if the id is absent
   * or the view has the wrong type, and the message names the field or method from the description
   * string.
   */
  @UiThread
  public UserDetailView_ViewBinding(final UserDetailView target, View source) {
    this.target = target;

    View view;
    target.avatarImageView = Utils.findRequiredViewAsType(source, R.id.profileAvatar, "field 'avatarImageView'", ImageView.class);
    // A view that is both a field and a click target is looked up once and then cast, so the field
    // and the listener share the same view.
    view = Utils.findRequiredView(source, R.id.profileSettings, "field 'editButton' and method 'onEditButtonClicked'");
    target.editButton = Utils.castView(view, R.id.profileSettings, "field 'editButton'", ImageView.class);
    settingsView = view;
    // ButterKnife's debouncing listener ignores further clicks until a posted reset runs on the
    // main thread, so a quick double tap calls onEditButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.profileName, "field 'name' and method 'onNameClicked'");
    target.name = Utils.castView(view, R.id.profileName, "field 'name'", TextView.class);
    nameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNameClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.profileDiamonds, "field 'diamondsButton' and method 'onDiamondsClicked'");
    target.diamondsButton = Utils.castView(view, R.id.profileDiamonds, "field 'diamondsButton'", TextView.class);
    diamondsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDiamondsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.profileCoins, "field 'coins' and method 'onCoinsClicked'");
    target.coins = Utils.castView(view, R.id.profileCoins, "field 'coins'", TextView.class);
    coinsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCoinsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.profileEarnings, "field 'earnings' and method 'onEarningsClicked'");
    // earnings is declared as a plain View, so no cast is needed.
    target.earnings = view;
    earningsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEarningsClicked();
      }
    });
    // Views without click handlers are found and type-checked in one call.
    target.genderAndLanguage = Utils.findRequiredViewAsType(source, R.id.profileGenderAndLanguage, "field 'genderAndLanguage'", TextView.class);
    target.totalViewCount = Utils.findRequiredViewAsType(source, R.id.profileViewsCount, "field 'totalViewCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.profileStreamCount, "field 'streamCount' and method 'onStreamCountClicked'");
    target.streamCount = Utils.castView(view, R.id.profileStreamCount, "field 'streamCount'", TextView.class);
    streamCountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStreamCountClicked();
      }
    });
    target.bio = Utils.findRequiredViewAsType(source, R.id.profileWhatIlike, "field 'bio'", TextView.class);
    target.followingsCount = Utils.findRequiredViewAsType(source, R.id.profileFollowingCount, "field 'followingsCount'", TextView.class);
    target.followersCount = Utils.findRequiredViewAsType(source, R.id.profileFollowerCount, "field 'followersCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.profileActionButton, "field 'actionButton' and method 'onActionButtonClicked'");
    target.actionButton = Utils.castView(view, R.id.profileActionButton, "field 'actionButton'", TextView.class);
    actionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.addStoryButton, "field 'addStoryButton' and method 'onAddStoryClicked'");
    target.addStoryButton = Utils.castView(view, R.id.addStoryButton, "field 'addStoryButton'", TextView.class);
    addStoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddStoryClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.profileTopDonators, "field 'profileTopDonors' and method 'onTopDonorsClicked'");
    // profileTopDonors, like earnings, is stored uncast as a View.
    target.profileTopDonors = view;
    topDonorsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTopDonorsClicked();
      }
    });
    // The following and followers containers have no field on the target; only the listener is
    // set, and the view is kept for unbind.
    view = Utils.findRequiredView(source, R.id.profileFollowingContainer, "method 'onFollowingClicked'");
    followingContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFollowingClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.profileFollowersContainer, "method 'onFollowersClicked'");
    followersContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFollowersClicked();
      }
    });
  }

  /**
   * Must be called at most once; a second call throws because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    UserDetailView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Drops the target's references to the layout's views; after this its setters have no views to
    // write to until bound again.
    target.avatarImageView = null;
    target.editButton = null;
    target.name = null;
    target.diamondsButton = null;
    target.coins = null;
    target.earnings = null;
    target.genderAndLanguage = null;
    target.totalViewCount = null;
    target.streamCount = null;
    target.bio = null;
    target.followingsCount = null;
    target.followersCount = null;
    target.actionButton = null;
    target.addStoryButton = null;
    target.profileTopDonors = null;

    // Listeners are removed through the stored views, since the target's fields were just nulled,
    // so no view keeps calling back into the target.
    settingsView.setOnClickListener(null);
    settingsView = null;
    nameView.setOnClickListener(null);
    nameView = null;
    diamondsView.setOnClickListener(null);
    diamondsView = null;
    coinsView.setOnClickListener(null);
    coinsView = null;
    earningsView.setOnClickListener(null);
    earningsView = null;
    streamCountView.setOnClickListener(null);
    streamCountView = null;
    actionButtonView.setOnClickListener(null);
    actionButtonView = null;
    addStoryView.setOnClickListener(null);
    addStoryView = null;
    topDonorsView.setOnClickListener(null);
    topDonorsView = null;
    followingContainerView.setOnClickListener(null);
    followingContainerView = null;
    followersContainerView.setOnClickListener(null);
    followersContainerView = null;

    // Clearing target last makes any later unbind call fail at the null check above.
    this.target = null;
  }
}
