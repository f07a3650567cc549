/*
 * Binds the sheet's list and empty views by id into the target's fields, and clears those fields
 * on unbind. The constructor fails if a required view is missing. unbind() works once; a second
 * call throws IllegalStateException.
 */
package com.quariren.android.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BottomSheetDialogConcurrentViewers_ViewBinding implements Unbinder {
  private BottomSheetDialogConcurrentViewers target;

  @UiThread
  public BottomSheetDialogConcurrentViewers_ViewBinding(BottomSheetDialogConcurrentViewers target,
      View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'listView'", ListView.class);
    target.emptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'emptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BottomSheetDialogConcurrentViewers target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a repeated unbind() fail.
    this.target = null;

    target.listView = null;
    target.emptyView = null;
  }
}
