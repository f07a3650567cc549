/*
 * Wires and unwires the seven view fields of StreamSquareProfileViewHolder for one row. The
 * constructor resolves each id against the row view, throws if a required view is missing, and
 * stores each result in the holder's public field. unbind drops the holder reference and every
 * field, so the holder no longer refers to the row's views. Each instance allows a single unbind.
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

public class StreamSquareProfileViewHolder_ViewBinding implements Unbinder {

    private StreamSquareProfileViewHolder target;

    @UiThread
    public StreamSquareProfileViewHolder_ViewBinding(final StreamSquareProfileViewHolder target,
                                                     final View source) {
        this.target = target;

        target.content =
                Utils.findRequiredViewAsType(source, R.id.streamItemProfileContent, "field 'content'", SquareConstraintLayout.class);
        target.image = Utils.findRequiredViewAsType(source, R.id.streamItemProfileImage, "field 'image'", ImageView.class);
        target.live = Utils.findRequiredViewAsType(source, R.id.streamItemProfileLive, "field 'live'", ImageView.class);
        target.viewCount = Utils.findRequiredViewAsType(source, R.id.streamItemProfileViewCount, "field 'viewCount'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.streamItemProfileTitle, "field 'title'", TextView.class);
        // The privacy marker uses the untyped lookup, matching its plain View field, so any view
        // type is accepted for that id.
        target.privacy = Utils.findRequiredView(source, R.id.streamItemProfilePrivacy, "field 'privacy'");
        target.date = Utils.findRequiredViewAsType(source, R.id.streamItemProfileDate, "field 'date'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        final StreamSquareProfileViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Nulling target before the fields means a repeated call hits the state check rather than
        // touching the holder again.
        this.target = null;
        target.content = null;
        target.image = null;
        target.live = null;
        target.viewCount = null;
        target.title = null;
        target.privacy = null;
        target.date = null;
    }

}
