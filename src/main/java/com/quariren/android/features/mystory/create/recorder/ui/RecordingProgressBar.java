/*
 * A ProgressBar that fills itself from its minimum to its maximum once, at a constant rate, driven
 * by an ObjectAnimator on its progress property. Callers start, cancel or reset the fill. The fill
 * takes one millisecond per progress unit, and that timing is fixed when the view is constructed.
 */
package com.quariren.android.features.mystory.create.recorder.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

public class RecordingProgressBar extends ProgressBar {

    private ObjectAnimator animator;

    public RecordingProgressBar(Context context) {
        this(context, null);
    }

    public RecordingProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordingProgressBar(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        setupAnimator();
    }

    @RequiresApi(api = android.os.Build.VERSION_CODES.LOLLIPOP)
    public RecordingProgressBar(Context context, AttributeSet attrs, int style, int resId) {
        super(context, attrs, style, resId);
        setupAnimator();
    }

    /**
     * Returns true only when a fill actually starts. An indeterminate bar, a missing animator or a
     * fill already running returns false and leaves the bar unchanged.
     */
    public boolean startProgress() {
        if (isIndeterminate() || animator == null) {
            return false;
        }
        if (animator.isRunning()) {
            return false;
        }
        animator.start();
        return true;
    }

    public void stopProgress() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    public void resetProgress() {
        stopProgress();
        // Cancelling keeps the current value, so progress is set back to the minimum explicitly.
        setProgress(getMinimum());
    }

    private void setupAnimator() {
        final int min = getMinimum();
        final int max = getMax();
        // The duration equals the progress range in milliseconds. For example, min 0 and max 15000
        // take 15 seconds. The min and max present when the constructor runs are used, so changing
        // max afterwards does not change the animation.
        final int size = Math.abs(max - min);
        // ObjectAnimator calls setProgress through the property name "progress".
        this.animator = ObjectAnimator.ofInt(this, "progress", min, max)
                .setDuration(size);
        this.animator.setRepeatCount(0);
        this.animator.setInterpolator(new LinearInterpolator());
    }

    private int getMinimum() {
        // getMin exists only from API 26. Older versions have a fixed minimum of 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return getMin();
        }
        return 0;
    }

}
