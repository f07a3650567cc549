/*
 * Wraps one ongoing-game row whose root view is a BoosterBannerView: the constructor inflates the
 * row and sets the callback once, and setGame passes each bound game to the banner. Both casts
 * require the layout's root element to be a BoosterBannerView.
 */
package com.quariren.android.booster;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.quariren.android.R;
import com.quariren.sdk.model.BoosterGame;

class BoosterGameViewHolder extends RecyclerView.ViewHolder {

    BoosterGameViewHolder(ViewGroup parent, BoosterBannerView.Callback callback) {
        super(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_booster_landing_recycler_ongoing_game, parent, false));
        ((BoosterBannerView) itemView).setCallback(callback);
    }

    void setGame(BoosterGame game) {
        ((BoosterBannerView) itemView).setGame(game);
    }

}
