/*
 * Plays one user's story in a fragment, one item at a time, and tracks the position in
 * currentIndex, which starts at the first unviewed item. Taps on the prev/next areas step through
 * the items. Holding a touch past a short delay pauses playback until release. The playback view's
 * onStarted and onError callbacks both move to the next item, but only while
 * PlaybackListener.active is set. Reaching either end is reported to the host activity when it
 * implements StoryNavigationListener. Showing an item marks it viewed on the server and loads a
 * sharp and a blurred cover before the media. refreshItems merges server copies into items still
 * in created state.
 */
package com.quariren.android.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.quariren.android.R;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.StoryEvent;
import com.quariren.android.avatar.PicassoHolder;
import com.quariren.android.transform.BlurTransform;
import com.quariren.android.intent.IntentLauncher;
import com.quariren.android.session.UserSession;
import com.quariren.android.story.StoryManager;
import com.quariren.android.utils.ImageLoader;
import com.quariren.android.utils.StoryItemExtensionsKt;
import com.quariren.android.utils.TimeAgoFormatter;
import com.quariren.android.widget.StoryProgressBar;
import com.quariren.android.widget.player.exception.PlaybackException;
import com.quariren.android.widget.story.StoryCallback;
import com.quariren.android.widget.story.StoryItemPlaybackView;
import com.quariren.android.widget.story.StoryViewMode;
import com.quariren.domain.exceptions.ErrorMapper;
import com.quariren.domain.repository.StoryRepository;
import com.quariren.sdk.model.Story;
import com.quariren.sdk.model.StoryItem;

import java.util.List;

import org.apache.commons.collections4.IterableUtils;

import retrofit2.Call;
import retrofit2.Response;

public class StoryFragment extends BaseFragment {

    /**
     * Delay handed to lifecycleHelper.postDelayed on ACTION_DOWN. A touch released before it fires
     * counts as a tap, and one held longer counts as a long press.
     */
    private static final int LONG_PRESS_DELAY = 100;

    @BindView(R.id.fragment_story_progressbar)
    StoryProgressBar progressBar;
    @BindView(R.id.fragment_story_avatar)
    ImageView imageViewAvatar;
    @BindView(R.id.fragment_story_add_item)
    View addItemButton;
    @BindView(R.id.fragment_story_username)
    TextView userName;
    @BindView(R.id.fragment_story_time_ago)
    TextView timeAgoText;
    @BindView(R.id.fragment_story_seen_by)
    TextView seenByText;
    @BindView(R.id.fragment_story_blurred_background)
    ImageView blurredBackground;
    @BindView(R.id.fragment_story_cover_background)
    ImageView coverBackground;
    @BindView(R.id.fragment_story_item_playback_view)
    StoryItemPlaybackView storyItemPlaybackView;
    @BindView(R.id.fragment_story_pending_background)
    View pendingBackground;
    @BindView(R.id.fragment_story_pending_animation)
    View pendingAnimation;
    @BindView(R.id.fragment_story_pending_text)
    View pendingText;

    /**
     * Read from the arguments in onCreate. mergeItems updates its items in place, so positions in
     * the list never shift.
     */
    private Story story;
    /**
     * Index into story.getItems(). showPreviousItem and showNextItem keep it within 0 to size-1,
     * and otherwise only report the edge.
     */
    private int currentIndex;

    private Unbinder unbinder;
    private StoryRepository storyRepository;
    /**
     * Set by longPressRunnable when a touch is held. onTouchRelease reads it and then clears it.
     */
    private boolean longPressed;

    /**
     * Kept as one field so removeCallbacks in onTouchRelease can cancel the exact instance posted
     * on ACTION_DOWN.
     */
    private final Runnable longPressRunnable = this::markLongPressed;

    private final PlaybackListener playbackListener = new PlaybackListener();

    /**
     * Each callback posts its work through lifecycleHelper, and the posted step does nothing
     * unless active is true. doResume and doPlay set active, and doPause and doStop clear it, so
     * callbacks for a paused or stopped story are dropped.
     */
    private class PlaybackListener implements StoryCallback {

        boolean active = false;
        boolean enabled = true;

        @Override
        public void onPlayingChanged(boolean playing) {
            // Mirrors the view's playing state. loadCover's makeCoverVisible reads it, so the
            // cover is not shown over a paused view.
            this.enabled = playing;
        }

        @Override
        public void onProgress(final long progress, final long duration) {
            lifecycleHelper.post(() -> updateProgress(progress, duration));
        }

