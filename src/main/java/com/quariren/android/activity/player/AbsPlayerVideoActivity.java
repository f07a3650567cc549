/*
 * Drives the video UI on top of the shared PlaybackManager. startPlayback registers an observer
 * and attaches a player into the video container. Each playback event is handed to
 * lifecycleHelper, and its action type there selects a hook: a progress update, failure, stop or
 * rescaling. A repeating task copies the playback position into the seek bar once a second, and a
 * seek-bar drag pauses that task and seeks. Lifecycle callbacks go to the Player that attachPlayer
 * returns, and the scale mode is chosen by comparing the frame's aspect ratio with the screen
 * orientation.
 */
package com.quariren.android.activity.player;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.quariren.android.R;
import com.quariren.android.utils.BackgroundTask;
import com.quariren.android.utils.TimeFormatter;
import com.quariren.android.widget.player.EventFilter;
import com.quariren.android.widget.player.PlaybackConfiguration;
import com.quariren.android.widget.player.PlaybackConfiguration.ScaleMode;
import com.quariren.android.widget.player.PlaybackManager;
import com.quariren.android.widget.player.Player;
import com.quariren.android.widget.player.status.BufferingAction;
import com.quariren.android.widget.player.status.ConnectedAction;
import com.quariren.android.widget.player.status.ConnectingAction;
import com.quariren.android.widget.player.status.DisconnectAction;
import com.quariren.android.widget.player.status.FrameSizeAction;
import com.quariren.android.widget.player.status.PauseAction;
import com.quariren.android.widget.player.status.PlaybackAction;
import com.quariren.android.widget.player.status.PlaybackEvent;
import com.quariren.android.widget.player.status.ResetAction;
import com.quariren.android.widget.player.status.ResumeAction;
import com.quariren.android.widget.player.status.SeekAction;
import com.quariren.android.widget.player.exception.PlaybackException;
import com.quariren.android.widget.player.Playback.VideoFrame;
import com.quariren.sdk.model.StreamEntity;

public abstract class AbsPlayerVideoActivity extends AbsPlayerStreamActivity implements OnSeekBarChangeListener {
    private TextView currentTimeView;
    private TextView durationView;
    private SeekBar seekBar;
    private ViewGroup videoContainer;

    /**
     * Holds Player.NO_OP until startPlayback replaces it with the player that attachPlayer
     * returns.
     */
    private Player playbackState = Player.NO_OP;
    /**
     * Reschedules itself every 1000 ms. The position is divided by 1000 to match the seek bar's
     * whole-second units, so a position of 65,400 becomes 65.
     */
    private final BackgroundTask.NamedTask progressTask = new BackgroundTask.NamedTask("playbackProgressTask") {
        @Override
        public void run() {
            // The running check is what ends the self-rescheduling loop.
            if (running) {
                final int time = (int) (PlaybackManager.INSTANCE.getCurrentPosition() / 1000);
                updateProgress(time);
                lifecycleHelper.schedule(this, 1000);
            }
        }

        @Override
        public void stop() {
            super.stop();
            // Also cancels the pending schedule, so a queued run does not fire after stop.
            lifecycleHelper.cancel(this);
        }
    };
    /**
     * Kept in a field so that the same instance can be registered in startPlayback and
     * unregistered in releasePlayer.
     */
    private final EventFilter playbackCallback = event -> onViewerClick(event);

