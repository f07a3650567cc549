/*
 * Finds the required avatar view in the row, stores it in the holder and sets a debouncing click
 * listener that forwards to onAvatarClick. unbind clears the field and the listener, and it may be
 * called only once.
 */
package com.quariren.android.adapter.concurrentviewers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class ConcurrentViewerViewHolder_ViewBinding implements Unbinder {
  private ConcurrentViewerViewHolder target;

  /**
   * Kept so that unbind can still remove the click listener after the holder's field has been
   * cleared.
   */
  private View avatarView;

  @UiThread
  public ConcurrentViewerViewHolder_ViewBinding(final ConcurrentViewerViewHolder target, View source) {
    this.target = target;

    View view;
    // The lookup is required, so a row without this id throws here instead of leaving the field
    // null.
    view = Utils.findRequiredView(source, R.id.app_user_avatar_iv, "field 'mImageView' and method 'onAvatarClick'");
    target.mImageView = Utils.castView(view, R.id.app_user_avatar_iv, "field 'mImageView'", ImageView.class);
    avatarView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap
    // reaches onAvatarClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAvatarClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConcurrentViewerViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;

    avatarView.setOnClickListener(null);
    avatarView = null;
  }
}
