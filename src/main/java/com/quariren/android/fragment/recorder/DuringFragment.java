/*
 * Runs the broadcaster's on-air screen: counters, chat feed, duration timer, quality notices and
 * the mic, flip-camera and stop controls, all working through the hosting activity as a
 * DuringHost. Chat callbacks push new counts to the host and to cached fields, then post a
 * throttled StatsUpdater that redraws changed numbers with a pulse. While resumed, the stream
 * record is fetched through StreamRepository, and handler message 0 retries the fetch every second
 * until a stream with an id arrives. Quality texts pass through a subject onto the main thread.
 * Audio, video and mute flags travel between arguments, saved state and the views through the
 * bundle keys k_stream_audio, k_stream_video and k_mute_audio.
 */
package com.quariren.android.fragment.recorder;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.adapter.chat.ChatItem;
import com.quariren.android.configuration.ConfigurationManager;
import com.quariren.android.dialogs.BottomSheetDialogConcurrentViewers;
import com.quariren.android.dialogs.DismissableDialog;
import com.quariren.android.dialogs.UserDetailDialog;
import com.quariren.android.session.UserSession;
import com.quariren.android.fragment.DonorsFragment;
import com.quariren.android.model.chat.AdminStreamRef;
import com.quariren.android.model.chat.GiftMessage;
import com.quariren.android.model.chat.ImageMessage;
import com.quariren.android.model.chat.Notice;
import com.quariren.android.model.chat.StreamRef;
import com.quariren.android.model.chat.TextMessage;
import com.quariren.android.model.chat.TimedChatUser;
import com.quariren.android.model.chat.ChatUser;
import com.quariren.android.model.chat.UserBanned;
import com.quariren.android.utils.Logger2;
import com.quariren.android.utils.ViewVisibility;
import com.quariren.android.widget.DonationAnimationLayout;
import com.quariren.domain.repository.StreamRepository;
import com.quariren.domain.util.StreamUtils;
import com.quariren.sdk.model.CreateStreamEntity;
import com.quariren.sdk.model.StreamEntity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fragment which shows currently live streaming informations.
 */

public class DuringFragment extends BaseChatFragment implements Handler.Callback, PreviewListener, retrofit2.Callback<StreamEntity> {
    /**
     * Time in milliseconds the explicit-content notice stays on screen; read once at class load
     * from configuration, falling back to 7000 ms (7 s) if any lookup throws. A value of zero or
     * less disables the notice entirely.
     */
    private static final long forbiddenDelay;

    static {
        long delay;
        try {
            delay = ConfigurationManager.getInstance().getConfiguration().getCustomUIActions().getExplicitContentMessageDelayBroadcaster();
        } catch (Exception ex) {
            ex.printStackTrace();
            delay = TimeUnit.SECONDS.toMillis(7);
        }
        forbiddenDelay = delay;
    }

