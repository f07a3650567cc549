/*
 * ButterKnife binding for WhiteListEmptyHolder, which ButterKnife.bind finds through its class
 * name. The constructor looks up the title, image and text views by id in the row view and assigns
 * them to the holder's public fields. unbind clears those fields again.
 */
package com.quariren.android.adapter.recorder.whitelist;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.quariren.android.R;

public class WhiteListEmptyHolder_ViewBinding implements Unbinder {
    private WhiteListEmptyHolder target;
    
    @UiThread
    public WhiteListEmptyHolder_ViewBinding(WhiteListEmptyHolder target, View source) {
        this.target = target;
        
        // Each lookup fails with an exception if the view is missing or of another type, and the
        // message names the field.
        target.userSearchNoResultTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.userSearchNoResultTitle, "field 'userSearchNoResultTitle'", TextView.class);
        target.userSearchNoResultImageView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.userSearchNoResultImageView, "field 'userSearchNoResultImageView'", ImageView.class);
        target.userSearchNoResultText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.userSearchNoResultText, "field 'userSearchNoResultText'", TextView.class);
    }
    
    @Override
    @CallSuper
    public void unbind() {
        WhiteListEmptyHolder target = this.target;
        // A second unbind throws, since the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        
        target.userSearchNoResultTitle = null;
        target.userSearchNoResultImageView = null;
        target.userSearchNoResultText = null;
    }
}
