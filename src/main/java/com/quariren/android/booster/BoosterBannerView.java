/*
 * Shows a game's banner image with a countdown overlaid in the bottom end corner, and reports taps
 * and the countdown's end to a Callback. setGame loads the image and restarts the countdown.
 * updateTimeLeft redraws the text and reposts itself through the tick runnable once a second while
 * the view is attached. The counting flag links the two: it is set while a positive time is shown,
 * and only then can reaching zero trigger the reload.
 */
package com.quariren.android.booster;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariren.sdk.model.BannerImage;
import com.quariren.sdk.model.BoosterGame;
import com.quariren.android.avatar.PicassoHolder;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Banner of a booster game with the time left until the game ends. A tap reports action 0 (open
 * the game); the countdown running out while shown reports action 1 (reload).
 */
public class BoosterBannerView extends FrameLayout {

    public interface Callback {
        void onAction(int actionType, BoosterGame game);
    }

    private final ImageView image;
    private final TextView timeLeft;
    private BoosterGame game;
    private Callback callback;
    private boolean counting;

    /**
     * One shared instance, so removeCallbacks can cancel exactly the tick that updateTimeLeft
     * posted.
     */
    private final Runnable tick = this::updateTimeLeft;

    public BoosterBannerView(Context context) {
        this(context, null);
    }

    public BoosterBannerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        timeLeft = new TextView(context);
        timeLeft.setTextColor(Color.WHITE);
        timeLeft.setBackgroundColor(0x80000000);
        // This is 4dp in pixels; for example, density 2 gives 8px top and bottom and 16px at the
        // sides.
        final int padding = (int) (4 * getResources().getDisplayMetrics().density);
        timeLeft.setPadding(2 * padding, padding, 2 * padding, padding);
        addView(timeLeft, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));

        setOnClickListener(this::onBannerClick);
    }

    private void onBannerClick(View view) {
        if (callback != null && game != null) {
            callback.onAction(0, game);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setGame(BoosterGame game) {
        this.game = game;
        // A null game, a missing banner or two empty URLs clear the image; the large original wins
        // and the large square is the fallback.
        final BannerImage banner = game != null ? game.getBannerImage() : null;
        final String url = banner == null ? null
                : !TextUtils.isEmpty(banner.getLargeOriginal()) ? banner.getLargeOriginal() : banner.getLargeSquare();
        if (TextUtils.isEmpty(url)) {
            image.setImageDrawable(null);
        } else {
            PicassoHolder.getPicasso(getContext()).load(url).into(image);
        }
        // Reset so that a countdown which was running for the previous game does not fire a reload
        // for this one.
        counting = false;
        updateTimeLeft();
    }

    private long getMillisLeft() {
        // -1 stands for no end time, and past end times give negative values; both hide the
        // countdown.
        if (game == null || game.getEndedAt() == null) {
            return -1;
        }
        return game.getEndedAt().toInstant().toEpochMilli() - System.currentTimeMillis();
    }

    private void updateTimeLeft() {
        // Dropping the pending tick first keeps at most one queued, however often this runs.
        removeCallbacks(tick);
        final long left = getMillisLeft();
        if (left > 0) {
            // Example: 90061000 ms is 90061 s, shown as "1d 01:01:01"; hours wrap at 24 because
            // whole days are shown apart, and Locale.US keeps the digits ASCII.
            final long seconds = TimeUnit.MILLISECONDS.toSeconds(left);
            final long days = seconds / 86400;
            final String time = String.format(Locale.US, "%02d:%02d:%02d", (seconds / 3600) % 24, (seconds / 60) % 60, seconds % 60);
            timeLeft.setText(days > 0 ? days + "d " + time : time);
            timeLeft.setVisibility(VISIBLE);
            counting = true;
            // A detached view stops the loop here, and onAttachedToWindow restarts it.
            if (isAttachedToWindow()) {
                postDelayed(tick, 1000);
            }
        } else {
            timeLeft.setVisibility(GONE);
            // Only a countdown seen running out asks for a reload, so an ended game does not
            // reload again and again.
            if (counting && callback != null && game != null) {
                counting = false;
                callback.onAction(1, game);
            }
            counting = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateTimeLeft();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
