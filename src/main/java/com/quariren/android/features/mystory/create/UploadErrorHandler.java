/*
 * Shows a persistent pink snackbar for a failed story upload and sends the user's choices back
 * into processing. showUploadError builds the message with a tappable retry span and an
 * overflow-style action button, and setSnackbarVisible then shows or hides it. Each tap on the
 * span reprocesses status.path and adds one to retryCount. The count is checked each time the
 * snackbar is shown: at five or more it resets, and a blocking dialog offers only OK, which
 * cancels the item and finishes the activity. The action button opens a delete/save list that
 * either cancels and finishes or hands the URI to the listener.
 */
package com.quariren.android.features.mystory.create;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quariren.android.R;
import com.quariren.android.features.mystory.create.storage.MediaFileCreator;
import com.quariren.android.story.processor.StoryItemProcessingStatus;
import com.quariren.android.story.processor.StoryItemProcessor;

public class UploadErrorHandler {

    /**
     * Counts retry taps across showUploadError calls on this instance; it is read only when the
     * snackbar is shown and goes back to zero once it reaches five.
     */
    private int retryCount = 0;
    /**
     * Null until showUploadError runs, so setSnackbarVisible does nothing before that; each call
     * to showUploadError replaces the previous snackbar.
     */
    private Snackbar snackbar;

    /**
     * containerId must name a view in activity to anchor the snackbar. The snackbar is only built
     * here; it appears when setSnackbarVisible(true) calls show.
     */
    public void showUploadError(final StoryItemProcessingStatus status, final Activity activity, final UploadErrorListener listener, int containerId) {
        SpannableStringBuilder actionSpan = new SpannableStringBuilder();
        actionSpan.append(activity.getString(R.string.notification_could_not_upload_tv));
        int start = actionSpan.length();
        actionSpan.append(activity.getString(R.string.error_notification_try_again_btn));
        int end = actionSpan.length();
        // The clickable range covers only the appended retry text (start to end), not the message
        // before it. A tap marks the listener as retrying, reprocesses status.path (as an image or a
        // video, by its type) and counts one retry.
        actionSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.setRetrying(true);
                Uri item = Uri.parse(status.path);
                // Type 1 (image) goes to processImage; every other value, including 0 for an
                // unknown MIME type, goes to processVideo.
                if (MediaFileCreator.getMediaType(item) == 1) StoryItemProcessor.INSTANCE.processImage(item);
                else StoryItemProcessor.INSTANCE.processVideo(item);
                // The count is not checked here; the limit takes effect the next time the snackbar
                // is shown, so five taps followed by another show open the try-again dialog.
                retryCount++;
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // remove link underline
                ds.setColor(0xFFFFFFFF);
                ds.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionSpan.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LENGTH_INDEFINITE keeps the bar up until it is dismissed, for example through
        // setSnackbarVisible(false).
        snackbar = Snackbar.make(activity.findViewById(containerId), actionSpan, Snackbar.LENGTH_INDEFINITE);

        snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
            @Override
            public void onShown(Snackbar sb) {
                // Runs on every show, so the retry limit is checked again and the action listener
                // is attached again each time the bar appears.
                attach(sb);
            }

            public void attach(Snackbar snackbar) {
                handleRetryLimit(activity, status);
                snackbar.getView().findViewById(R.id.snackbar_action).setOnClickListener(view -> onActionClick(status, activity, listener, view));
            }

            private void onActionClick(StoryItemProcessingStatus status, Activity activity, UploadErrorListener listener, View view) {
                showActionDialog(status, activity, listener);
            }

        });

        (snackbar.getView()).setBackgroundColor(ContextCompat.getColor(activity, R.color.pink));
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan, and
        // the retry text would not react.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        Button actionBtn = (Button) snackbar.getView().findViewById(R.id.snackbar_action);
        // The action button is forced visible and styled as a half-size overflow icon; its click
        // listener is set only in onShown.
        actionBtn.setVisibility(View.VISIBLE);
        actionBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.ic_more_vert_white));
        actionBtn.setScaleY(0.5f);
        actionBtn.setScaleX(0.5f);
    }

    public void setSnackbarVisible(boolean visible) {
        if(snackbar == null) return;
        if (visible) {
            snackbar.show();
        } else {
            snackbar.dismiss();
        }
    }

    private boolean isRetryLimitReached() {
        // Example: after five retry taps retryCount is 5, so the next show triggers the dialog;
        // after four taps it does not.
        return retryCount >= 5;
    }

    private void resetRetryCount() {
        retryCount = 0;
    }

    private void handleRetryLimit(Activity activity, StoryItemProcessingStatus status) {
        if (isRetryLimitReached()) {
            resetRetryCount();
            showTryAgainDialog(activity, status);
        }
    }

    /**
     * Item order matters: onActionChosen treats position 0 as delete and position 1 as save.
     */
    private void showActionDialog(final StoryItemProcessingStatus status, final Activity activity, final UploadErrorListener listener) {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{ activity.getString(R.string.dialog_error_story_upload_snackbar_delete_tv), activity.getString(R.string.dialog_error_story_upload_snackbar_save_video_tv) },
                        (dialog, itemPosition) -> onActionChosen(activity, status, listener, dialog, itemPosition))
                .show();
    }

    private void onActionChosen(Activity activity, final StoryItemProcessingStatus status, UploadErrorListener listener, DialogInterface dialog, int itemPosition) {
        if (itemPosition == 0) { //delete
            cancelAndClose(activity, Uri.parse(status.path));
        } else if (itemPosition == 1) { //save
            // The listener decides what saving means; this class passes it only the parsed URI.
            listener.onSaveVideo(Uri.parse(status.path));
        }
    }

    /**
     * Not cancelable, so back or outside taps cannot dismiss it; OK is the only way out, and it
     * always ends in cancelAndClose.
     */
    private void showTryAgainDialog(final Activity activity, final StoryItemProcessingStatus status) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.please_try_again_later)
                .setMessage(R.string.dialog_temporary_system_network_issue_tv)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onTryAgainClicked(activity, status, dialog, which))
                .show();
    }

    private void onTryAgainClicked(final Activity activity, final StoryItemProcessingStatus status, DialogInterface dialog, int which) {
        cancelAndClose(activity, Uri.parse(status.path));
    }

    private void cancelAndClose(Activity activity, Uri currentItem) {
        // Shared by the delete choice and the retry-limit dialog: both stop processing of the item
        // in StoryItemProcessor and then close the activity.
        StoryItemProcessor.INSTANCE.cancel(currentItem);
        activity.finish();
    }

    /**
     * Callbacks into the caller: setRetrying(true) is called before each reprocess, and
     * onSaveVideo when the save item is picked.
     */
    public interface UploadErrorListener {
        void onSaveVideo(Uri videoUri);
        void setRetrying(boolean value);
    }
}
