/*
 * Hosts the story-item capture screen. A RecorderEventRelay built over the content view records
 * photos or videos and reports back through the RecorderResultListener callbacks, and each saved
 * file is sent to the story preview under request code 43701. The gallery button asks for
 * read-storage permission and opens the media picker under 43702. The picked item is processed on
 * an I/O thread (image loaded, video trimmed) before going to the same preview. A subscription to
 * StoryItemProcessor status drives an upload-error snackbar, and all Rx subscriptions share one
 * CompositeDisposable that is disposed in onDestroy.
 */
package com.quariren.android.features.mystory.create.recorder.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.activity.AbstractImmersiveActivity;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.NavigationEvent;
import com.quariren.android.features.mystory.create.UploadErrorHandler;
import com.quariren.android.features.mystory.create.images.ImageProcessor;
import com.quariren.android.features.mystory.create.images.UriImageProcessor;
import com.quariren.android.features.mystory.create.recorder.controller.RecorderControls;
import com.quariren.android.features.mystory.create.recorder.controller.RecorderEventRelay;
import com.quariren.android.features.mystory.create.recorder.controller.RecorderResultListener;
import com.quariren.android.features.mystory.create.recorder.entities.StoryItemRecorderParams;
import com.quariren.android.features.mystory.create.recorder.exceptions.StoryItemRecorderException;
import com.quariren.android.features.mystory.create.recorder.ui.StoryItemRecorderControlsLayout;
import com.quariren.android.features.mystory.create.storage.MediaFileCreator;
import com.quariren.android.features.mystory.create.storage.MediaStoreHelper;
import com.quariren.android.features.mystory.create.videos.InvalidVideoException;
import com.quariren.android.features.mystory.create.videos.VideoProcessor;
import com.quariren.android.intent.IntentLauncher;
import com.quariren.android.story.processor.StoryItemProcessingStatus;
import com.quariren.android.story.processor.StoryItemProcessor;
import com.quariren.android.utils.BackgroundTask;
import com.quariren.android.utils.Logger2;
import com.quariren.android.utils.Toaster;
import com.quariren.android.utils.video.scale.VideoScalingException;
import com.quariren.android.utils.video.trim.VideoTrimmingException;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Single;

import java.io.File;

/**
 * Acts as listener for both the recorder relay and the upload error handler, so their results and
 * errors come back through the overrides below.
 */
