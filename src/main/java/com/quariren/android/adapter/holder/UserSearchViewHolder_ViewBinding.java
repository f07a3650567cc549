/*
 * Resolves and clears UserSearchViewHolder's avatar, name and checkbox fields against the platform
 * ids icon, text1 and checkbox. The constructor throws if the row lacks any of them or has one of
 * another type. unbind may run once per instance, and a second call throws IllegalStateException.
 */
package com.quariren.android.adapter.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UserSearchViewHolder_ViewBinding implements Unbinder {

    private UserSearchViewHolder target;

    @UiThread
    public UserSearchViewHolder_ViewBinding(final UserSearchViewHolder target, final View source) {
        this.target = target;

        target.avatar = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'avatar'", ImageView.class);
        target.name = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'name'", TextView.class);
        target.checkBox = Utils.findRequiredViewAsType(source, android.R.id.checkbox, "field 'checkBox'", CheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        final UserSearchViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // target is cleared first so the check above detects a repeated unbind.
        this.target = null;

        target.avatar = null;
        target.name = null;
        target.checkBox = null;
    }

}
