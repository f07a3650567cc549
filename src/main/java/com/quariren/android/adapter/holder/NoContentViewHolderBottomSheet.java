/*
 * A reduced empty-state holder for bottom sheets that shows only the EmptyState title. bindSheet
 * sets the title, or clears it when the id is 0, and tags the label with the state. It ignores a
 * null state. It logs any exception or Error to Crashlytics and requests garbage collection after
 * an Error.
 */
package com.quariren.android.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.model.empty.EmptyState;

public class NoContentViewHolderBottomSheet extends RecyclerView.ViewHolder {
    @BindView(R.id.supTv) TextView supTv;

    public NoContentViewHolderBottomSheet(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public static void bindSheet(NoContentViewHolderBottomSheet holder, EmptyState empty) {
        // A null state leaves the previous title and tag in place.
        if(empty == null){
            return;
        }
        try {
            if (empty.getTitleRes() != 0){
                holder.supTv.setText(empty.getTitleRes());
            } else {
                holder.supTv.setText("");
            }

            holder.supTv.setTag(empty);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } catch (Error e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            System.gc();
        }
    }
}
