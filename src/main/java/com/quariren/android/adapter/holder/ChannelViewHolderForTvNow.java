/*
 * Shows one channel as a HashtagFormatter label, marking the highlighted channel by swapping the
 * label's background drawable instead of its text color. ButterKnife routes clicks to
 * onNameClicked, which hands the bound item to the Binder. A click is dropped when nothing is
 * bound or the holder has no adapter position.
 */
package com.quariren.android.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.adapter.Binder;
import com.quariren.android.utils.HashtagFormatter;

public class ChannelViewHolderForTvNow<T> extends Binder.BindingViewHolder<T> {
    /**
     * Index 0 is the normal background and index 1 the selected one; bindItem picks by the
     * highlight flag.
     */
    private static final int[] backgroundResIds = {
            R.drawable.list_item_channel_tv_background_default,
            R.drawable.list_item_channel_tv_background_selected};
    @BindView(R.id.list_item_channel_name)
    TextView mTextView;

    public ChannelViewHolderForTvNow(View itemView, Binder<T> binder) {
        super(itemView, binder);
    }

    @OnClick(R.id.list_item_channel_name)
    void onNameClicked() {
        if (binder == null || item == null) {
            return;
        }

        int adapterPosition = getAdapterPosition();
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return;
        }

        binder.bind(item);
    }

    @Override
    public void bindItem(T item, boolean highlight) {
        // Stored before the null check, so a null bind also makes onNameClicked a no-op.
        this.item = item;
        if (this.item == null) {
            return;
        }

        try {
            mTextView.setText(HashtagFormatter.toHashtag(itemView.getContext(), item));
            mTextView.setBackgroundResource(backgroundResIds[highlight ? 1 : 0]);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
