/*
 * ButterKnife binding for WhiteListViewHolder. The constructor finds the checkbox, image and text
 * views by id in the row view and stores them in the holder's fields. A lookup fails with an
 * exception naming the field if a view is missing or of another type.
 */
package com.quariren.android.adapter.recorder.whitelist;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.quariren.android.R;

public class WhiteListViewHolder_ViewBinding implements Unbinder {
    private WhiteListViewHolder target;
    
    @UiThread
    public WhiteListViewHolder_ViewBinding(WhiteListViewHolder target, View source) {
        this.target = target;
        
        target.inviteCheckbox = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.inviteCheckbox, "field 'inviteCheckbox'", CheckBox.class);
        target.inviteImageView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.inviteImageView, "field 'inviteImageView'", ImageView.class);
        target.inviteTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.inviteTextView, "field 'inviteTextView'", TextView.class);
    }
    
    @Override
    @CallSuper
    public void unbind() {
        // Unbind sets the three fields to null so the holder no longer references its views; a
        // repeat call throws because target is already null.
        WhiteListViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        
        target.inviteCheckbox = null;
        target.inviteImageView = null;
        target.inviteTextView = null;
    }
}
