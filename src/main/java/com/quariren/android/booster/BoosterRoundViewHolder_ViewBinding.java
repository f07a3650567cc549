/*
 * Connects BoosterRoundViewHolder's annotated fields to views in its row by id, and clears them on
 * unbind. It is created when ButterKnife.bind runs in the holder's constructor; each lookup fails
 * with an exception naming the field if the id is missing or, for typed fields, the view has
 * another class. unbind may run once; a second call throws.
 */
package com.quariren.android.booster;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class BoosterRoundViewHolder_ViewBinding implements Unbinder {
  private BoosterRoundViewHolder target;

  @UiThread
  public BoosterRoundViewHolder_ViewBinding(BoosterRoundViewHolder target, View source) {
    this.target = target;

    // content uses the untyped lookup, so any view class under this id is accepted.
    target.content = Utils.findRequiredView(source, R.id.list_item_booster_round, "field 'content'");
    target.rank = Utils.findRequiredViewAsType(source, R.id.list_item_booster_round_rank, "field 'rank'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.list_item_booster_round_avatar, "field 'avatar'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.list_item_booster_round_name, "field 'name'", TextView.class);
    target.reward = Utils.findRequiredViewAsType(source, R.id.list_item_booster_round_reward, "field 'reward'", TextView.class);
    target.earned = Utils.findRequiredViewAsType(source, R.id.list_item_booster_round_earned, "field 'earned'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoosterRoundViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so that a repeated unbind hits the null check above.
    this.target = null;

    target.content = null;
    target.rank = null;
    target.avatar = null;
    target.name = null;
    target.reward = null;
    target.earned = null;
  }
}
