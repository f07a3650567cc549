/*
 * Connects StoryItemViewHolder's three view fields to the views inside one row and later clears
 * them. The constructor looks up each id with ButterKnife's required, typed lookup, and the string
 * label names the field in the error raised when a view is missing or has another type. unbind
 * nulls the fields and can run only once.
 */
package com.quariren.android.adapter.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quariren.android.R;
import com.quariren.android.widget.SquareConstraintLayout;

public class StoryItemViewHolder_ViewBinding implements Unbinder {

    private StoryItemViewHolder target;

    @UiThread
    public StoryItemViewHolder_ViewBinding(final StoryItemViewHolder target, final View source) {
        this.target = target;

        target.content = Utils.findRequiredViewAsType(source, R.id.storyItemProfileContent, "field 'content'", SquareConstraintLayout.class);
        target.image = Utils.findRequiredViewAsType(source, R.id.storyItemProfileImage, "field 'image'", ImageView.class);
        target.viewCount = Utils.findRequiredViewAsType(source, R.id.storyItemProfileViewCount, "field 'viewCount'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        final StoryItemViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Clearing target before the fields makes a second unbind fail the check above instead of
        // running again.
        this.target = null;
        target.content = null;
        target.image = null;
        target.viewCount = null;
    }

}
