/*
 * Times a broadcast: onBroadcastStarted records the start with elapsedRealtime and sets the
 * running flag that isLive reports. showResumeNotification turns that into elapsed milliseconds,
 * and getStreamDuration converts those to seconds.
 */
package com.quariren.android.activity.recorder;

import android.os.SystemClock;
import android.support.v4.app.Fragment;

import com.quariren.android.R;
import com.quariren.android.fragment.recorder.PreviewListener;

/**
 * Recorder activity that measures the time since a stream has started
 * with SystemClock.elapsedRealtime().
 */
public abstract class AbstractRecorderChronometerActivity extends AbstractRecorderApiActivity {
    private long startTime = 0L;
    private long stopTime = 0L;
    private boolean running = false;

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public boolean isLive() {
        return running;
    }

    public void onBroadcastStarted() {
        startTime = SystemClock.elapsedRealtime();
        stopTime = startTime;
        running = true;
        // Sends message 11 only when a handler exists, so a start before the handler is set does
        // not fail.
        if (getHandler() != null) {
            getHandler().obtainMessage(11).sendToTarget();
        }
    }

    public long showResumeNotification() {
        // When not running, now is stopTime, which equals startTime after a start, so the result
        // is 0. Example: a start at 10000 ms and now 75500 ms gives 65500 ms, and
        // getStreamDuration truncates that to 65 s.
        long now = running ? SystemClock.elapsedRealtime() : stopTime;
        return Math.max(0L, (now - startTime));
    }

    @Override
    public void refreshFragment() {
        // Only a fragment that implements PreviewListener in the container is told the preview is
        // ready.
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (frag instanceof PreviewListener) {
            ((PreviewListener) frag).onPreviewReady();
        }
    }

    /**
     * Return total duration of stream in seconds.
     */
    @Override
    public long getStreamDuration() {
        return showResumeNotification() / 1000L;
    }


}
