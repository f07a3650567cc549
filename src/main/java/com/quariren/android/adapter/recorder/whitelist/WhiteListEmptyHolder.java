/*
 * Row holder for the empty-search placeholder. ButterKnife fills its three views when it is
 * constructed, and bind sets the icon, title and subtitle from a SearchEmptyState.
 */
package com.quariren.android.adapter.recorder.whitelist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quariren.android.R;
import com.quariren.android.model.empty.SearchEmptyState;

public class WhiteListEmptyHolder extends RecyclerView.ViewHolder {
    
    @BindView(R.id.userSearchNoResultTitle)
    public TextView userSearchNoResultTitle;
    @BindView(R.id.userSearchNoResultImageView)
    public ImageView userSearchNoResultImageView;
    @BindView(R.id.userSearchNoResultText)
    public TextView userSearchNoResultText;
    
    public WhiteListEmptyHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
    
    /**
     * The adapter passes a state built from the current search text; all three values are resource
     * ids.
     */
    public void bind(SearchEmptyState state) {
        userSearchNoResultImageView.setImageResource(state.getIconRes());
        userSearchNoResultTitle.setText(state.getTitleRes());
        userSearchNoResultText.setText(state.getSubtitleRes());
    }
}
