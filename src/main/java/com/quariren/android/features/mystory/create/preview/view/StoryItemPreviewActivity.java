/*
 * Plays back one story item given by the launching intent's data Uri, media type extra and origin
 * extra, and lets the user publish it, save it to the gallery or close. PreviewControls forwards
 * its button clicks into the PreviewActions methods here. Every state change goes through
 * showStatus, which records the status and updates the controls. The last recorded status decides
 * the result code when the screen finishes, and Rx subscriptions for permission and saving live in
 * one CompositeDisposable that is disposed in onDestroy.
 */
package com.quariren.android.features.mystory.create.preview.view;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.runtime.permissions.PermissionRequester;
import com.quariren.android.R;
import com.quariren.android.activity.AbstractImmersiveActivity;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.StoryEvent;
import com.quariren.android.features.mystory.create.preview.controls.PreviewControls;
import com.quariren.android.features.mystory.create.preview.status.PreviewStatus;
import com.quariren.android.features.mystory.create.storage.MediaStoreHelper;
import com.quariren.android.features.mystory.create.storage.MediaFileCreator;
import com.quariren.android.story.processor.StoryItemProcessor;
import com.quariren.android.widget.player.exception.PlaybackException;
import com.quariren.android.widget.story.StoryCallback;
import com.quariren.android.widget.story.StoryItemPlaybackView;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class StoryItemPreviewActivity extends AbstractImmersiveActivity implements PreviewActions {
    private PermissionRequester rxPermissions;
    private io.reactivex.disposables.CompositeDisposable disposables;

    private Uri mediaUri;
    /**
     * Read from the intent extra, defaulting to 1 when absent; it drives playback and the gallery
     * copy.
     */
    private int mediaType;
    private String startedFrom;
    private StoryItemPlaybackView playbackView;
    private PreviewControls controls;
    /**
     * Last status passed to showStatus; finishing uses it to choose RESULT_OK or 0.
     */
    private PreviewStatus status = PreviewStatus.IDLE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposables = new io.reactivex.disposables.CompositeDisposable();
        rxPermissions = new PermissionRequester(this);

        setContentView(R.layout.activity_story_item_preview);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        playbackView = (StoryItemPlaybackView) findViewById(R.id.activity_story_item_playback_view);
        playbackView.setCallback(new StoryCallback() {
            @Override
            public void onPlayingChanged(boolean isPlaying) {
                // Reaching IDLE when playback stops brings the add and save buttons back.
                if (!isPlaying) {
                    showStatus(PreviewStatus.IDLE);
                }
            }

            @Override
            public void onProgress(long progressMs, long durationMs) {
            }

            @Override
            public void onError(PlaybackException error) {
                // A playback error shows the error toast, then leaves with result 0, since ERROR
                // is not POSTED or SAVED.
                showStatus(PreviewStatus.ERROR);
                onBackPressed();
            }

            @Override
            public void onStarted() {
            }
        });
        // The controls are built after setContentView so their view lookups succeed, and the
        // intent is read only once playbackView exists.
        controls = new PreviewControls(this, this);

        readIntent(getIntent());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent consistent with the item now loaded.
        setIntent(intent);
        readIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // No delay here, and the result depends on the current status: after SAVED, leaving with
        // back returns RESULT_OK.
        finishWithStatus(0l, status);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playbackView.clear();
        // Disposing stops pending permission or save results from reaching showStatus after the
        // activity is destroyed.
        disposables.dispose();
    }

    public void showStatus(PreviewStatus status) {
        this.status = status;
        controls.showStatus(status);
        if (PreviewStatus.ERROR.equals(status)) {
            showToast(R.string.activity_story_item_preview_progress_text_view_error);
        } else if (PreviewStatus.POSTING.equals(status)) {
            playbackView.stop();
        } else if (PreviewStatus.POSTED.equals(status)) {
            // The 2000 ms delay matches the status text fade that PreviewControls runs for POSTED.
            finishWithStatus(2_000l, status);
        }
    }

    @Override
    public void publish() {
        // The type is recomputed from the Uri here instead of using the intent's mediaType field.
        int mediaType = MediaFileCreator.getMediaType(mediaUri);

        // 1 is an image, 3 is a video
        switch (mediaType) {
            case 1: {
                // The analytics source is the camera variant only when startedFrom is
                // "fromStoryItemRecorder"; any other value, including null, counts as gallery.
                AnalyticsRegistry.INSTANCE.getTracker().track(new StoryEvent.PublishEvent("fromStoryItemRecorder".equals(startedFrom) ? StoryEvent.PublishEvent.Source.IMAGE_CAMERA : StoryEvent.PublishEvent.Source.IMAGE_GALLERY));
                StoryItemProcessor.INSTANCE.processImage(mediaUri);
                showStatus(PreviewStatus.POSTED);
                break;
            }
            case 3: {
                AnalyticsRegistry.INSTANCE.getTracker().track(new StoryEvent.PublishEvent("fromStoryItemRecorder".equals(startedFrom) ? StoryEvent.PublishEvent.Source.VIDEO_CAMERA : StoryEvent.PublishEvent.Source.VIDEO_GALLERY));
                StoryItemProcessor.INSTANCE.processVideo(mediaUri);
                showStatus(PreviewStatus.POSTED);
                break;
            }
            default: {
                throw new IllegalStateException("Unknown mime type for " + mediaUri.toString());
            }
        }
        finish();
    }

    @Override
    public void close() {
        StoryEvent.StoryStopEvent event = new StoryEvent.StoryStopEvent();
        AnalyticsRegistry.INSTANCE.getTracker().track(event);
        onBackPressed();
    }

    @Override
    public void save() {
        // Saving needs write storage permission first; the answer arrives on the main thread, and
        // a denial leaves the status unchanged.
        StoryItemPreviewActivity.this.disposables.add(rxPermissions.request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(StoryItemPreviewActivity.this::onPermissionResult));
    }

    private void onPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            processMedia();
        }
    }

    private void readIntent(Intent intent) {
        mediaUri = intent.getData();
        mediaType = intent.getIntExtra("com.quariren.android.EXTRA_MEDIA_TYPE", 1);
        startedFrom = intent.getStringExtra("startedFrom");
        playbackView.load(mediaType, mediaUri);
    }

    private void processMedia() {
        // SAVING is shown before the copy starts. The copy runs on the io scheduler and its
        // results come back on the main thread to update views.
        showStatus(PreviewStatus.SAVING);
        disposables.add(MediaStoreHelper.copyToGalleryAsync(mediaType, mediaUri)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(StoryItemPreviewActivity.this::saveToGallery)
                .subscribe(StoryItemPreviewActivity.this::onSaveSuccess, StoryItemPreviewActivity.this::onSaveError));
    }

    private void saveToGallery(Uri uri) throws Exception {
        // The scan's own result is not observed; it is only kept in disposables so it is cancelled
        // with the activity.
        disposables.add(MediaStoreHelper.scanMediaFileAsync(StoryItemPreviewActivity.this.getApplicationContext(), uri)
                .subscribe());
    }

    private void onSaveSuccess(Uri uri) throws Exception {
        showStatus(PreviewStatus.SAVED);
    }

    private void onSaveError(Throwable e) throws Exception {
        showStatus(PreviewStatus.ERROR);
    }

    private void finishWithStatus(long delay, PreviewStatus status) {
        int resultCode = 0;
        // 0 is Activity.RESULT_CANCELED. For example, POSTED gives RESULT_OK, while IDLE or ERROR
        // gives 0.
        if (PreviewStatus.POSTED.equals(status) || PreviewStatus.SAVED.equals(status)) {
            resultCode = RESULT_OK;
        }
        finishAfterDelay(delay, resultCode);
    }

    private void finishAfterDelay(long delay, int resultCode) {
        // The result is set at once and finish is posted after delay ms through the inherited
        // lifecycleHelper, so the result is already in place when the activity closes.
        setResult(resultCode);
        lifecycleHelper.postDelayed(StoryItemPreviewActivity.this::finish, delay);
    }
}
