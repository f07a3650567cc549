/*
 * Wires a ChannelViewHolderForTvNow to its item view. It finds the required channel-name view,
 * stores it in mTextView and sends its clicks, debounced, to onNameClicked. unbind clears the
 * field and the click listener. It works once per binding; calling it again throws
 * IllegalStateException.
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

public class ChannelViewHolderForTvNow_ViewBinding implements Unbinder {
    private ChannelViewHolderForTvNow target;

    private View nameView;

    @UiThread
    public ChannelViewHolderForTvNow_ViewBinding(final ChannelViewHolderForTvNow target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.list_item_channel_name, "field 'mTextView' and method 'onNameClicked'");
        target.mTextView = Utils.castView(view, R.id.list_item_channel_name, "field 'mTextView'", TextView.class);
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
        ChannelViewHolderForTvNow target = this.target;
        if (target == null) {
            // A second unbind would otherwise reach the already nulled nameView; this check turns
            // that into a clear error.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTextView = null;

        nameView.setOnClickListener(null);
        nameView = null;
    }
}