    private Boolean onViewerClick(PlaybackEvent event) {
        PlaybackAction action = event.getAction();
        PlaybackException error = event.getError();

        Log.i("PlaybackCallback", action.toString());
        // Handling is posted through lifecycleHelper rather than run inline, and the task is named
        // by the action id.
        lifecycleHelper.execute(new BackgroundTask.NamedTask(String.valueOf(action.getActionId())) {
            @Override
            public void run() {
                // An error on any event ends the activity through onPlaybackFailed and skips the
                // dispatch by action type.
                if (error != null) {
                    onPlaybackFailed();
                    return;
                }

                if (action instanceof ConnectingAction) {
                    onPlaybackStarted();

                } else if (action instanceof ConnectedAction) {
                    // nothing to do

                } else if (action instanceof ResumeAction) {
                    onPlaybackPrepared();

                } else if (action instanceof SeekAction) {
                    // Converts to seek-bar seconds; a time of 12,000 becomes 12.
                    int position = (int) (((SeekAction) action).getTime() / 1000);
                    updateProgress(position);

                } else if (action instanceof PauseAction) {
                    onPlaybackBuffering();

                } else if (action instanceof DisconnectAction) {
                    onPlaybackSeek();

                } else if (action instanceof ResetAction) {
                    onPlaybackStopped();

                } else if (action instanceof BufferingAction) {
                    BufferingAction bufferingAction = (BufferingAction) action;
                    if (bufferingAction.isStarted()) {
                        onPlaybackPlaying();
                    } else {
                        onPlaybackPaused();
                    }

                } else if (action instanceof FrameSizeAction) {
                    VideoFrame newFrame = ((FrameSizeAction) action).getNewFrame();
                    // A change in frame size re-evaluates the scale against the current
                    // orientation.
                    applyVideoScale(newFrame, getResources().getConfiguration().orientation);
                }
            }
        });
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Before startPlayback has run, this call and those in the other lifecycle methods go to
        // Player.NO_OP.
        playbackState.play();
    }

