/*
 * Row holder for one follower. It shows the name, the avatar and a checkbox that reflects the
 * adapter's selection, and it sends taps on the row or the checkbox to the adapter's
 * toggleSelection.
 */
package com.quariren.android.adapter.recorder.whitelist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quariren.android.R;
import com.quariren.android.utils.ImageLoader;
import com.quariren.sdk.model.Avatar;
import com.quariren.sdk.model.CompactUser;

public class WhiteListViewHolder extends RecyclerView.ViewHolder {
    
    @BindView(R.id.inviteCheckbox)
    public CheckBox inviteCheckbox;
    @BindView(R.id.inviteImageView)
    public ImageView inviteImageView;
    @BindView(R.id.inviteTextView)
    public TextView inviteTextView;
    
    WhiteListViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
    
    public void bind(final CompactUser user, final WhiteListAdapter adapter) {
        inviteTextView.setText(user.getDisplayName());
        inviteCheckbox.setChecked(adapter.getSelection().isSelected(user.getId()));
        // Under select-all, a shown user is also added by id, so if a later toggle drops the
        // marker, the users already seen stay selected.
        adapter.getSelection().addSelectedIf(user.getId(), adapter.getSelection().isSelected(user.getId()));
        
        // Listeners are replaced on every bind, so a recycled holder always toggles its current
        // user. The toggle redraws the list, which resets the checkbox from the selection.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.toggleSelection(user.getId());
            }
        });
        inviteCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.toggleSelection(user.getId());
            }
        });
        Avatar avatar = user.getProfile().getAvatar();
        ImageLoader.loadImage(inviteImageView, avatar.getSmallSquare(), 3);
    }
}
