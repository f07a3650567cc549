/*
 * Feeds booster games into a RecyclerView, one BoosterGameViewHolder per game, giving every holder
 * the single banner callback passed at construction. setGames replaces the whole list and redraws
 * every row; the overridden adapter hooks only delegate to the public createHolder and bindHolder
 * methods.
 */
package com.quariren.android.booster;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.quariren.sdk.model.BoosterGame;

import java.util.LinkedList;
import java.util.List;

public class BoosterGameAdapter extends RecyclerView.Adapter<BoosterGameViewHolder> {

    private final BoosterBannerView.Callback listener;

    /**
     * Filled by copying the elements of the list passed to setGames, so later changes to the
     * caller's list are not seen until setGames is called again.
     */
    private final List<BoosterGame> games = new LinkedList<>();

    BoosterGameAdapter(BoosterBannerView.Callback listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(BoosterGameViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public BoosterGameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setGames(List<BoosterGame> games) {
        // Clearing first makes this a full replacement rather than an append; notifyDataSetChanged
        // then rebinds every row because no per-item change is computed.
        this.games.clear();
        this.games.addAll(games);
        notifyDataSetChanged();
    }

    public BoosterGameViewHolder createHolder(ViewGroup parent, int viewType) {
        return new BoosterGameViewHolder(parent, listener);
    }

    public void bindHolder(BoosterGameViewHolder holder, int position) {
        holder.setGame(games.get(position));
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

}
