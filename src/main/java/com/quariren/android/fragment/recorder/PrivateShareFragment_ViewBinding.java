/*
 * Binds PrivateShareFragment's selector views and its go-live button on top of the base share
 * fragment's bindings, which the superclass constructor sets up first. unbind clears this class's
 * fields and click listener and then calls the base unbind, so a second call throws before it
 * reaches the base class.
 */
package com.quariren.android.fragment.recorder;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.quariren.android.R;

public class PrivateShareFragment_ViewBinding extends AbstractShareFragment_ViewBinding {
  private PrivateShareFragment target;

  private View viewGoLive;

  @UiThread
  public PrivateShareFragment_ViewBinding(final PrivateShareFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.selectorContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.selectorContainer, "field 'selectorContainer'", ViewGroup.class);
    target.selectorSwitch = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.selectorSwitch, "field 'selectorSwitch'", Switch.class);
    target.selectorCaption = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.selectorCaption, "field 'selectorCaption'", TextView.class);
    view = butterknife.internal.Utils.findRequiredView(source, R.id.private_fragment_go_live_bt, "field 'goLiveButton' and method 'onGoLiveClick'");
    target.goLiveButton = butterknife.internal.Utils.castView(view, R.id.private_fragment_go_live_bt, "field 'goLiveButton'", Button.class);
    viewGoLive = view;
    // A debounced click on the go-live button calls onGoLiveClick.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGoLiveClick();
      }
    });
  }

  @Override
  public void unbind() {
    PrivateShareFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectorContainer = null;
    target.selectorSwitch = null;
    target.selectorCaption = null;
    target.goLiveButton = null;

    viewGoLive.setOnClickListener(null);
    viewGoLive = null;

    // Runs last, so the base bindings are released after this class's own.
    super.unbind();
  }
}
