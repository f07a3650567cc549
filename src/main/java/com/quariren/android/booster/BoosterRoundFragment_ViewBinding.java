/*
 * Connects BoosterRoundFragment's view fields to views in its layout by id, and clears them again.
 * The constructor looks up each id in the source view and stores the result in the matching field,
 * failing if a required view is missing or, for typed fields, has another class; unbind nulls the
 * same fields and may run only once. ButterKnife creates this object when the fragment is bound
 * and returns it as the Unbinder.
 */
package com.quariren.android.booster;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class BoosterRoundFragment_ViewBinding implements Unbinder {
  private BoosterRoundFragment target;

  @UiThread
  public BoosterRoundFragment_ViewBinding(BoosterRoundFragment target, View source) {
    this.target = target;

    // Each typed lookup throws an exception that names the field when the id is absent or the view
    // has the wrong class.
    target.boosterBanner = Utils.findRequiredViewAsType(source, R.id.boosterBanner, "field 'boosterBanner'", BoosterBannerView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // These fields use the untyped lookup, so any view class found under the id is accepted.
    target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    // Field and id names differ here: rewardLabel binds to the id reward and earnedLabel to the id
    // earned.
    target.rewardLabel = Utils.findRequiredView(source, R.id.reward, "field 'rewardLabel'");
    target.earnedLabel = Utils.findRequiredView(source, R.id.earned, "field 'earnedLabel'");
    target.userContainer = Utils.findRequiredView(source, R.id.userContainer, "field 'userContainer'");
    target.userRank = Utils.findRequiredViewAsType(source, R.id.userRank, "field 'userRank'", TextView.class);
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.userAvatar, "field 'userAvatar'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.userGems = Utils.findRequiredViewAsType(source, R.id.userGems, "field 'userGems'", TextView.class);
    target.emptyPlaceholder = Utils.findRequiredView(source, R.id.emptyPlaceholder, "field 'emptyPlaceholder'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BoosterRoundFragment target = this.target;
    // A second unbind throws because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the fragment's references to this view hierarchy once it is
    // unbound.
    target.boosterBanner = null;
    target.recyclerView = null;
    target.progressBar = null;
    target.rewardLabel = null;
    target.earnedLabel = null;
    target.userContainer = null;
    target.userRank = null;
    target.userAvatar = null;
    target.userName = null;
    target.userGems = null;
    target.emptyPlaceholder = null;
  }
}
