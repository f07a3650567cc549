/*
 * Binds and releases the eight view fields of StreamSquareViewHolder. The constructor looks up
 * each id in the row view with ButterKnife's required lookups, casting each result to the field's
 * declared type. It writes them into the holder's package-private fields, which this class can
 * reach because it sits in the same package. unbind drops the holder reference first, then each
 * field, and rejects a second call.
 */
package com.quariren.android.adapter.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.quariren.android.R;
import com.quariren.android.widget.SquareConstraintLayout;

public class StreamSquareViewHolder_ViewBinding implements Unbinder {

    private StreamSquareViewHolder target;

    @UiThread
    public StreamSquareViewHolder_ViewBinding(final StreamSquareViewHolder target, final View source) {
        this.target = target;

        target.content = Utils.findRequiredViewAsType(source, R.id.streamItemContent, "field 'content'", SquareConstraintLayout.class);
        target.image = Utils.findRequiredViewAsType(source, R.id.streamItemImage, "field 'image'", ImageView.class);
        // The layout must supply a LottieAnimationView for this id, since the holder drives its
        // animation directly.
        target.live = Utils.findRequiredViewAsType(source, R.id.streamItemLive, "field 'live'", LottieAnimationView.class);
        target.viewCount = Utils.findRequiredViewAsType(source, R.id.streamItemViewCount, "field 'viewCount'", TextView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.streamItemUserName, "field 'name'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.streamItemTitle, "field 'title'", TextView.class);
        target.language = Utils.findRequiredViewAsType(source, R.id.streamItemLanguage, "field 'language'", TextView.class);
        // The followed marker is looked up untyped, matching its plain View field; bind only
        // changes its visibility.
        target.followed = Utils.findRequiredView(source, R.id.streamItemFollowed, "field 'followed'");
    }

    @Override
    @CallSuper
    public void unbind() {
        final StreamSquareViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
        target.content = null;
        target.image = null;
        target.live = null;
        target.viewCount = null;
        target.name = null;
        target.title = null;
        target.language = null;
        target.followed = null;
    }

}