    @Override
    protected void onResume() {
        super.onResume();
        playbackState.play();
        // Also restarts the shared manager if it was left paused.
        if (PlaybackManager.INSTANCE.isPaused()) {
            PlaybackManager.INSTANCE.play();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        playbackState.stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        playbackState.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the player and removes the observer that startPlayback registered.
        releasePlayer();
    }

    @Override
    @CallSuper
    protected void initViews() {
        currentTimeView = (TextView) findViewById(R.id.app_player_video_curr_position);
        durationView = (TextView) findViewById(R.id.app_player_video_duration);
        seekBar = (SeekBar) findViewById(R.id.app_player_video_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // Stays disabled until onPlaybackPrepared sees a duration greater than zero.
        seekBar.setEnabled(false);

        videoContainer = (ViewGroup) findViewById(getVideoContainerId());
    }

    protected abstract int getVideoContainerId();

    @Override
    @CallSuper
    protected void startPlayback(@NonNull StreamEntity stream) {
        // Passing true registers the callback; releasePlayer passes false with the same instance.
        PlaybackManager.INSTANCE.addObserver(playbackCallback, true);
        playbackState = PlaybackManager.INSTANCE.attachPlayer(stream, videoContainer);
    }

    protected void releasePlayer() {
        PlaybackManager.INSTANCE.detachPlayer();
        PlaybackManager.INSTANCE.addObserver(playbackCallback, false);
    }

    protected void onPlaybackFailed() {
        finish();
    }

    protected void onPlaybackStarted() {
    }

    @CallSuper
    protected void onPlaybackPrepared() {
        long duration = PlaybackManager.INSTANCE.getDuration();
        // A duration of zero or less leaves the seek bar disabled and the progress task idle. For
        // example, 90,500 gives a maximum of 90 and a label formatted from 90 seconds.
        if (duration > 0) {
            final int time = (int) (duration / 1000);
            seekBar.setMax(time);
            seekBar.setEnabled(true);

            durationView.setText(TimeFormatter.formatDuration(time));
            progressTask.start();
        }
        // Scaling is applied even when the duration is unknown.
        applyVideoScale(PlaybackManager.INSTANCE.getVideoFrame(), getResources().getConfiguration().orientation);
    }

    @CallSuper
    private void updateProgress(int position) {
        // Negative positions are ignored and leave the bar where it is.
        if (position >= 0) {
            seekBar.setProgress(position);
        }
    }

    @CallSuper
    protected void onPlaybackBuffering() {
        progressTask.stop();
    }

    protected abstract void onPlaybackPaused();

    protected abstract void onPlaybackPlaying();

    @CallSuper
    protected void onPlaybackSeek() {
        progressTask.stop();
    }

    @CallSuper
    protected void onPlaybackStopped() {
        progressTask.stop();
    }

    private void applyVideoScale(VideoFrame videoFrame, int orientation) {
        // An empty frame gives nothing to compare, so scaling waits for a later frame.
        if (videoFrame.isEmpty()) {
            return;
        }
        // valid means the ratio is above 1 in portrait or below 1 in landscape; that case gets
        // FIT_CENTER and every other case gets CENTER_CROP. A ratio of 1.78 fits in portrait and
        // crops in landscape. A ratio of exactly 1 is never valid, so it always crops.
        final boolean valid = (videoFrame.getAspectRatio() > 1 && Configuration.ORIENTATION_PORTRAIT == orientation)
                || (videoFrame.getAspectRatio() < 1 && Configuration.ORIENTATION_LANDSCAPE == orientation);

        final ScaleMode scaleMode = valid ? ScaleMode.FIT_CENTER : ScaleMode.CENTER_CROP;
        setScaleMode(scaleMode);
        setLayoutForOrientation(valid, Configuration.ORIENTATION_PORTRAIT == orientation);
    }

    abstract void setLayoutForOrientation(boolean scaleMode, boolean portrait);

    protected final void toggleScaleMode() {
        final PlaybackConfiguration configuration = PlaybackManager.INSTANCE.getConfiguration();
        // Flips between the two modes; any other current mode switches to FIT_CENTER.
        final ScaleMode scaleMode = PlaybackConfiguration.ScaleMode.FIT_CENTER == configuration.getScaleMode() ? PlaybackConfiguration.ScaleMode.CENTER_CROP : PlaybackConfiguration.ScaleMode.FIT_CENTER;
        setScaleMode(scaleMode);
    }

    protected void replay() {
        // Rewinds to 0 and then plays.
        PlaybackManager.INSTANCE.seekTo(0);
        PlaybackManager.INSTANCE.play();
    }

    protected void setBackgroundBitmap(Bitmap thumbBitmap) {
        setBackgroundDrawable(new BitmapDrawable(getResources(), thumbBitmap));
    }

    protected void setBackgroundDrawable(Drawable drawable) {
        if (videoContainer != null) {
            videoContainer.setBackground(drawable);
        }
    }

    protected void pausePlayer() {
        PlaybackManager.INSTANCE.pause();
    }

    protected void resumePlayer() {
        PlaybackManager.INSTANCE.play();
    }

    protected void togglePlayback() {
        // Reads the live state from the shared manager, not the cached Player, so toggling follows
        // the real playback state.
        if (PlaybackManager.INSTANCE.isPlaying()) {
            PlaybackManager.INSTANCE.pause();
        } else {
            PlaybackManager.INSTANCE.play();
        }
    }

    @Override
    public void onStartTrackingTouch(@NonNull SeekBar seekBar) {
        // Stops the progress task so its once-a-second updates do not move the thumb while it is
        // being dragged.
        progressTask.stop();
    }

    @Override
    public final void onProgressChanged(@NonNull SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for both user drags and updateProgress, which keeps the time label in step with the
        // bar.
        currentTimeView.setText(TimeFormatter.formatDuration(progress));
    }

    @Override
    public final void onStopTrackingTouch(@NonNull SeekBar seekBar) {
        // Converts seconds back to milliseconds using long math, so progress 75 becomes 75,000.
        final long time = seekBar.getProgress() * 1000L;
        PlaybackManager.INSTANCE.seekTo(time);
        // Restarts the task that onStartTrackingTouch stopped.
        progressTask.start();
    }

    private void setScaleMode(ScaleMode scaleMode) {
        final PlaybackConfiguration playbackConfiguration = PlaybackManager.INSTANCE.getConfiguration();
        playbackConfiguration.scaleMode(scaleMode);
        // The mode is set on the shared configuration first; the notification afterwards applies
        // it.
        playbackConfiguration.notifyObserver();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Uses newConfig.orientation rather than the resources configuration, and reads the frame
        // only when the task runs.
        lifecycleHelper.execute(new BackgroundTask.NamedTask("onConfigurationChanged") {
            @Override
            public void run() {
                final VideoFrame videoFrame = PlaybackManager.INSTANCE.getVideoFrame();
                applyVideoScale(videoFrame, newConfig.orientation);
            }
        });
    }

}
