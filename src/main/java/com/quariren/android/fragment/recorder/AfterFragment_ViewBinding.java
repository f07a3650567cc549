/*
 * Butter Knife binding for AfterFragment. It assigns six text views and three buttons from the
 * inflated view, and every lookup is required. Each button gets a debouncing click listener that
 * forwards to onDeleteClick, onSaveClick or onDoneClick. The button views are also stored here so
 * that unbind can detach those listeners, after which it nulls every field it set on the fragment.
 */
package com.quariren.android.fragment.recorder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class AfterFragment_ViewBinding implements Unbinder {
  private AfterFragment target;

  /**
   * Kept only so that unbind can remove the click listener. The same holds for saveView and
   * doneView.
   */
  private View deleteView;

  private View saveView;

  private View doneView;

  @UiThread
  public AfterFragment_ViewBinding(final AfterFragment target, View source) {
    this.target = target;

    target.candiesLikesCountTextView = Utils.findRequiredViewAsType(source, R.id.fragment_after_candies_likes_count_tv, "field 'candiesLikesCountTextView'", TextView.class);
    target.diamondsCountTextView = Utils.findRequiredViewAsType(source, R.id.fragment_after_diamonds_count_tv, "field 'diamondsCountTextView'", TextView.class);
    target.totalViewersCountTextView = Utils.findRequiredViewAsType(source, R.id.fragment_after_viewers_count_tv, "field 'totalViewersCountTextView'", TextView.class);
    target.streamDurationTextView = Utils.findRequiredViewAsType(source, R.id.fragment_after_final_duration_tv, "field 'streamDurationTextView'", TextView.class);
    target.streamMessageTextView = Utils.findRequiredViewAsType(source, R.id.fragment_after_stream_message_tv, "field 'streamMessageTextView'", TextView.class);
    target.confirmationTextView = Utils.findRequiredViewAsType(source, R.id.fragment_after_confirmation_tv, "field 'confirmationTextView'", TextView.class);
    // Reused for each button in turn. The button is found as a plain View, cast to Button for the
    // fragment field, stored for unbind, and then given its listener.
    View view;
    view = Utils.findRequiredView(source, R.id.fragment_after_delete_bt, "field 'deleteButton' and method 'onDeleteClick'");
    target.deleteButton = Utils.castView(view, R.id.fragment_after_delete_bt, "field 'deleteButton'", Button.class);
    deleteView = view;
    // The debouncing listener from Butter Knife filters rapid repeat taps before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Calls the final constructor parameter rather than this.target, so it still reaches the
        // fragment after unbind has nulled the field; that is why unbind removes the listener.
        target.onDeleteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_after_save_bt, "field 'keepButton' and method 'onSaveClick'");
    target.keepButton = Utils.castView(view, R.id.fragment_after_save_bt, "field 'keepButton'", Button.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSaveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_after_private_done, "field 'doneButton' and method 'onDoneClick'");
    target.doneButton = Utils.castView(view, R.id.fragment_after_private_done, "field 'doneButton'", Button.class);
    doneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDoneClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AfterFragment target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.candiesLikesCountTextView = null;
    target.diamondsCountTextView = null;
    target.totalViewersCountTextView = null;
    target.streamDurationTextView = null;
    target.streamMessageTextView = null;
    target.confirmationTextView = null;
    target.deleteButton = null;
    target.keepButton = null;
    target.doneButton = null;

    // Removing the listeners drops the anonymous classes that hold the fragment, so the views no
    // longer reference it.
    deleteView.setOnClickListener(null);
    deleteView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    doneView.setOnClickListener(null);
    doneView = null;
  }
}
