/*
 * Shows the story preview's bottom controls (close, save and add buttons, a status line and a
 * spinner) and switches them to match a PreviewStatus. The constructor looks up the views in the
 * activity's layout and routes each button click to a PreviewActions method. After that, the owner
 * drives the controls only through showStatus, which sets the status text and then shows, hides,
 * enables or fades each view for that status.
 */
package com.quariren.android.features.mystory.create.preview.controls;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quariren.android.R;
import com.quariren.android.features.mystory.create.preview.status.PreviewStatus;
import com.quariren.android.features.mystory.create.preview.view.PreviewActions;

public class PreviewControls {
    private final View addButton;
    private final View saveButton;
    private TextView statusText;
    private ProgressBar progressBar;
    private View closeButton;

    /**
     * Status text resources indexed by enum ordinal, filled once in the static block. Every
     * PreviewStatus constant needs an entry here, because showStatus reads the slot for any status
     * it receives.
     */
    private static final int[] statusTextIds = new int[PreviewStatus.values().length];

    static {
        statusTextIds[PreviewStatus.IDLE.ordinal()] = R.string.activity_story_item_preview_progress_text_view_idle;
        statusTextIds[PreviewStatus.POSTING.ordinal()] = R.string.activity_story_item_preview_progress_text_view_posting;
        statusTextIds[PreviewStatus.POSTED.ordinal()] = R.string.activity_story_item_preview_progress_text_view_posted;
        statusTextIds[PreviewStatus.SAVING.ordinal()] = R.string.activity_story_item_preview_progress_text_view_saving;
        statusTextIds[PreviewStatus.SAVED.ordinal()] = R.string.activity_story_item_preview_progress_text_view_saved;
        statusTextIds[PreviewStatus.ERROR.ordinal()] = R.string.activity_story_item_preview_progress_text_view_error;
    }

    /**
     * The views must already be in the activity's layout, so the activity has to call
     * setContentView before building this.
     */
    public PreviewControls(Activity activity, final PreviewActions callback) {
        progressBar = (ProgressBar) activity.findViewById(R.id.activity_story_item_preview_progress_bar);
        progressBar.setIndeterminate(true);

        statusText = (TextView) activity.findViewById(R.id.activity_story_item_preview_progress_text_view);

        closeButton = activity.findViewById(R.id.activity_story_item_preview_controls_close_button);
        closeButton.setOnClickListener(v -> onCloseClicked(callback, v));

        saveButton = activity.findViewById(R.id.activity_story_item_preview_controls_save_button);
        saveButton.setOnClickListener(v -> onSaveClicked(callback, v));
        // Save starts hidden and first appears when showStatus receives IDLE or ERROR.
        saveButton.setVisibility(View.GONE);

        addButton = activity.findViewById(R.id.activity_story_item_preview_controls_add_button);
        addButton.setOnClickListener(v -> onAddClicked(callback, v));
    }

    private static void onCloseClicked(PreviewActions callback, View v) {
        callback.close();
    }

    private static void onSaveClicked(PreviewActions callback, View v) {
        callback.save();
    }

    /**
     * The add button publishes the item to the story rather than saving it.
     */
    private static void onAddClicked(PreviewActions callback, View v) {
        callback.publish();
    }

    /**
     * The text is set for every status, even ones that then hide it, so the text is current
     * whenever a later status makes it visible again.
     */
    public void showStatus(PreviewStatus status) {
        statusText.setText(statusTextIds[status.ordinal()]);

        // Each case sets only the views it names, and the others keep their earlier state. SAVING,
        // for example, leaves the buttons exactly as the previous status left them.
        switch (status) {
            case IDLE: {
                closeButton.setEnabled(true);
                addButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
            }
            case POSTING: {
                // While posting, close is disabled and both action buttons are hidden, so nothing
                // else can start until the post completes.
                closeButton.setEnabled(false);
                addButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            }
            case POSTED: {
                closeButton.setEnabled(true);
                addButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                // Fades the status text out over 2000 ms, then hides it and resets alpha to 1 so
                // the next status that shows it is fully opaque. The activity finishes after the
                // same 2000 ms on POSTED.
                statusText.animate()
                        .alpha(0)
                        .setDuration(2_000)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (statusText != null) {
                                    statusText.setVisibility(View.GONE);
                                    statusText.setAlpha(1f);
                                    statusText.clearAnimation();
                                }
                            }
                        });
                // INVISIBLE keeps the spinner's layout space, whereas the other cases use GONE.
                progressBar.setVisibility(View.INVISIBLE);
                break;
            }
            case SAVING: {
                statusText.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
                progressBar.setVisibility(View.VISIBLE);
                break;
            }
            case SAVED: {
                closeButton.setEnabled(true);
                addButton.setEnabled(true);
                // After a save, save is disabled and drawn at half alpha so the same item is not
                // saved twice, while add stays enabled so it can still be published.
                saveButton.setEnabled(false);
                saveButton.setAlpha(0.5f);
                statusText.animate()
                        .alpha(0)
                        .setDuration(2_000)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (statusText != null) {
                                    statusText.setVisibility(View.GONE);
                                    statusText.setAlpha(1f);
                                    statusText.clearAnimation();
                                }
                            }
                        });
                progressBar.setVisibility(View.GONE);
                break;
            }
            case ERROR: {
                closeButton.setEnabled(true);
                addButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
            }
        }
    }
}