        private void updateProgress(long progress, long duration) {

            if (!active) {
                return;
            }

            // The first positive progress means media is rendering, so the cover is hidden and its
            // bitmap released.
            if (coverBackground.getVisibility() == View.VISIBLE && progress > 0) {
                coverBackground.setVisibility(View.GONE);
                coverBackground.setImageBitmap(null);
            }

            // Progress is scaled to 0..1000, with the long multiply done before the divide.
            // Example: progress 2500, duration 5000 gives 2500*1000/5000 = 500. A duration of zero
            // or less yields 0 instead of dividing by zero.
            progressBar.setProgress(duration <= 0 ? 0 : (int) (progress * 1000L / duration));
        }

        @Override
        public void onStarted() {
            // onStarted moves straight to the next item.
            lifecycleHelper.post(this::advanceOnComplete);
        }

        private void advanceOnComplete() {

            if (!active) {
                return;
            }

            showNextItem();
        }

        @Override
        public void onError(PlaybackException exception) {

            // A playback error skips to the next item rather than stopping the story.
            lifecycleHelper.post(this::advanceOnError);
        }

        private void advanceOnError() {

            if (!active) {
                return;
            }

            showNextItem();
        }
    }

    /**
     * onCreate reads the story back under the same class-name key, so the fragment must be created
     * here or given an equal Bundle.
     */
    public static StoryFragment newInstance(Story story) {

        StoryFragment fragment = new StoryFragment();

        Bundle args = new Bundle(1);
        args.putSerializable(Story.class.getName(), story);

        fragment.setArguments(args);
        return fragment;
    }

    @OnClick({R.id.fragment_story_avatar, R.id.fragment_story_add_item, R.id.fragment_story_username})
    void onProfileClick(View view) {

        // For the signed-in user's own story, all three header views track the create event and
        // open the story creator. For anyone else's story, they open that user's profile.
        if (UserSession.isCurrentUser(story.getUser())) {

            AnalyticsRegistry.INSTANCE.getTracker().track(new StoryEvent.CreateEvent(StoryEvent.CreateEvent.Screen.STORY_VIEW));

            IntentLauncher.startStoryCreator(view.getContext());
        } else {
            IntentLauncher.startUserDetail(view.getContext(), story.getUser().getId(), null);
        }
    }

    @OnTouch(R.id.fragment_story_prev)
    boolean onPrevTouch(View view, MotionEvent event) {

        // Delegates to handleTouch, which calls showPreviousItem only for a short tap.
        return handleTouch(event, this::showPreviousItem);
    }

    @OnTouch(R.id.fragment_story_next)
    boolean onNextTouch(View view, MotionEvent event) {

        return handleTouch(event, this::showNextItem);
    }

    // Holding a touch pauses playback until it is released.
    private void markLongPressed() {

        longPressed = true;

        // pauseStory posts again, so the pause runs one more post after this runnable.
        pauseStory();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Throws if no arguments were set, since getArguments() is then null.
        story = (Story) args.getSerializable(Story.class.getName());
        // Worked example: with viewed flags [true, null, false], playback starts at index 1.
        currentIndex = findFirstUnviewedIndex(story);

        storyRepository = StoryRepository.Factory.create(UserSession.getGraph());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_story, container, false);
        unbinder = ButterKnife.bind(this, view);

        // One progress segment per item, with the starting segment marked as current.
        progressBar.setItemCount(story.getItems().size());
        progressBar.setCurrent(currentIndex);

        ImageLoader.loadAvatar(imageViewAvatar, story.getUser().getProfile().getAvatar(), 3);

        // The add button and the "your story" label appear only for the signed-in user's own
        // story.
        addItemButton.setVisibility(UserSession.isCurrentUser(story.getUser()) ? View.VISIBLE : View.GONE);

        String name = UserSession.isCurrentUser(story.getUser()) ? getString(R.string.fragment_story_your_story) : story.getUser().getDisplayName();
        userName.setText(name);