    @BindView(R.id.recorderMute)
    ToggleButton micButton;
    @BindView(R.id.recorderConcurrentViewers)
    RecyclerView concurrentViewerView;
    @BindView(R.id.recorderCommentSection)
    RecyclerView chatRecyclerView;
    @BindView(R.id.recorderDuration)
    Chronometer chronometer;
    @BindView(R.id.recorderQualityInfo)
    TextView videoQualityInfoTv;
    @BindView(R.id.recorderViewersCount)
    TextView recorderViewersCount;
    @BindView(R.id.recorderForbiddenContent)
    TextView forbiddenContentMessageTv;
    @BindView(R.id.recorderViewersIcon)
    ImageView recorderViewersIcon;
    @BindView(R.id.recorderCandyCounter)
    TextView candiesLikesCountTextView;
    @BindView(R.id.recorderCandy)
    ImageView candiesLikesCountImageView;
    @BindView(R.id.recorderComments)
    ImageView commentsCountImageView;
    @BindView(R.id.recorderDiamonds)
    TextView authorDiamondsButton;
    @BindView(R.id.app_player_send_candies_view)
    View candiesView;
    @BindView(R.id.recorderPrivateIcon)
    View privateLabel;
    @BindView(R.id.recorderSendImage)
    View sendPictureButton;
    @BindView(R.id.recorderFlipCamera)
    View flipCameraButton;
    @BindView(R.id.recorderAnimationContainer)
    DonationAnimationLayout donationAnimationLayout;
    /**
     * Limits the notice to one showing per fragment instance; it is not written to saved state, so
     * a recreated fragment shows the notice again.
     */
    private boolean forbiddenShown = false;
    /**
     * Created in onCreate and nulled in onDestroy; it carries the stream-fetch retry messages and
     * the delayed chronometer refresh.
     */
    private Handler handler;
    /**
     * Latest counter values reported by the chat callbacks, cached so StatsUpdater can render them
     * later on the UI thread.
     */
    private long candiesCount;
    private long commentsCount;
    private long vodViews;
    private long liveViews;
    private long authorDiamonds;
    private Unbinder unbinder;
    private DismissableDialog dialog;
    /**
     * Flipped by the candy and comment buttons; candiesEnabled is reported through isCandyEnabled.
     */
    private boolean candiesEnabled = true;
    private boolean commentsEnabled = true;
    private boolean micEnabled = true;
    /**
     * Wall-clock time of the last posted stats refresh, used by scheduleStatsUpdate to throttle
     * posts.
     */
    private long lastStatsUpdate = 0;
    /**
     * Default to true and are overwritten in onInitialize from the arguments or the saved state.
     */
    private boolean streamVideo = true;
    private boolean streamAudio = true;

    /**
     * Restored mute state, applied to the mic toggle by updateMicButton on every resume.
     */
    private boolean muteAudio = false;
    private StatsUpdater statsUpdater;
    /**
     * Lets showQualityMessage emit from any thread; the subscription in onCreate moves delivery to
     * the main thread.
     */
    private final Subject<String> qualityMessages = PublishSubject.create();

    @Override
    public boolean isCandyEnabled() {
        return candiesEnabled;
    }

