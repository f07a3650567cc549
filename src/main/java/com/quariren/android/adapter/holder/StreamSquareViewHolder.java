/*
 * Renders one stream as a square tile in a browsing grid. It shows the broadcaster's avatar and
 * name, an animated live indicator, the view count, the title, the language and an optional
 * followed marker. The constructor binds eight views with ButterKnife. bind fills them for one
 * stream, returns early on null and logs any exception to Crashlytics. restartLiveAnimation
 * resumes the live indicator of the holder passed in when it has stopped.
 */
package com.quariren.android.adapter.holder;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.engagement.follow.FollowCache;
import com.quariren.android.utils.ImageLoader;
import com.quariren.android.utils.LanguageNameUtils;
import com.quariren.android.utils.NumberFormatter;
import com.quariren.android.utils.StreamFilter;
import com.quariren.android.utils.StringUtils;
import com.quariren.android.widget.SquareConstraintLayout;
import com.quariren.domain.util.StreamUtils;
import com.quariren.sdk.model.StreamEntity;

public class StreamSquareViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.streamItemContent)
    SquareConstraintLayout content;

    @BindView(R.id.streamItemImage)
    ImageView image;

    @BindView(R.id.streamItemLive)
    LottieAnimationView live;

    @BindView(R.id.streamItemViewCount)
    TextView viewCount;

    @BindView(R.id.streamItemUserName)
    TextView name;

    @BindView(R.id.streamItemTitle)
    TextView title;

    @BindView(R.id.streamItemLanguage)
    TextView language;

    @BindView(R.id.streamItemFollowed)
    View followed;

    @LayoutRes
    public static int getLayoutId() {
        return R.layout.item_stream_square;
    }

    public StreamSquareViewHolder(final View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(final View.OnClickListener clickListener,
                     final StreamEntity stream,
                     final boolean checkFollowing) {
        // A null stream leaves the tile as it was, including any listener and tag from an earlier
        // bind.
        if (stream == null) {
            return;
        }

        try {
            content.setOnClickListener(clickListener);
            content.setTag(stream);

            ImageLoader.loadImage(
                    image, stream.getUser().getProfile().getAvatar().getMediumSquare(),
                    0);

            final boolean isLive = StreamUtils.isLive(stream);
            // A live stream reloads the pulsing animation, rewinds it to progress 0 and plays it
            // in a loop on every bind. A non-live tile only hides the view, so a recycled live
            // tile does not keep its indicator.
            if (isLive) {
                live.setVisibility(View.VISIBLE);
                live.setAnimation("lottie/PulsingGreenDot.json", LottieAnimationView.CacheStrategy.Weak);
                live.loop(true);
                live.setProgress(0);
                live.playAnimation();
            } else {
                live.setVisibility(View.GONE);
            }

            name.setText(stream.getUser().getDisplayName());

            // The larger of the live and replay view totals is shown: 3000 live views and 800
            // replay views display as 3000.
            final int views = Math.max(
                    stream.getStatistics().getTotalLiveViews(), stream.getStatistics().getTotalVodViews());
            viewCount.setText(NumberFormatter.formatCompact(views));

            String titleString = StreamFilter.getDisplayTitle(
                    stream, title.getResources().getInteger(R.integer.app_message_edit_text_max_length));
            title.setVisibility(StringUtils.isBlank(titleString) ? View.GONE : View.VISIBLE);
            title.setText(titleString);

            // The language label is hidden when no display name is found for the stream's
            // language, so an empty label never shows.
            final String languageName = LanguageNameUtils.getLanguageDisplayName(stream.getLanguage());
            if (!TextUtils.isEmpty(languageName)) {
                language.setText(languageName);
                language.setVisibility(View.VISIBLE);
            } else {
                language.setVisibility(View.GONE);
            }

            // Short-circuit evaluation means FollowCache is consulted only when checkFollowing is
            // true; with false the marker is always hidden.
            final boolean following =
                    checkFollowing && FollowCache.getInstance().isFollowingUser(stream.getUser());
            followed.setVisibility(following ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Restarts the live animation of the given holder if it is not running.
     */
    public void restartLiveAnimation(final StreamSquareViewHolder holder) {
        // isAnimating keeps an animation that is already running from being restarted.
        if (!holder.live.isAnimating()) {
            holder.live.playAnimation();
        }
    }

}