        // The callback is attached before any item loads, so no progress or completion events are
        // lost.
        storyItemPlaybackView.setCallback(playbackListener);
        storyItemPlaybackView.setMode(StoryViewMode.VIEW);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes the view only and leaves active untouched, so callbacks stay ignored until
        // resumeStory or playStory runs.
        storyItemPlaybackView.play();
    }

    @Override
    public void onPause() {
        super.onPause();

        storyItemPlaybackView.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cleared before unbind(), because unbind nulls storyItemPlaybackView.
        storyItemPlaybackView.clear();
        unbinder.unbind();
    }

    private void showPreviousItem() {

        // At the first item, the host is told onStoryEdge(false) instead of wrapping around.
        if (currentIndex - 1 >= 0) {

            currentIndex--;
            showCurrentItem();

        } else {
            StoryNavigationListener l = getNavigationListener();
            if (l != null) {
                l.onStoryEdge(false);
            }
        }
    }

    private void showNextItem() {

        // At the last item, the host is told onStoryEdge(true). The index never goes past size-1.
        if (currentIndex + 1 < story.getItems().size()) {

            currentIndex++;
            showCurrentItem();

        } else {
            StoryNavigationListener l = getNavigationListener();
            if (l != null) {
                l.onStoryEdge(true);
            }
        }
    }

    private boolean handleTouch(MotionEvent event, Runnable action) {

        // Returning true on ACTION_DOWN keeps the gesture so ACTION_UP arrives. Other actions
        // return false.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {

                lifecycleHelper.postDelayed(longPressRunnable, LONG_PRESS_DELAY);
                return true;
            }

            case MotionEvent.ACTION_UP: {

                onTouchRelease(action);
                break;
            }
        }

        return false;
    }

    private void onTouchRelease(Runnable action) {

        // Cancels the pending long press so a quick tap does not pause playback after release.
        lifecycleHelper.removeCallbacks(longPressRunnable);

        // A release after a long press only resumes playback. A short tap runs the navigation
        // action instead.
        if (longPressed) {

            playStory();
        } else if (action != null) {

            action.run();
        }

        longPressed = false;
    }

    public void resumeStory() {

        // Like the other public controls, this only posts the work, so the change happens later on
        // lifecycleHelper.
        lifecycleHelper.post(this::doResume);
    }

    private void doResume() {

        playbackListener.active = true;
        // Reloads the current item fully, covers and media included, rather than continuing where
        // the view stopped.
        showCurrentItem();
    }

    public void pauseStory() {

        lifecycleHelper.post(this::doPause);
    }

    private void doPause() {
        // active is cleared first so progress or advance work already posted is ignored.
        playbackListener.active = false;
        storyItemPlaybackView.pause();
    }

    public void playStory() {

        lifecycleHelper.post(this::doPlay);
    }

    private void doPlay() {

        playbackListener.active = true;
        storyItemPlaybackView.play();
    }

    public void stopStory() {

        lifecycleHelper.post(this::doStop);
    }

    private void doStop() {

        playbackListener.active = false;
        // Clears the loaded media, so a later doPlay finds nothing loaded until showCurrentItem
        // runs.
        storyItemPlaybackView.clear();
    }

    private void showCurrentItem() {

        // The pending overlay is hidden first, and only an unprocessed video turns it back on
        // below.
        progressBar.setCurrent(currentIndex);

        hidePendingState();

        StoryItem item = story.getItems().get(currentIndex);

        // A null viewed flag counts as unviewed, the same test findFirstUnviewedIndex uses.
        if (item.isViewedByUser() == null || !item.isViewedByUser()) {
            // Marks the item viewed on the server. A successful non-empty reply refreshes the
            // shared story list. Error codes and empty bodies go to onFailure, which ignores them,
            // and the local item is not changed.
            storyRepository.updateStory(item.getId(), true, new retrofit2.Callback<StoryItem>() {
                @Override
                public void onResponse(Call<StoryItem> call, Response<StoryItem> response) {
                    StoryItem story = response.body();

                    if (response.isSuccessful()) {

                        if (story != null) {
                            StoryManager.INSTANCE.refreshStoryList();
                        } else {
                            onFailure(call, ErrorMapper.fromResponse(response));
                        }

                    } else {
                        onFailure(call, ErrorMapper.fromResponse(response));
                    }
                }

                @Override
                public void onFailure(Call<StoryItem> call, Throwable t) {
                    // do nothing
                }
            });
        }

        // The item's creation time is passed as epoch seconds.
        timeAgoText.setText(TimeAgoFormatter.format(getResources(), item.getCreatedAt().toEpochSecond()));
        seenByText.setText(getString(R.string.fragment_story_seen_by, item.getViewCount()));

        // A video still in created state shows the pending overlay and loads no media. mergeItems
        // re-shows it once the server has processed it.
        if (StoryItemExtensionsKt.isVideo(item)) {

            if (StoryItemExtensionsKt.isCreated(item)) {
                showPendingState();
            } else {
                loadCover(item.getCoverImage().getSmallOriginal(), () -> showVideoItem(item));
            }
        } else {
            loadCover(item.getCoverImage().getSmallOriginal(), () -> showImageItem(item));
        }
    }

    private void showVideoItem(StoryItem item) {
        storyItemPlaybackView.load(3, Uri.parse(item.getMedia()));
    }

    private void showImageItem(StoryItem item) {
        storyItemPlaybackView.load(1, Uri.parse(item.getMedia()), 5000L);
    }

    private void showPendingState() {
        pendingBackground.setVisibility(View.VISIBLE);
        pendingAnimation.setVisibility(View.VISIBLE);
        pendingText.setVisibility(View.VISIBLE);
    }

    private void hidePendingState() {
        pendingBackground.setVisibility(View.GONE);
        pendingAnimation.setVisibility(View.GONE);
        pendingText.setVisibility(View.GONE);
    }

    /**
     * onDone runs whether the sharp cover loads or fails, so the media load never waits on a
     * missing cover. The blurred copy is a separate request that only fills blurredBackground.
     */
    private void loadCover(String media, Runnable onDone) {
        blurredBackground.setImageBitmap(null);

        Picasso picasso = PicassoHolder.getPicasso();
        picasso.load(media).into(coverBackground, new Callback() {
            @Override
            public void onSuccess() {
                // Visibility goes through runOnUiThread while onDone runs immediately.
                lifecycleHelper.runOnUiThread(this::makeCoverVisible);
                onDone.run();
            }

            private void makeCoverVisible() {

                // The cover is shown only while the playback view reports playing.
                if (playbackListener.enabled) {
                    coverBackground.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Exception e) {
                coverBackground.setVisibility(View.GONE);
                onDone.run();
            }
        });
        picasso.load(media).transform(new BlurTransform(getContext(), 24)).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The view may have been unbound by the time the bitmap arrives, leaving the field
                // null.
                if (bitmap != null && blurredBackground != null) {
                    blurredBackground.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onBitmapFailed(Exception error, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });
    }

    private StoryNavigationListener getNavigationListener() {
        FragmentActivity activity = getActivity();
        // Hosts that do not implement the interface get no edge events.
        if (activity instanceof StoryNavigationListener) {
            return (StoryNavigationListener) activity;
        }
        return null;
    }

    public void refreshItems() {
        // Fetches the user's story and merges it. Failures are ignored.
        storyRepository.getStory(story.getUser().getId(), new retrofit2.Callback<Story>() {
            @Override
            public void onResponse(@NonNull Call<Story> call, @NonNull Response<Story> response) {
                if (response.isSuccessful()) {
                    mergeItems(response.body().getItems());
                } else {
                    onFailure(call, ErrorMapper.fromResponse(response));
                }
            }

            @Override
            public void onFailure(@NonNull Call<Story> call, @NonNull Throwable t) {
                // do nothing
            }
        });
    }

    /**
     * Only local items still in created state are considered. Each is matched by id to a server
     * item that has left that state, then its data is copied into the existing object, and if it
     * is the one on screen it is shown again.
     */
    private void mergeItems(Iterable<StoryItem> updatedItems) {

        for (StoryItem oldItem : story.getItems()) {

            if (StoryItemExtensionsKt.isCreated(oldItem)) {

                StoryItem newItem = IterableUtils.find(updatedItems, item -> isSameItem(oldItem, item));
                if (newItem == null || StoryItemExtensionsKt.isCreated(newItem)) {
                    continue;
                }

                // The position is taken so the item can be compared with currentIndex.
                int oldItemIndex = story.getItems().indexOf(oldItem);
                StoryItemExtensionsKt.copyFrom(oldItem, newItem);

                if (oldItemIndex == currentIndex) {
                    showCurrentItem();
                }
            }
        }
    }

    private static boolean isSameItem(StoryItem item1, StoryItem item2) {
        return item2.getId().equals(item1.getId());
    }

    /**
     * Returns the first item whose viewed flag is null or false. Example: [true, true] returns 0,
     * so a fully viewed story restarts from the beginning.
     */
    private int findFirstUnviewedIndex(Story story) {

        List<StoryItem> items = story.getItems();

        for (int i = 0; i < items.size(); i++) {
            StoryItem item = items.get(i);
            if (item.isViewedByUser() == null || !item.isViewedByUser()) {
                return i;
            }
        }

        return 0;
    }

    /**
     * onStoryEdge(true) means the user moved past the last item, and false means before the first.
     */
    public interface StoryNavigationListener {

        void onStoryEdge(boolean next);

    }

}