    @Override
    public boolean isOwner() {
        // This fragment is the broadcaster's own view of the stream.
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                fetchStreamInfo();
                return true;
            default:
                return false;
        }
    }

    private void fetchStreamInfo() {
        // Passes this fragment as the Retrofit callback, so the result arrives in onResponse or
        // onFailure.
        StreamRepository.Factory.create(UserSession.getGraph())
                .getStream(getCreateStreamEntity().getStreamId(), this);
    }

    private boolean hasStreamId(StreamEntity response) {
        // A response counts as usable only if it has a body and a non-empty id; otherwise
        // onResponse retries.
        return response != null && !TextUtils.isEmpty(response.getId());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On a fresh start the flags come from the arguments through createStateBundle; after
        // recreation the saved bundle already holds the k_ keys written by onSaveInstanceState.
        onInitialize(savedInstanceState == null ? createStateBundle(getArguments()) : savedInstanceState);
    }

    /**
     * Maps argument keys to state keys, with a missing flag defaulting to true. Example: arguments
     * with only BUNDLE_STREAM_VIDEO=false give k_stream_video=false and k_stream_audio=true. Null
     * arguments give null, which keeps the field defaults.
     */
    private Bundle createStateBundle(Bundle args) {
        if (args == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("k_stream_audio", args.getBoolean("com.quariren.android.BUNDLE_STREAM_AUDIO", true));
        bundle.putBoolean("k_stream_video", args.getBoolean("com.quariren.android.BUNDLE_STREAM_VIDEO", true));
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_app_recorder_during, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The private label starts from the host's stream type string; updateStream later sets it
        // from the stream record itself.
        sendPictureButton.setVisibility(View.GONE);
        privateLabel.setVisibility(isPrivateStream() ? View.VISIBLE : View.GONE);
        return view;
    }

    private boolean isPrivateStream() {
        DuringHost duringHost = getDuringHost();
        return duringHost != null && "private".equals(duringHost.getStreamType());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the bound fields are null, which is why later callbacks check views such as
        // chronometer and privateLabel before use.
        unbinder.unbind();
    }

    @Override
    public void onResponse(Call<StreamEntity> call, final Response<StreamEntity> response) {
        // Only a successful response with a stream id is stored and shown; an error status, a
        // missing id or onFailure all retry after 1000 ms. scheduleRetry does nothing when the
        // fragment is not resumed, so pausing ends the retry loop.
        if (response.isSuccessful()) {
            if (!hasStreamId(response.body())) {
                scheduleRetry(TimeUnit.SECONDS.toMillis(1));
                return;
            }
            updateStream(response.body());
            refreshViewers();
        } else {
            scheduleRetry(TimeUnit.SECONDS.toMillis(1));
        }
    }

    @Override
    public void onFailure(Call<StreamEntity> call, Throwable t) {
        scheduleRetry(TimeUnit.SECONDS.toMillis(1));
    }

    /**
     * Stops visual timer.
     */
    public void stopTimer() {
        if (chronometer != null) {
            chronometer.stop();
        }
    }

    /**
     * Starts visual timer.
     */
    public void startTimer() {
        final DuringHost hostActivity = getDuringHost();
        // The timer runs only while the host reports live; setting the base to the host's start
        // time keeps the displayed elapsed time continuous, so getStartTime must use the
        // SystemClock.elapsedRealtime() timebase that Chronometer expects.
        if (chronometer != null && hostActivity != null && hostActivity.isLive()) {
            chronometer.setBase(hostActivity.getStartTime());
            chronometer.start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(this);
        // Delivery on the main thread lets setQualityText touch views directly.
        this.qualityMessages.observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<String>) (message) -> {
            DuringFragment.this.setQualityText(message);
        });
    }

    private void setQualityText(final String text) throws Exception {
        // While the explicit-content notice is visible, quality text is dropped, not queued, so
        // the two never show together.
        if (this.forbiddenContentMessageTv != null && this.forbiddenContentMessageTv.getVisibility() == View.VISIBLE) {
            return;
        }
        if (this.videoQualityInfoTv != null) {
            this.videoQualityInfoTv.setText(text);
            // Empty text hides the quality line; for example, an empty string sets it to GONE.
            this.videoQualityInfoTv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Buttons are synced first, the chronometer is re-evaluated one second later, and if no
        // stream is known yet, a retry with delay 0 fetches it at once.
        updateFlipButton();
        updateMicButton();
        if (handler != null) {
            handler.postDelayed(() -> refreshChronometer(), 1000);
        }
        if (getStream() != null) {
            refreshViewers();
        } else {
            scheduleRetry(0);
        }
        showForbiddenMessage();
        if (donationAnimationLayout != null) {
            donationAnimationLayout.resumeAnimation();
        }
    }

    private void refreshChronometer() {
        onPreviewReady();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // Removes queued work on this handler with what 0, which stops any pending stream
            // fetch.
            handler.removeMessages(0);
        }
        // Re-evaluates the timer, stopping it if the host is no longer live.
        onPreviewReady();
        if (donationAnimationLayout != null) {
            donationAnimationLayout.pauseAnimation();
        }
    }

    private void showForbiddenMessage() {
        // Shown only while the view is bound, only once per instance, and only when a positive
        // delay is configured.
        if (forbiddenContentMessageTv != null && !forbiddenShown && forbiddenDelay > 0) {
            ViewVisibility.setVisibilityIfChanged(forbiddenContentMessageTv, View.VISIBLE);
            forbiddenShown = true;
            // The hide is posted through lifecycleHelper and runs after forbiddenDelay
            // milliseconds.
            lifecycleHelper.postDelayed(() -> hideForbiddenMessage(), forbiddenDelay);
        }
    }

    private void hideForbiddenMessage() {
        ViewVisibility.setVisibilityIfChanged(forbiddenContentMessageTv, View.GONE);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the toggle's actual checked state, which onInitialize reads back into muteAudio.
        outState.putBoolean("k_mute_audio", micButton != null && micButton.isChecked());
        outState.putBoolean("k_stream_audio", streamAudio);
        outState.putBoolean("k_stream_video", streamVideo);
    }

    /**
     * Open the Donors List fragment
     */
    @OnClick(R.id.recorderDiamonds)
    public void openDonorsFragment() {
        final DonorsFragment donorsFragment = DonorsFragment.newInstance(getStream());
        replaceWithFragment(donorsFragment);
    }

    /**
     * Swaps the given fragment into top_fragment_container with fade animations and adds it to the
     * back stack, so Back returns here. It is skipped when there is no fragment manager, and
     * exceptions such as a commit after state was saved are logged to Crashlytics instead of
     * crashing.
     */
    private void replaceWithFragment(Fragment donorsFragment) {
        try {
            if (getFragmentManager() == null) {
                return;
            }
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(
                    R.anim.app_fragment_fade_in,
                    R.anim.app_fragment_fade_out);
            transaction.replace(
                    R.id.top_fragment_container,
                    donorsFragment,
                    donorsFragment.getClass().getCanonicalName());
            transaction.addToBackStack("CAN_BE_POPPED");
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @OnClick(R.id.recorderSendImage)
    void sendPicturePressed() {
    }

    @Override
    public void onItemClicked(@javax.annotation.Nonnull final ChatUser user) {
        showChatDialog(user);
    }

    private void showChatDialog(ChatUser user) {
        // A tap while a dialog is open only dismisses it; a further tap is needed to open details
        // for the new user.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return;
        }
        final Context context = getContext();
        if (context != null) {
            dialog = new UserDetailDialog(context, user, null, 1).show2();
        }
    }

    @Override
    public void onAction(GiftMessage giftMessage) {
        if (donationAnimationLayout != null) {
            donationAnimationLayout.addDonation(giftMessage.getProductEnvelope());
        }
    }

    @OnClick({R.id.recorderCandyCounter, R.id.recorderCandy})
    void toggleCandies() {
        // Changes only the local flag and the icon; other code reads the flag through
        // isCandyEnabled.
        candiesEnabled = !candiesEnabled;
        candiesLikesCountImageView.setImageResource(
                candiesEnabled ? R.drawable.ic_outline_candy_white : R.drawable.ic_outline_candy_off_white);
    }

    @OnClick(R.id.recorderComments)
    void toggleComments() {
        commentsEnabled = !commentsEnabled;
        commentsCountImageView.setImageResource(commentsEnabled ? R.drawable.ic_outline_chat_white : R.drawable.ic_outline_chat_off_white);
        // INVISIBLE rather than GONE keeps the chat area's space in the layout.
        getChatRecyclerView().setVisibility(commentsEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateMicIcon() {
        // Checked means muted, so the mic-off icon is drawn above the text.
        micButton.setCompoundDrawablesWithIntrinsicBounds(0, micButton.isChecked() ? R.drawable.ic_outline_mic_off_white : R.drawable.ic_outline_mic_white, 0, 0);
    }

    @OnClick({R.id.recorderViewersCount, R.id.recorderViewersIcon})
    void concurrentViewersIconClicked() {
        dialog = new BottomSheetDialogConcurrentViewers(getContext(), true, getViewersController()).show();
    }

    @Override
    public View getCandyAnchorView() {
        return candiesView;
    }

    @Override
    public RecyclerView getChatRecyclerView() {
        return chatRecyclerView;
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return concurrentViewerView;
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        super.onInitialize(savedInstanceState);
        // A null bundle leaves the defaults: not muted, with both audio and video streamed.
        if (savedInstanceState != null) {
            muteAudio = savedInstanceState.getBoolean("k_mute_audio", false);
            streamVideo = savedInstanceState.getBoolean("k_stream_video", true);
            streamAudio = savedInstanceState.getBoolean("k_stream_audio", true);
        }
    }

    /**
     * Only if streaming and video is streamed
     *
     * @return canFlip
     */
    public boolean canFlipCamera() {
        final DuringHost hostActivity = getDuringHost();
        // The camera can flip only when the host exists, is streaming, and video is being sent.
        return hostActivity != null
                && hostActivity.isStreaming()
                && isStreamVideo();
    }

    private boolean isStreamVideo() {
        return streamVideo;
    }

    /**
     * Get the Model
     */
    @Override
    public StreamEntity getStream() {
        final DuringHost hostActivity = getDuringHost();
        return hostActivity != null ? hostActivity.getStreamEntity() : null;
    }

    /**
     * Get the Model
     */
    public CreateStreamEntity getCreateStreamEntity() {
        final DuringHost hostActivity = getDuringHost();
        return hostActivity != null ? hostActivity.getCreateStreamEntity() : null;
    }

    /**
     * Flip-button clicked
     */
    @OnClick(R.id.recorderFlipCamera)
    public void onCameraFlipClick() {
        // The check is repeated here because the button may still be visible from an earlier
        // state.
        if (!canFlipCamera()) {
            return;
        }
        final DuringHost hostActivity = getDuringHost();
        if (hostActivity != null) {
            hostActivity.switchCamera();
        }
    }

    /**
     * Mic-button clicked
     */
    @OnClick(R.id.recorderMute)
    public void onMicButtonClick() {
        final DuringHost hostActivity = getDuringHost();
        if (hostActivity != null) {
            // The toggle's checked state is passed as the muted flag, and the icon is then redrawn
            // to match.
            hostActivity.setMicMuted(micButton.isChecked());
            updateMicIcon();
        }
    }

    @OnClick(R.id.recorderStopButton)
    public final void onStopButtonClick() {
        final DuringHost hostActivity = getDuringHost();
        if (hostActivity != null) {
            hostActivity.stopStream();
        }
    }

    /**
     * Stores the stream on the host and updates the private label and the diamonds button
     *
     */
    public void updateStream(StreamEntity stream) {
        final DuringHost hostActivity = getDuringHost();
        if (hostActivity != null) {
            // The stream is stored on the host, not in this fragment, and getStream reads it back
            // from there.
            hostActivity.setStreamEntity(stream);
        }
        if (stream != null && privateLabel != null) {
            privateLabel.setVisibility(StreamUtils.isPrivate(stream) ? View.VISIBLE : View.GONE);
        }

        if (authorDiamondsButton != null) {
            // The diamonds button depends only on the donation feature flag, not on the stream.
            boolean gemsEnabled = ConfigurationManager.getInstance().getConfiguration().getFeatureFlags().isDonationEnabled();
            authorDiamondsButton.setVisibility(gemsEnabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Update the flip button state - cam
     */
    public void updateFlipButton() {
        // Re-evaluated on every resume, because streaming state can change while paused.
        ViewVisibility.setVisibilityIfChanged(flipCameraButton, canFlipCamera() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPreviewReady() {
        // A null chronometer means the view is not bound, so there is nothing to start or stop.
        if (chronometer == null) {
            return;
        }
        DuringHost duringHost = getDuringHost();
        if (duringHost != null) {
            if (duringHost.isLive()) {
                startTimer();
            } else {
                stopTimer();
            }
        }
    }

    /**
     * Update the mic button state
     */
    public void updateMicButton() {
        micButton.setChecked(muteAudio);
        updateMicIcon();
    }

    private void scheduleRetry(long delay) {
        // Retries run only while resumed; handler exists in that window because it is created in
        // onCreate.
        if (!isResumed()) {
            return;
        }
        handler.sendMessageDelayed(handler.obtainMessage(0), delay);
    }

    @Override
    public void onNotice(Notice shareMessage) {
        Logger2.log("DuringFragment", "onReceiveShare " + shareMessage);
        addMessage(new ChatItem(shareMessage, ChatItem.Type.SHARE));
    }

    @Override
    public void onChatMessage(TextMessage message) {
        Logger2.log("DuringFragment", "onReceiveMessage " + message);
        addMessage(new ChatItem(message, ChatItem.Type.MESSAGE));
    }

    @Override
    public void onGiftMessage(GiftMessage gift) {
        addMessage(new ChatItem(gift, ChatItem.Type.DONATION));
    }

    @Override
    public void onImageMessage(ImageMessage message) {
        addMessage(new ChatItem(message, ChatItem.Type.IMAGE));
    }

    @Override
    public void onStreamClosed(StreamRef event) {

    }

    @Override
    public void onLeave(JSONObject json) {

    }

    @Override
    public void onStreamLive(StreamEntity streamEntity) {

    }

    @Override
    public void onLocalChatMessage(TextMessage event) {

    }

    @Override
    public void onUserJoined(final ChatUser join) {
        Logger2.log("DuringFragment", "onReceiveJoin " + join);
        // Guests and signed-in users get different join item types.
        final ChatItem.Type type = join.isGuest() ? ChatItem.Type.JOIN_ANON : ChatItem.Type.JOIN_USER;
        addMessage(new ChatItem(join, type));
    }

    @Override
    public void onStreamSaved(StreamEntity streamEntity) {

    }

    @Override
    public void onMute(JSONObject json) {

    }

    @Override
    public void onUnblock(JSONObject json1) {

    }

    @Override
    public void onLikesChanged(long likeCount) {
        // Each counter callback updates the host, caches the value and asks for a throttled
        // redraw.
        if (getDuringHost() != null) {
            getDuringHost().setCandiesCount(likeCount);
        }
        candiesCount = likeCount;
        scheduleStatsUpdate();
    }

    @Override
    public void onCommentsChanged(long commentCount) {
        if (getDuringHost() != null) {
            getDuringHost().setCommentsCount(commentCount);
        }
        commentsCount = commentCount;
        scheduleStatsUpdate();
    }

    @Override
    public void onVodViewsChanged(long vodViewCount) {
        if (getDuringHost() != null) {
            getDuringHost().setVodViews(vodViewCount);
        }
        final StreamEntity stream = getStream();
        if (stream != null) {
            // Written into the stream statistics as well; for live views, StatsUpdater falls back
            // to that figure when no viewer list is available.
            stream.getStatistics().setTotalVodViews((int) vodViewCount);
        }
        vodViews = vodViewCount;
        scheduleStatsUpdate();
    }

    @Override
    public void onLiveViewsChanged(long liveViewCount) {
        final StreamEntity stream = getStream();
        if (stream != null) {
            stream.getStatistics().setTotalLiveViews((int) liveViewCount);
        }
        liveViews = liveViewCount;
        scheduleStatsUpdate();
    }

    @Override
    public void onGemsChanged(long gems) {
        if (getDuringHost() != null) {
            getDuringHost().setAuthorDiamonds(gems);
        }
        authorDiamonds = gems;
        scheduleStatsUpdate();
    }

    @Override
    public void onStreamDeleted(AdminStreamRef event) {
        // Applies only to the current stream, using the event's admin flag as the private-mode
        // value.
        if (event != null && event.matches(getStream())) {
            applyStreamSetting(event.isAdmin());
        }
    }

    @Override
    public void onUserBanned(UserBanned event) {
        if (event != null && getStream() != null) {
            // If the banned user is this stream's owner, the host is switched to private mode.
            if (event.isBannedUser(getStream().getUser())) {
                applyStreamSetting(true);
            }
        }
    }

    private void applyStreamSetting(boolean isPrivate) {
        DuringHost duringHost = getDuringHost();
        if (duringHost != null) {
            // Counters are reset before the mode changes.
            duringHost.resetCounters();
            duringHost.setPrivateMode(isPrivate);
        }
    }

    private void scheduleStatsUpdate() {
        if (statsUpdater == null) {
            statsUpdater = new StatsUpdater();
        }
        // Posts at most once per 10 ms. Example: callbacks at t=100 and t=105 post only once, but
        // since StatsUpdater reads the fields when it runs, that run may already show the t=105
        // value.
        if (System.currentTimeMillis() - lastStatsUpdate > 10) {
            lastStatsUpdate = System.currentTimeMillis();
            if (getView() != null) {
                // A single StatsUpdater instance is reused; getView() is null once the view is
                // destroyed, and then nothing is posted.
                getView().post(statsUpdater);
            }
        }
    }

    private DuringHost getDuringHost() {
        // The host is the activity only if it implements DuringHost; otherwise this returns null
        // and host actions are skipped.
        if (getActivity() instanceof DuringHost) {
            return (DuringHost) getActivity();
        }
        return null;
    }

    @Override
    public void onViewerClick(final TimedChatUser viewer) {
        showChatDialog(viewer);
    }

    private Animation createPulseAnimation() {
        // Shrinks to 90% around the view's center over 125 ms and repeats twice in reverse, giving
        // three passes of about 375 ms in total.
        final ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.9f, 1, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(125);
        scaleAnimation.setRepeatCount(2);
        scaleAnimation.setRepeatMode(Animation.REVERSE);

        return scaleAnimation;
    }

    public void showQualityMessage(int errorCode) {
        // errorCode is used directly as the index into the broadcaster_quality_connection_messages
        // array.
        final String[] messages = getResources().getStringArray(R.array.broadcaster_quality_connection_messages);
        final String text = messages[errorCode];

        this.qualityMessages.onNext(text);
    }

    /**
     * Runs on the UI thread through View.post and redraws the counters from the cached fields.
     */
    private class StatsUpdater implements Runnable {
        @Override
        public void run() {
            // Compares the shown text with the new value, so the text changes and the pulse plays
            // only when the number differs.
            if (candiesLikesCountTextView != null &&
                    !candiesLikesCountTextView.getText().equals(Long.toString(candiesCount))) {
                candiesLikesCountTextView.setText(Long.toString(candiesCount));
                candiesLikesCountTextView.setAnimation(createPulseAnimation());
                if (candiesLikesCountImageView != null) {
                    candiesLikesCountImageView.setAnimation(createPulseAnimation());
                }
            }
            if (authorDiamondsButton != null &&
                    !authorDiamondsButton.getText().equals(Long.toString(authorDiamonds))) {
                authorDiamondsButton.setText(Long.toString(authorDiamonds));
                authorDiamondsButton.setAnimation(createPulseAnimation());
            }
            // update live views
            final StreamEntity stream = getStream();
            if (stream == null) {
                return;
            }
            long viewCount;
            // Prefers the item count of the concurrent-viewer list and falls back to the stream's
            // total live views when no adapter is set.
            if (getRecyclerView() != null && getRecyclerView().getAdapter() != null) {
                viewCount = getRecyclerView().getAdapter().getItemCount();
            } else {
                viewCount = stream.getStatistics().getTotalLiveViews().intValue();
            }
            if (recorderViewersCount != null &&
                    !recorderViewersCount.getText().equals(Long.toString(viewCount))) {
                recorderViewersCount.setText(Long.toString(viewCount));
                recorderViewersCount.setAnimation(createPulseAnimation());
                if (recorderViewersIcon != null) {
                    recorderViewersIcon.setAnimation(createPulseAnimation());
                }
            }
        }
    }

    /**
     * Contract the hosting activity must implement; the stream record, the counters and the camera
     * and mic controls all live on the host.
     */
    public interface DuringHost {
        void setCandiesCount(long count);

        void setCommentsCount(long count);

        void setVodViews(long count);

        void setAuthorDiamonds(long gems);

        void setMicMuted(boolean muted);

        void switchCamera();

        String getStreamType();

        boolean stopStream();

        boolean isLive();

        long getStartTime();

        CreateStreamEntity getCreateStreamEntity();

        StreamEntity getStreamEntity();

        void setStreamEntity(StreamEntity streamEntity);

        void setPrivateMode(boolean isPrivateMode);

        DuringFragment getDuringFragment();

        void resetCounters();

        boolean isStreaming();
    }

}
