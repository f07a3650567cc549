/*
 * Looks up the gems fragment's balance text and its two buttons in the inflated layout. Clicks on
 * the buttons go to cashoutClick and getCoinsClick through debouncing listeners, which drop rapid
 * repeated clicks. The button views are kept in fields so that unbind can remove their listeners.
 * unbind may run only once and throws on a second call.
 */
package com.quariren.android.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class GemsFragment_ViewBinding implements Unbinder {
  private GemsFragment target;

  /**
   * Kept only so that unbind can detach this button's listener.
   */
  private View cashOutView;

  private View getCoinsView;

  @UiThread
  public GemsFragment_ViewBinding(final GemsFragment target, View source) {
    this.target = target;

    View view;
    target.availableGems = Utils.findRequiredViewAsType(source, R.id.gemsAvailableGems, "field 'availableGems'", TextView.class);
    // Fails at bind time if the layout lacks the cash-out button.
    view = Utils.findRequiredView(source, R.id.gemsCashOut, "method 'cashoutClick'");
    cashOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.cashoutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.gemsGetCoins, "method 'getCoinsClick'");
    getCoinsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.getCoinsClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GemsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.availableGems = null;

    // Removing the listeners drops their reference to the fragment, so the views no longer call
    // into it.
    cashOutView.setOnClickListener(null);
    cashOutView = null;
    getCoinsView.setOnClickListener(null);
    getCoinsView = null;
  }
}
