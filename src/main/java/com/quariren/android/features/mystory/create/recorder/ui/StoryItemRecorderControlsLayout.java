/*
 * A ConstraintLayout that holds the recorder's capture, flash and camera-switch controls and turns
 * their events into calls on a RecorderControls object. The capture button is a
 * ProgressButtonLayout whose hold and click gestures come back here through HoldToRecordCallback.
 * setParams stores camera capabilities and refreshes the flash and camera buttons on the UI
 * thread. A recorder must be set through setStoryItemRecorder before any button is used, because
 * the action methods dereference it without a check.
 */
package com.quariren.android.features.mystory.create.recorder.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ToggleButton;

import com.quariren.android.R;
import com.quariren.android.Styleables;
import com.quariren.android.features.mystory.create.recorder.controller.RecorderControls;
import com.quariren.android.features.mystory.create.recorder.entities.StoryItemRecorderParams;
import com.quariren.android.features.mystory.create.recorder.gesture.HoldToRecordListener;

public class StoryItemRecorderControlsLayout extends ConstraintLayout implements
        HoldToRecordListener.HoldToRecordCallback {

    private RecorderControls recorder;
    private StoryItemRecorderParams params;

    @IdRes
    private int captureButtonId = R.id.captureMediaButton;

    @IdRes
    private int flashButtonId = R.id.captureFlashButton;

    @IdRes
    private int cameraButtonId = R.id.captureCameraButton;

    private ToggleButton flashButton;
    private View cameraButton;
    private ProgressButtonLayout progressButton;
    private Animation flipAnimation;

    public StoryItemRecorderControlsLayout(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    public StoryItemRecorderControlsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public StoryItemRecorderControlsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The capture control is required because it is used without a null check. The flash and
        // camera buttons are optional and skipped when absent.
        progressButton = findViewById(captureButtonId);
        flashButton = findViewById(flashButtonId);
        cameraButton = findViewById(cameraButtonId);
        progressButton.setLongClickGestureListener(this);
        if (flashButton != null) {
            flashButton.setOnClickListener(this::onFlashButtonClick);
        }
        if (cameraButton != null) {
            cameraButton.setOnClickListener(this::onCameraButtonClick);
        }
    }

    private void onFlashButtonClick(View view) {
        toggleFlash();
    }

    private void onCameraButtonClick(View view) {
        playFlipAnimation();
    }

    public void setStoryItemRecorder(@Nullable RecorderControls recorder) {
        this.recorder = recorder;
    }

    public void setParams(StoryItemRecorderParams params) {
        this.params = params;
        // The button update is posted, so it runs later on the UI thread even if params arrive
        // from elsewhere. params is stored first so the update reads the new value.
        this.post(this::updateButtons);
    }

    // region Actions
    private void updateButtons() {
        // Both updates read params, so they run only after setParams has supplied it.
        updateCameraButton();
        updateFlashButton();
    }

    public void resetCapture() {
        // This needs the capture control, which onFinishInflate has already required.
        progressButton.resetProgress();
    }

    @Override
    public void onRecordingEnded(View view) {
        // The end of a hold gesture reaches the recorder as onCaptureEnded.
        startVideo();
    }

    @Override
    public void onRecordingStarted(View view) {
        // The start of a hold gesture reaches the recorder as onCaptureStarted.
        stopVideo();
    }

    @Override
    public void onClick(View view) {
        // A short tap on the capture control reaches the recorder as onCaptureClicked.
        switchCamera();
    }

    public void stopVideo() {
        this.recorder.onCaptureStarted();
    }

    public void startVideo() {
        this.recorder.onCaptureEnded();
    }

    public void switchCamera() {
        this.recorder.onCaptureClicked();
    }

    public void toggleFlash() {
        this.recorder.onFlashClicked();
    }

    public void playFlipAnimation() {
        // The recorder is told first. The flip animation plays only if the camera button exists,
        // and it plays whether or not the switch succeeds.
        recorder.onCameraSwitchClicked();
        if (cameraButton != null) {
            cameraButton.startAnimation(flipAnimation);
        }
    }
    // endregion

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                Styleables.Attrs.StoryItemRecorderControlsLayout, defStyleAttr, 0);
        // Index 0 holds the camera button id, 1 the flash button id and 2 the capture control id.
        // A missing attribute keeps the field's default.
        cameraButtonId = a.getResourceId(0, cameraButtonId);
        // Every constructor path runs this method, so the flip animation is always loaded before
        // any click.
        flipAnimation = AnimationUtils.loadAnimation(context, R.anim.flip_rotate_animation);
        flashButtonId = a.getResourceId(1, flashButtonId);
        captureButtonId = a.getResourceId(2, captureButtonId);
        a.recycle();
    }

    private void updateFlashButton() {
        if (flashButton == null) {
            return;
        }
        // The button is enabled only when both OFF and ON are supported after mapping, and it is
        // checked when the current flash is ON. For example, supported {OFF} or {ON} disables it
        // and shows it unchecked.
        if (params.getFlashes().size() > 1) {
            flashButton.setChecked(StoryItemRecorderParams.Flash.ON.equals(params.getFlash()));
            flashButton.setEnabled(true);
        } else {
            flashButton.setChecked(false);
            flashButton.setEnabled(false);
        }
    }

    private void updateCameraButton() {
        if (cameraButton == null) {
            return;
        }
        // Any supported facing shows the switch button. An empty set removes it from the layout
        // with GONE rather than leaving blank space.
        if (params.getFacings().size() > 0) {
            cameraButton.setEnabled(true);
            cameraButton.setVisibility(View.VISIBLE);
        } else {
            cameraButton.setEnabled(false);
            cameraButton.setVisibility(View.GONE);
        }
    }

}
