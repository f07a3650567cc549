/*
 * Shows one viewer's avatar and reports taps on it to a listener. bind stores the viewer so that
 * the click handler, wired through ButterKnife, can pass on the viewer that is currently bound.
 */
package com.quariren.android.adapter.concurrentviewers;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quariren.android.R;
import com.quariren.android.model.chat.TimedChatUser;
import com.quariren.android.utils.ImageLoader;

public class ConcurrentViewerViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.app_user_avatar_iv)
    ImageView mImageView;

    /**
     * Set by bind, so it stays null until the first bind, and taps before then are ignored.
     */
    private TimedChatUser viewer;

    private OnAvatarClickListener listener;

    public interface OnAvatarClickListener {
        void onViewerClick(TimedChatUser viewer);
    }

    ConcurrentViewerViewHolder(final View v, OnAvatarClickListener listener) {
        super(v);
        ButterKnife.bind(this, v);
        this.listener = listener;
    }

    public void bind(TimedChatUser viewer) {
        this.viewer = viewer;
        ImageLoader.loadImage(mImageView, viewer.getAvatarUrl(), 3);
    }

    @OnClick(R.id.app_user_avatar_iv)
    void onAvatarClick(View v) {
        if (listener != null && viewer != null) {
            // A holder that is being removed or is not yet laid out has no adapter position, so
            // its tap is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            listener.onViewerClick(viewer);
        }
    }
}
