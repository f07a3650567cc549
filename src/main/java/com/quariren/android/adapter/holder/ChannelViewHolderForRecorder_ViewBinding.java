/*
 * Wires a ChannelViewHolderForRecorder to its item view. It finds the required channel-name view,
 * casts it into the holder's textView field and routes clicks on it to onNameClicked through a
 * debouncing listener. unbind reverses this by clearing the field and the listener. It may run
 * only once per binding; a second call throws IllegalStateException.
 */
package com.quariren.android.adapter.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quariren.android.R;

public class ChannelViewHolderForRecorder_ViewBinding implements Unbinder {
    private ChannelViewHolderForRecorder target;

    private View nameView;

    @UiThread
    public ChannelViewHolderForRecorder_ViewBinding(final ChannelViewHolderForRecorder target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from the layout; the text names the field
        // and method that needed it in that error.
        view = Utils.findRequiredView(source, R.id.list_item_channel_name, "field 'textView' and method 'onNameClicked'");
        target.textView = Utils.castView(view, R.id.list_item_channel_name, "field 'textView'", TextView.class);
        nameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNameClicked();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        ChannelViewHolderForRecorder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.textView = null;

        // Removing the listener stops later taps from reaching the unbound holder.
        nameView.setOnClickListener(null);
        nameView = null;
    }
}