public class StoryItemCreateActivity extends AbstractImmersiveActivity
		implements RecorderResultListener, UploadErrorHandler.UploadErrorListener {

	private static final String TAG = "StoryItemCreateActivity";

	/**
	 * Created in onCreate with this activity as listener and the configured maximum video
	 * duration, and shared with controlsLayout, so the lifecycle calls below act on the same
	 * instance the controls drive.
	 */
	private RecorderControls storyItemRecorder;
	/**
	 * Used only from processMedia, where its Single is awaited with blockingGet on the I/O
	 * scheduler.
	 */
	private ImageProcessor<Uri> imageLoader;
	private VideoProcessor videoProcessor;

	private StoryItemRecorderControlsLayout controlsLayout;
	private final UploadErrorHandler uploadErrorHandler = new UploadErrorHandler();

	private RxPermissions rxPermissions;
	/**
	 * Every subscription this activity makes is added here, so onDestroy cancels them together and
	 * later results are dropped.
	 */
	private CompositeDisposable disposables;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageLoader = new UriImageProcessor();
		videoProcessor = new VideoProcessor(this);
		rxPermissions = new RxPermissions(this);
		disposables = new CompositeDisposable();

		setContentView(R.layout.activity_story_item_create);

		// Back button
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Gallery pick button
		findViewById(R.id.activity_story_item_create_gallery_button).setOnClickListener(view -> onGalleryButtonClick(view));

		// Story item recorder
		storyItemRecorder = new RecorderEventRelay((ViewGroup) findViewById(R.id.activity_story_item_create_content_view),
				this, getMaxVideoDuration());

		// Controls
		controlsLayout = findViewById(R.id.activity_story_item_create_content_controls);
		// Gives the controls the same recorder the activity manages, so capture buttons and
		// lifecycle calls reach one instance.
		controlsLayout.setStoryItemRecorder(storyItemRecorder);

		// A failed story upload is offered for retry, delete or save while this screen is open
		disposables.add(StoryItemProcessor.INSTANCE.observe()
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(this::onProcessingStatus));
	}

	/**
	 * Any FAILED status shows the error with this activity as listener and the root view id, then
	 * shows the snackbar; every other state hides it, so a later non-failed status clears a shown
	 * error.
	 */
	private void onProcessingStatus(final StoryItemProcessingStatus status) {
		if (StoryItemProcessingStatus.State.FAILED == status.state) {
			uploadErrorHandler.showUploadError(status, this, this, R.id.activity_story_item_create);
			uploadErrorHandler.setSnackbarVisible(true);
		} else {
			uploadErrorHandler.setSnackbarVisible(false);
		}
	}

	@Override
	public void setRetrying(final boolean value) {
		// A running retry (true) hides the snackbar, and false shows it again.
		uploadErrorHandler.setSnackbarVisible(!value);
	}

	@Override
	public void onSaveVideo(final Uri videoUri) {
		// A denied permission does nothing, because filter drops the false result before any copy.
		// When it is granted, the file is copied into the gallery and the copy is media-scanned.
		// toSingleDefault passes the copied Uri on, so the success toast appears once scanning
		// completes, and a failure in either step shows the error toast.
		disposables.add(rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.filter(granted -> granted)
				.flatMapSingle(granted -> MediaStoreHelper.copyToGalleryAsync(MediaFileCreator.getMediaType(videoUri), videoUri))
				.flatMapSingle(uri -> MediaStoreHelper.scanMediaFileAsync(getApplicationContext(), uri).toSingleDefault(uri))
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(uri -> showToast(R.string.activity_story_item_preview_progress_text_view_saved),
						e -> showToast(R.string.activity_story_item_preview_progress_text_view_error)));
	}

	/**
	 * Starts the permission request and gallery picker found in close().
	 */
	private void onGalleryButtonClick(final View view) {
		close();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsRegistry.INSTANCE.getTracker().track(new NavigationEvent(NavigationEvent.Screen.STORY_CREATION));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Calls the recorder's release() on every resume, including the first one right after
		// onCreate.
		storyItemRecorder.release();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Calls reset() on the recorder whenever the screen leaves the foreground, pairing with
		// release() in onResume.
		storyItemRecorder.reset();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Finishes the recorder and then disposes all subscriptions, so no status, save or gallery
		// callback runs against the destroyed activity.
		storyItemRecorder.finish();
		disposables.dispose();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Goes to the parent activity declared for this screen instead of only finishing it.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode,
										   final String permissions[],
										   final int[] grantResults) {
		switch (requestCode) {
			case 16: {
				// Starts true and is ANDed with each result, so one denial makes it false, while
				// an empty grantResults array leaves it true.
				boolean permissionsGranted = true;
				for (int result : grantResults) {
					permissionsGranted = permissionsGranted && (result == PackageManager.PERMISSION_GRANTED);
				}

				// When granted and not recording, release() runs again; when granted during a
				// recording, nothing changes; any denial shows a toast and closes the screen.
				if (permissionsGranted && !storyItemRecorder.isRecording()) {
					storyItemRecorder.release();
				} else if (!permissionsGranted) {
					showToast(R.string.activity_story_item_create_permissions_error);
					finish();
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	@Override
	public void onError(final StoryItemRecorderException e) {
		// Resets the controls' capture state before reporting, sends the exception to Crashlytics
		// and shows only a generic message.
		controlsLayout.resetCapture();
		Crashlytics.logException(e);
		showToast(R.string.an_error_occurred);
	}

	@Override
	public void onVideoSaved(final File videoFile) {
		controlsLayout.resetCapture();

		final Uri videoUri = Uri.fromFile(videoFile);
		IntentLauncher.startStoryPreview(this, 43701,
				3, videoUri, "my-story-item-recorder",
				"fromStoryItemRecorder");
	}

	@Override
	public void onImageSaved(final File imageFile) {
		controlsLayout.resetCapture();

		// Same as onVideoSaved, but with media type 1, the value processMedia handles as an image.
		final Uri imageUri = Uri.fromFile(imageFile);
		IntentLauncher.startStoryPreview(this, 43701,
				1, imageUri, "my-story-item-recorder",
				"fromStoryItemRecorder");
	}

	@Override
	public void onParamsReady(@NonNull final StoryItemRecorderParams params) {
		// Forwards the recorder parameters to the controls once the relay reports them.
		controlsLayout.setParams(params);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
			// A preview started from either the recorder or the gallery reports here. RESULT_OK
			// ends this screen too, and any other result leaves it open for another capture.
			case 43701: {
				if (RESULT_OK == resultCode) {
					// If the preview returned OK close this screen too
					finish();
				}
			}
			break;

			case 43702: {
				if (RESULT_OK == resultCode) {
					final Uri imageUri = data.getData();
					if (imageUri != null) {
						// The content stays hidden while processMedia runs on an I/O thread.
						// doFinally schedules it to reappear whether processing succeeded or
						// failed, and the result or error arrives on the main thread.
						setContentVisible(false);
						disposables.add(Single.just(imageUri)
								.map(this::processMedia)
								.doFinally(this::scheduleContentVisible)
								.subscribeOn(io.reactivex.schedulers.Schedulers.io())
								.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
								.subscribe(this::handleGalleryMedia,
										e -> showMediaProcessingError((Throwable) e)));
					}
				}
			}
			break;

			default: {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Restores the content after 500 ms through lifecycleHelper. It is declared to throw Exception
	 * so it fits the Action that doFinally takes.
	 */
	private void scheduleContentVisible() throws Exception {
		// Show the content again after a short delay
		lifecycleHelper.schedule(new BackgroundTask.NamedTask("setContentVisible(true)") {
			@Override
			public void run() {
				setContentVisible(true);
			}
		}, 500L);
	}

	private void showMediaProcessingError(@NonNull final Throwable e) {
		// InvalidVideoException and VideoTrimmingException get their own messages. Anything else,
		// including VideoScalingException and the IllegalStateException for an unknown media type,
		// gets the generic message, and each case is logged.
		if (e instanceof InvalidVideoException) {
			Toaster.showToast(this, R.string.story_create_invalid_video_error_message);
		} else if (e instanceof VideoTrimmingException) {
			Toaster.showToast(this, R.string.story_create_video_processing_error_message);
		} else {
			Toaster.showToast(this, R.string.story_create_unexpected_video_process_error_message);
		}

		Logger2.logError(TAG, "Media processing failed", e);
	}

	private void handleGalleryMedia(@NonNull final Uri mediaUri) {
		final int mediaType = MediaFileCreator.getMediaType(mediaUri);
		// Only types 1 (image) and 3 (video) of the processed Uri open the preview, tagged as
		// coming from the gallery; any other type does nothing.
		if (1 == mediaType
				|| 3 == mediaType) {
			IntentLauncher.startStoryPreview(StoryItemCreateActivity.this,
					43701, mediaType,
					mediaUri, "my-story-item-recorder",
					"fromStoryItemGallery");
		}
	}

	/**
	 * The permission result, granted or not, is handed to openGallery.
	 */
	private void close() {
		// Ask for read access to external storage before opening the gallery
		disposables.add(rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE)
				.subscribe(this::openGallery));
	}

	private void openGallery(final Boolean isGranted) {
		// A denial does nothing. When granted, the picker opens under 43702, and the third
		// argument is true only above API 17 (JELLY_BEAN_MR1).
		if (isGranted) {
			IntentLauncher.openMediaPicker(this, 43702,
					Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1);
		}
	}

	@NonNull
	private Uri processMedia(@NonNull final Uri mediaUri) throws VideoScalingException {
		// Type 1 loads the image through imageLoader, blocking this thread until its Single
		// completes, and type 3 trims the video to the maximum duration. Any other type throws
		// IllegalStateException, which ends in showMediaProcessingError. The returned Uri replaces
		// the picked one for the rest of the flow.
		final int mediaType = MediaFileCreator.getMediaType(mediaUri);
		Uri result = null;
		switch (mediaType) {
			case 1: {
				result = imageLoader.process(mediaUri).blockingGet();
			}
			break;

			case 3: {
				result = videoProcessor.trimToMaxDuration(mediaUri);
			}
			break;

			default: {
				throw new IllegalStateException("Unknown media type " + mediaType);
			}
		}

		return result;
	}

	@Nullable
	private Long getMaxVideoDuration() {
		// A positive resource value becomes the limit in milliseconds (for example 15000 gives
		// 15000L). Zero or a negative value yields null, which the relay then receives.
		final int duration = getResources().getInteger(R.integer.activity_story_item_create_max_video_duration_millis);
		return duration > 0 ? (long) duration : null;
	}

	private void setContentVisible(final boolean visible) {
		// INVISIBLE rather than GONE keeps the root's layout space while its content is hidden.
		findViewById(R.id.activity_story_item_create).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

}
