/*
 * Renders an empty-state placeholder from an EmptyState: title, subtitle, icon, call-to-action
 * text and button, compound drawables around the two texts, and an optional top margin and title
 * size. A resource id of 0 means absent, and most matching views are then cleared or hidden so a
 * recycled holder drops the previous state. Exceptions while binding are logged to Crashlytics. An
 * Error, for instance OutOfMemoryError, is also caught and logged, followed by a garbage
 * collection request.
 */
package com.quariren.android.adapter.holder;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.model.empty.EmptyState;
import com.quariren.android.utils.ViewMarginUtils;

public class NoContentViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.supTv) TextView supTv;
    @BindView(R.id.subTv) TextView subTv;
    @BindView(R.id.emptyIv) ImageView emptyIv;
    @BindView(R.id.ctaBt) Button ctaBt;
    @BindView(R.id.ctaTv) TextView ctaTv;

    public NoContentViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public static void bindHolder(@javax.annotation.Nonnull NoContentViewHolder holder, @javax.annotation.Nonnull EmptyState empty) {
        holder.bind(empty);
    }

    public void bind(@javax.annotation.Nonnull EmptyState emptyStateSate) {
        try {
            if (emptyStateSate.getTitleRes() != 0) {
                supTv.setText(emptyStateSate.getTitleRes());
            } else {
                supTv.setText("");
            }
            if (emptyStateSate.getSubtitleRes() != 0) {
                subTv.setText(emptyStateSate.getSubtitleRes());
            } else {
                subTv.setText("");
            }
            // The call-to-action text stays visible, but empty, when only a secondary text exists.
            // For example, buttonTextRes 0 and secondaryTextRes non-zero leave ctaTv visible with
            // "" while ctaBt shows the secondary text.
            if (emptyStateSate.getButtonTextRes() != 0) {
                ctaTv.setText(emptyStateSate.getButtonTextRes());
                ctaTv.setVisibility(View.VISIBLE);
            } else {
                ctaTv.setText("");
                ctaTv.setVisibility(emptyStateSate.getSecondaryTextRes() != 0 ? View.VISIBLE : View.GONE);
            }

            if (emptyStateSate.getIconRes() != 0) {
                emptyIv.setImageResource(emptyStateSate.getIconRes());
            } else {
                emptyIv.setImageResource(0);
            }
            // Overlays apply only as exactly four drawable ids in left, top, right, bottom order;
            // null or any other length clears them.
            if (emptyStateSate.getOverlayRes() != null && emptyStateSate.getOverlayRes().length == 4) {
                int[] subOverlays = emptyStateSate.getOverlayRes();
                subTv.setCompoundDrawablesWithIntrinsicBounds(subOverlays[0], subOverlays[1], subOverlays[2], subOverlays[3]);
            } else {
                subTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // The animation array is read the same way, but it decorates the title instead of the
            // subtitle.
            if (emptyStateSate.getAnimationRes() != null && emptyStateSate.getAnimationRes().length == 4) {
                int[] subOverlays = emptyStateSate.getAnimationRes();
                supTv.setCompoundDrawablesWithIntrinsicBounds(subOverlays[0], subOverlays[1], subOverlays[2], subOverlays[3]);
            } else {
                supTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            if (emptyStateSate.getSecondaryTextRes() != 0) {
                ctaBt.setText(emptyStateSate.getSecondaryTextRes());
                ctaBt.setVisibility(View.VISIBLE);
            } else {
                ctaBt.setText("");
                ctaBt.setVisibility(View.GONE);
            }

            // Margin and text size are only ever set, never reset, so on a recycled holder a value
            // from an earlier state remains when the new id is 0.
            if (emptyStateSate.getTopMarginRes() != 0) {
                ViewMarginUtils.setTopMargin(supTv, emptyStateSate.getTopMarginRes());
            }

            if (emptyStateSate.getTextSizeRes() != 0) {
                // getDimension already returns pixels, so the size is applied as COMPLEX_UNIT_PX
                // to avoid scaling it twice.
                supTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, supTv.getResources().getDimension(emptyStateSate.getTextSizeRes()));
            }
            supTv.setTag(emptyStateSate);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } catch (Error e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            System.gc();
        }
    }

    @LayoutRes
    public static int getLayoutRes() {
        return R.layout.empty_placeholder;
    }
}
