package com.quariren.android.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.quariren.android.model.chat.gift.AudioTrack;
import com.quariren.android.model.chat.gift.LottieAsset;
import com.quariren.android.model.chat.gift.ProductEnvelope;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plays the Lottie animation (and its sound) of each received gift over the stream, one after the
 * other in arrival order. Gifts without an animation are skipped.
 */
public class DonationAnimationLayout extends FrameLayout {

    private static final OkHttpClient client = new OkHttpClient();

    private final LottieAnimationView animationView;
    private final Queue<LottieAsset> queue = new LinkedList<>();
    private MediaPlayer mediaPlayer;
    private boolean playing;
    private boolean paused;

    public DonationAnimationLayout(Context context) {
        this(context, null);
    }

    public DonationAnimationLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        animationView = new LottieAnimationView(context);
        animationView.setVisibility(GONE);
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finishCurrent();
            }
        });
        addView(animationView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addDonation(ProductEnvelope envelope) {
        final LottieAsset asset = envelope == null || envelope.getData() == null
                || envelope.getData().getProductObject() == null ? null
                : envelope.getData().getProductObject().getLottie();
        if (asset == null) {
            return;
        }
        queue.add(asset);
        playNext();
    }

    public void pauseAnimation() {
        paused = true;
        animationView.pauseAnimation();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void resumeAnimation() {
        paused = false;
        if (playing && animationView.getVisibility() == VISIBLE) {
            animationView.resumeAnimation();
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        } else {
            playNext();
        }
    }

    private void playNext() {
        if (playing || paused || queue.isEmpty()) {
            return;
        }
        final LottieAsset asset = queue.poll();
        final String url = asset.getUrlForOrientation(getContext());
        if (TextUtils.isEmpty(url)) {
            playNext();
            return;
        }
        playing = true;
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(() -> finishCurrent());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = null;
                try {
                    body = response.isSuccessful() && response.body() != null ? response.body().string() : null;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }
                final String json = body;
                post(() -> show(json, asset.getAudioTrack()));
            }
        });
    }

    private void show(String json, AudioTrack audioTrack) {
        if (json == null) {
            finishCurrent();
            return;
        }
        LottieComposition.Factory.fromJsonString(json, composition -> {
            if (composition == null || !isAttachedToWindow()) {
                finishCurrent();
                return;
            }
            animationView.setComposition(composition);
            animationView.setProgress(0f);
            animationView.setVisibility(VISIBLE);
            startSound(audioTrack);
            if (paused) {
                animationView.pauseAnimation();
            } else {
                animationView.playAnimation();
            }
        });
    }

    private void startSound(AudioTrack audioTrack) {
        if (audioTrack == null || TextUtils.isEmpty(audioTrack.getUrl())) {
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(audioTrack.getUrl());
            final MediaPlayer player = mediaPlayer;
            mediaPlayer.setOnPreparedListener(mp -> {
                if (player == mediaPlayer && !paused) {
                    mp.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            releaseSound();
        }
    }

    private void releaseSound() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void finishCurrent() {
        animationView.setVisibility(GONE);
        releaseSound();
        playing = false;
        playNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        queue.clear();
        animationView.cancelAnimation();
        releaseSound();
        super.onDetachedFromWindow();
    }
}
