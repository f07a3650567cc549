/*
 * Displays one round's participant scores in a RecyclerView, one BoosterRoundViewHolder per score,
 * with the same click listener set on every row. Each holder receives its score together with its
 * row position.
 */
package com.quariren.android.booster;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quariren.sdk.model.ParticipantRoundScore;

import java.util.List;

public class BoosterRoundAdapter extends RecyclerView.Adapter<BoosterRoundViewHolder> {

    /**
     * Stored as given, not copied, so changes to this list show only after the caller notifies the
     * adapter.
     */
    private final List<ParticipantRoundScore> scores;
    private final View.OnClickListener listener;

    public BoosterRoundAdapter(List<ParticipantRoundScore> scores, View.OnClickListener listener) {
        this.scores = scores;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(BoosterRoundViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public BoosterRoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BoosterRoundViewHolder createHolder(ViewGroup parent, int viewType) {
        return new BoosterRoundViewHolder(parent, listener);
    }

    public void bindHolder(BoosterRoundViewHolder holder, int position) {
        holder.bind(scores.get(position), position);
    }

    @Override
    public int getItemCount() {
        return scores.size();
    }

}
