/*
 * A FrameLayout that pairs a capture button child with a RecordingProgressBar child. It acts as
 * the hold-to-record callback for that button. Gesture events first start or stop the progress
 * animation here and are then forwarded to an optional outer listener, so the layout owns the
 * visual progress while the listener owns the recording logic. Children are looked up by id once
 * inflation finishes. The ids default to fixed resources and can be replaced through styled
 * attributes.
 */
package com.quariren.android.features.mystory.create.recorder.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IdRes;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.quariren.android.R;
import com.quariren.android.Styleables;
import com.quariren.android.features.mystory.create.recorder.gesture.HoldToRecordListener;

public class ProgressButtonLayout extends FrameLayout implements HoldToRecordListener.HoldToRecordCallback {

    @IdRes
    private int buttonId;

    @IdRes
    private int progressId;

    private View button;
    private RecordingProgressBar progressBar;
    private HoldToRecordListener.HoldToRecordCallback longClickListener;

    public ProgressButtonLayout(Context context) {
        super(context);
        // These default ids apply whenever the styled attributes do not name other children.
        buttonId = R.id.progressButtonLayoutButton;
        progressId = R.id.progressButtonLayoutProgress;
    }

    public ProgressButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttonId = R.id.progressButtonLayoutButton;
        progressId = R.id.progressButtonLayoutProgress;
        readAttributes(context, attrs, 0);
    }

    public ProgressButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buttonId = R.id.progressButtonLayoutButton;
        progressId = R.id.progressButtonLayoutProgress;
        readAttributes(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = android.os.Build.VERSION_CODES.LOLLIPOP)
    public ProgressButtonLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buttonId = R.id.progressButtonLayoutButton;
        progressId = R.id.progressButtonLayoutProgress;
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                Styleables.Attrs.ProgressButtonLayout, defStyleAttr, 0);
        // Index 0 holds the button id and index 1 holds the progress id. A missing attribute keeps
        // the default set just before.
        buttonId = a.getResourceId(0, buttonId);
        progressId = a.getResourceId(1, progressId);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A child missing here stays null. The later callbacks and resetProgress use progressBar
        // and button without a check, so the layout must contain both.
        button = findViewById(buttonId);
        progressBar = findViewById(progressId);
        if (button != null) {
            // The listener gets the button and this layout as its callback. The instance is not
            // kept in a field here.
            new HoldToRecordListener(button, this);
        }
    }

    /**
     * Only one outer listener is held, and a new call replaces the previous one. Null simply stops
     * forwarding.
     */
    public void setLongClickGestureListener(HoldToRecordListener.HoldToRecordCallback listener) {
        this.longClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (longClickListener != null) {
            longClickListener.onClick(view);
        }
    }

    @Override
    public void onRecordingEnded(View view) {
        // The progress is stopped before the outer listener hears that recording ended, so the bar
        // freezes where the hold was released.
        progressBar.stopProgress();
        if (longClickListener != null) {
            longClickListener.onRecordingEnded(view);
        }
    }

    @Override
    public void onRecordingStarted(View view) {
        // The progress is started before the outer listener is told, so the bar animates from the
        // moment recording begins.
        progressBar.startProgress();
        if (longClickListener != null) {
            longClickListener.onRecordingStarted(view);
        }
    }

    public void resetProgress() {
        // Clears the pressed look and returns the bar to its minimum. Use it to prepare for the
        // next capture.
        button.setPressed(false);
        progressBar.resetProgress();
    }

}
