/*
 * Renders one stream as a square tile in a profile grid, with a live badge, a privacy marker, the
 * title, the view count, the cover image and the start date. The constructor binds seven views
 * through ButterKnife. bind fills them for each stream inside a try, so a malformed stream is
 * logged to Crashlytics and leaves the tile partly filled rather than crashing the list.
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

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.utils.DateFormatter;
import com.quariren.android.utils.ImageLoader;
import com.quariren.android.utils.NumberFormatter;
import com.quariren.android.utils.StreamFilter;
import com.quariren.android.utils.StringUtils;
import com.quariren.android.widget.SquareConstraintLayout;
import com.quariren.domain.util.StreamUtils;
import com.quariren.sdk.model.StreamEntity;

public class StreamSquareProfileViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.streamItemProfileContent)
    public SquareConstraintLayout content;

    @BindView(R.id.streamItemProfileImage)
    public ImageView image;

    @BindView(R.id.streamItemProfileLive)
    public ImageView live;

    @BindView(R.id.streamItemProfileViewCount)
    public TextView viewCount;

    @BindView(R.id.streamItemProfileTitle)
    public TextView title;

    @BindView(R.id.streamItemProfilePrivacy)
    public View privacy;

    @BindView(R.id.streamItemProfileDate)
    public TextView date;

    @LayoutRes
    public static int getLayoutId() {
        return R.layout.item_stream_square_profile;
    }

    public StreamSquareProfileViewHolder(final View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(@Nonnull final StreamEntity stream,
                     final View.OnClickListener clickListener,
                     final View.OnLongClickListener longClickListener) {
        try {
            content.setOnClickListener(clickListener);
            content.setOnLongClickListener(longClickListener);
            content.setTag(stream);

            // Both badges are set to VISIBLE or GONE on every bind, so a recycled tile never keeps
            // the previous stream's state.
            live.setVisibility(StreamUtils.isLive(stream) ? View.VISIBLE : View.GONE);
            privacy.setVisibility(StreamUtils.isPrivate(stream) ? View.VISIBLE : View.GONE);

            // StreamFilter builds the title using the app's message max length from resources, and
            // a blank result hides the title view so it takes no space.
            String titleString = StreamFilter.getDisplayTitle(
                    stream, title.getResources().getInteger(R.integer.app_message_edit_text_max_length));
            title.setVisibility(StringUtils.isBlank(titleString) ? View.GONE : View.VISIBLE);
            title.setText(titleString);

            // The larger of the live and replay view totals is shown, not their sum: 120 live
            // views and 450 replay views display as 450.
            int views =
                    Math.max(stream.getStatistics().getTotalLiveViews(), stream.getStatistics().getTotalVodViews());
            viewCount.setText(NumberFormatter.formatCompact(views));

            String imageUrl;
            // A stream without a cover falls back to the broadcaster's avatar.
            if (stream.getCoverImage() != null) {
                imageUrl = stream.getCoverImage().getMediumSquare();
            } else {
                imageUrl = stream.getUser().getProfile().getAvatar().getMediumSquare();
            }

            ImageLoader.loadImage(image, imageUrl, 1);

            // The date has its own try, so a failing timestamp only makes the date INVISIBLE,
            // keeping its space in the layout, and is printed but not reported to Crashlytics.
            try {
                date.setVisibility(View.VISIBLE);
                date.setText(DateFormatter.formatTimestamp(date.getContext(), StreamUtils.getLiveAtSeconds(stream)));
            } catch (Exception e) {
                e.printStackTrace();
                date.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

}
