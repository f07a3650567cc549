/*
 * Shows one channel as a label built by HashtagFormatter, pink when highlighted and white
 * otherwise. ButterKnife wires taps on the label to onNameClicked. A tap hands the last bound item
 * back to the Binder, but it is ignored when nothing is bound or the holder has no adapter
 * position. bindItem stores the item before its null check, so a null bind also turns clicks into
 * no-ops.
 */
package com.quariren.android.adapter.holder;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.adapter.Binder;
import com.quariren.android.utils.HashtagFormatter;

public class ChannelViewHolderForRecorder<T> extends Binder.BindingViewHolder<T> {
    @BindView(R.id.list_item_channel_name)
    TextView textView;

    public ChannelViewHolderForRecorder(View itemView, Binder<T> binder) {
        super(itemView, binder);
    }

    @OnClick(R.id.list_item_channel_name)
    void onNameClicked() {
        if (binder == null || item == null) {
            return;
        }

        // NO_POSITION is reported when the holder is detached or its item has been removed, so a
        // late tap on such a row is dropped.
        int adapterPosition = getAdapterPosition();
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return;
        }

        binder.bind(item);
    }

    @Override
    public void bindItem(T item, boolean highlight) {
        this.item = item;
        if (item == null) {
            return;
        }

        try {
            textView.setText(HashtagFormatter.toHashtag(itemView.getContext(), item));
            textView.setTextColor(resolveTextColor(highlight));
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @ColorInt
    private int resolveTextColor(boolean selected) {
        // Resources.getColor(int, Theme) exists only from API 23 (M); older devices use the
        // deprecated one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return resolveTextColorApi23(selected);
        } else {
            return resolveLegacyTextColor(selected);
        }
    }

    @SuppressWarnings("deprecation")
    @ColorInt
    private int resolveLegacyTextColor(boolean selected) {
        return itemView.getResources().getColor(selected ? R.color.pink : R.color.white);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @ColorInt
    private int resolveTextColorApi23(boolean selected) {
        return itemView.getResources().getColor(selected ? R.color.pink : R.color.white, null);
    }

}
