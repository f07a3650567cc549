/*
 * Shows one story as a square tile with its view count and cover image. The constructor binds the
 * three views through ButterKnife, and bind fills them and wires the tile's listeners for each
 * item. getLayoutId names the layout the caller inflates to produce the constructor's itemView.
 */
package com.quariren.android.adapter.holder;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import javax.annotation.Nonnull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quariren.android.R;
import com.quariren.android.utils.ImageLoader;
import com.quariren.android.utils.NumberFormatter;
import com.quariren.android.utils.StoryItemExtensionsKt;
import com.quariren.android.widget.SquareConstraintLayout;
import com.quariren.sdk.model.StoryItem;

public class StoryItemViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.storyItemProfileContent)
    public SquareConstraintLayout content;

    @BindView(R.id.storyItemProfileImage)
    public ImageView image;

    @BindView(R.id.storyItemProfileViewCount)
    public TextView viewCount;

    @LayoutRes
    public static int getLayoutId() {
        return R.layout.item_story;
    }

    public StoryItemViewHolder(final View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(@Nonnull final StoryItem storyItem,
                     final View.OnClickListener clickListener,
                     final View.OnLongClickListener longClickListener) {
        content.setOnClickListener(clickListener);
        content.setOnLongClickListener(longClickListener);
        // Storing the story as the tile's tag lets the listeners passed in read back which story
        // the touched view belongs to.
        content.setTag(storyItem);

        viewCount.setText(NumberFormatter.formatCompact(storyItem.getViewCount()));

        final String imageUrl = storyItem.getCoverImage().getMediumSquare();
        // The last flag is true while isReady reports the story as not ready; the 1 and true are
        // passed to ImageLoader unchanged.
        ImageLoader.loadImageInto(
                image,
                imageUrl,
                1,
                true,
                !StoryItemExtensionsKt.isReady(storyItem));
    }

}
