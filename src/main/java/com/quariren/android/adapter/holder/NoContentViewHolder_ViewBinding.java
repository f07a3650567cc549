/*
 * Looks up the five views of a NoContentViewHolder and assigns them with type checks: the title
 * and subtitle texts, the icon, and the call-to-action button and text. It fails immediately if
 * any is missing from the layout. unbind nulls them all and works once; calling it again throws
 * IllegalStateException.
 */
package com.quariren.android.adapter.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class NoContentViewHolder_ViewBinding implements Unbinder {
  private NoContentViewHolder target;

  @UiThread
  public NoContentViewHolder_ViewBinding(NoContentViewHolder target, View source) {
    this.target = target;

    target.supTv = Utils.findRequiredViewAsType(source, R.id.supTv, "field 'supTv'", TextView.class);
    target.subTv = Utils.findRequiredViewAsType(source, R.id.subTv, "field 'subTv'", TextView.class);
    target.emptyIv = Utils.findRequiredViewAsType(source, R.id.emptyIv, "field 'emptyIv'", ImageView.class);
    target.ctaBt = Utils.findRequiredViewAsType(source, R.id.ctaBt, "field 'ctaBt'", Button.class);
    target.ctaTv = Utils.findRequiredViewAsType(source, R.id.ctaTv, "field 'ctaTv'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    NoContentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields so the check above catches a repeated call.
    this.target = null;

    target.supTv = null;
    target.subTv = null;
    target.emptyIv = null;
    target.ctaBt = null;
    target.ctaTv = null;
  }
}
