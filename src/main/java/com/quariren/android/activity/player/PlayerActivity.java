/*
 * Runs the stream viewing screen on top of AbsPlayerChatActivity. It binds the player controls and
 * reacts to playback and chat-room callbacks. From it the viewer can swipe to neighbouring
 * streams, follow the author, chat, pick a candy and send paid donations. When a stream arrives,
 * onStreamLoaded and bindStreamViews set the controls from its live, on-air and private state,
 * start the live chronometer, and queue timed preview and follow prompts on lifecycleHelper.
 * Statistics callbacks write into the stream's statistics and post RefreshIndicatorsAction to
 * redraw the viewer count. Fields such as swipeDirection, kicked and pendingCandyRunnable are
 * written by one handler and read by a later one, so the order of these calls matters.
 */
package com.quariren.android.activity.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.AnimRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.quariren.android.AppConstants;
import com.quariren.android.R;
import com.quariren.android.adapter.PlayerPagerAdapter;
import com.quariren.android.adapter.chat.ChatItem;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.GenericEvent;
import com.quariren.android.analytics.event.MicrotransactionEvent;
import com.quariren.android.analytics.event.NavigationEvent;
import com.quariren.android.analytics.event.SocialInteraction;
import com.quariren.android.avatar.AvatarBuilder;
import com.quariren.android.avatar.PicassoHolder;
import com.quariren.android.transform.BlurTransform;
import com.quariren.android.configuration.ConfigurationManager;
import com.quariren.android.dialogs.BottomSheetDialogConcurrentViewers;
import com.quariren.android.dialogs.DismissableDialog;
import com.quariren.android.dialogs.DonationsDialog;
import com.quariren.android.dialogs.UserDetailDialog;
import com.quariren.android.engagement.SocketRoomManager;
import com.quariren.android.engagement.WalletManager;
import com.quariren.android.engagement.follow.FollowCache;
import com.quariren.android.engagement.follow.UnfollowDialog;
import com.quariren.android.engagement.live.ListStreamFinder;
import com.quariren.android.engagement.live.LiveStreamManager;
import com.quariren.android.engagement.live.StreamEntityFinder;
import com.quariren.android.stream.list.LiveStreamListManager;
import com.quariren.android.stream.list.VodStreamListManager;
import com.quariren.android.fcm.FCMMessagingService;
import com.quariren.android.fragment.CoinsFragment;
import com.quariren.android.fragment.DonorsFragment;
import com.quariren.android.intent.IntentLauncher;
import com.quariren.android.json.JsonUtils;
import com.quariren.android.model.TimeoutConfig;
import com.quariren.android.model.chat.AdminStreamRef;
import com.quariren.android.model.chat.ChatUser;
import com.quariren.android.model.chat.GiftMessage;
import com.quariren.android.model.chat.ImageMessage;
import com.quariren.android.model.chat.Notice;
import com.quariren.android.model.chat.StreamRef;
import com.quariren.android.model.chat.TextMessage;
import com.quariren.android.model.chat.TimedChatUser;
import com.quariren.android.model.chat.UserBanned;
import com.quariren.android.session.UserSession;
import com.quariren.android.utils.BackgroundTask;
import com.quariren.android.utils.ConsumedIdUtils;
import com.quariren.android.utils.DensityUtils;
import com.quariren.android.utils.KeyboardUtils;
import com.quariren.android.utils.Logger2;
import com.quariren.android.utils.PropertyValues;
import com.quariren.android.utils.StreamFilter;
import com.quariren.android.utils.SwipeGestureListener;
import com.quariren.android.utils.Toaster;
import com.quariren.android.utils.ViewAnimations;
import com.quariren.android.widget.DonationAnimationLayout;
import com.quariren.domain.mapper.CompactUserMapper;
import com.quariren.domain.repository.PaymentRepository;
import com.quariren.domain.repository.StreamRepository;
import com.quariren.domain.util.StreamUtils;
import com.quariren.sdk.model.Product;
import com.quariren.sdk.model.StreamEntity;
import com.quariren.sdk.model.TransactionDonation;
import com.quariren.sdk.model.TransactionProduct;
import com.quariren.sdk.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlayerActivity extends AbsPlayerChatActivity implements View.OnClickListener, View
        .OnFocusChangeListener, TextView.OnEditorActionListener, DonationsDialog.DonationsDialogListener {

    /**
     * These annotated views are filled by ButterKnife.bind(this), which runs in both onCreate and
     * initViews; several handlers null-check them because they can be called before binding.
     */
    @BindView(R.id.playerPlayPauseButton)
    ImageButton playerPlayPauseButton;

    @BindView(R.id.playerSwitchButton)
    ImageButton playerSwitchButton;

    @BindView(R.id.playerViewersCount)
    TextView playerViewersCount;

    /**
     * Small author avatar; a click opens the author's detail sheet through showUserDetail.
     */
    @BindView(R.id.playerAvatar)
    ImageView iamgeViewPlayerAvatar;

    @BindView(R.id.playerViewersIcon)
    ImageView playerViewersIcon;

    /**
     * Lottie badge that is shown and played only while the stream is live or on air.
     */
    @BindView(R.id.playerLive)
    LottieAnimationView playerLive;

    @BindView(R.id.playerShare)
    View playerShare;

    @BindView(R.id.playerComposeMessage)
    EditText playerComposeMessage;

    @BindView(R.id.playerAuthorFollowButton)
    View buttonPlayerAuthorFollow;

    /**
     * Shown in place of the live badge when the stream is neither live nor on air.
     */
    @BindView(R.id.playerSendReplayIcon)
    View viewPlayerReplayIcon;

    @BindView(R.id.playerCloseButton)
    View buttonPlayerClose;

    /**
     * Large author avatar inside the follow prompt; it gets the same image URL as the small
     * avatar.
     */
    @BindView(R.id.playerAvatarBig)
    ImageView imageViewPlayerFollowAvatar;

    /**
     * Follow prompt that bindStreamViews shows after a delay to viewers who neither own nor follow
     * the stream, and hides again later.
     */
    @BindView(R.id.playerFollowLayout)
    View viewPlayerFollowerContainer;

    /**
     * Visible only for strictly live streams with donations enabled in the feature flags;
     * otherwise INVISIBLE, so it keeps its layout slot.
     */
    @BindView(R.id.playerDonation)
    ImageView playerDonationButton;

    @BindView(R.id.playerComposeMessageBackground)
    View viewPlayerComposeMessageBackground;

    @BindView(R.id.playerComposeMessageSend)
    View viewPlayerComposeMessageSend;

    /**
     * Playback controls, shown only for stored streams, which are also the only ones
     * togglePlayback is called for.
     */
    @BindView(R.id.playerPlayerControllerContainer)
    View viewPlayerControllerContainer;

    /**
     * Counts up from the stream's go-live time; its base is derived in onStreamLoaded.
     */
    @BindView(R.id.playerDuration)
    Chronometer chronometerPlaybackDuration;

    @BindView(R.id.playerUserName)
    TextView textViewPlayerUserName;

    @BindView(R.id.playerPrivateIndicator)
    ImageView imageViewPrivateIndicator;

    @BindView(R.id.playerProgressBar)
    View viewProgressBar;

    /**
     * Candy taps only count while this pager is on its first page (item 0), as checked in
     * isCandyEnabled.
     */
    @BindView(R.id.viewPagerSliding)
    ViewPager viewPagerSliding;

    /**
     * Shown by showPrivateStream and hidden again once startPlayback runs.
     */
    private View waitingView;
    /**
     * Preview overlay that slides in when stream views are bound and slides out after the short
     * timeout.
     */
    private View streamPreviewLayout;
    private DonationAnimationLayout donationAnimationLayout;

    private TextView followButtonText;
    private ImageView candyButton;
    /**
     * Points at whichever of the two candy panels matches the current orientation;
     * updateComposeLayout repoints it after each configuration change.
     */
    private ViewGroup candyContainer;
    private ViewGroup candyContainerPortrait;
    private ViewGroup candyContainerLandscape;
    private View dismissCandyLayer;
    /**
     * Built lazily by getPulseAnimation and reused for every pulse of the switch button.
     */
    private Animation pulseAnimation;

    /**
     * Created once by scheduleIndicatorRefresh and posted again on each refresh, so only one
     * instance exists.
     */
    private RefreshIndicatorsAction refreshIndicatorsAction;

    // 0 = no swipe, 1 = swiped to the previous stream, 2 = swiped to the next stream
    private int swipeDirection = 0;
    /**
     * Time of the last posted indicator refresh, in wall-clock milliseconds, used to coalesce
     * bursts of statistic callbacks.
     */
    private long lastIndicatorRefresh = 0L;
    /**
     * Time of the last sent chat message, used by sendMessage to enforce a two-second gap between
     * messages.
     */
    private long lastMessageSentTime = 0L;

    /**
     * Cleared when the viewer taps the "no candy" button and set again when any real candy is
     * picked.
     */
    private boolean candyEnabled = true;
    /**
     * Gates the compose views in updateComposeLayout and the visibility restored in onDismissed.
     */
    private boolean chatEnabled = true;

    /**
     * Set by onKickedByHost; onPlaybackPrepared then releases the player instead of updating the
     * controls.
     */
    private boolean kicked = false;
    /**
     * Set when a new intent arrives with FLAG_ACTIVITY_REORDER_TO_FRONT; finish then moves this
     * task to the front.
     */
    private boolean moveTaskOnFinish;

    /**
     * The candy application waiting on its 300 ms delay; each new selection cancels it, so only
     * the last tap within the window is applied.
     */
    private Runnable pendingCandyRunnable;
    /**
     * The "startedFrom" intent extra; resolveStreamProvider maps it to the list that swipes walk
     * through.
     */
    private String startedFrom;

    /**
     * Built once from the session graph; it caches the current stream when the host removes this
     * viewer with reason "block".
     */
    private StreamRepository blockRepository = StreamRepository.Factory.create(UserSession.getGraph
            ());

    /**
     * Kept in a field because Picasso holds Target objects only weakly; without this reference the
     * load callback could be collected before it fires.
     */
    private Target avatarTarget;
    private ImageView streamPreviewBgImage;
    private Dialog donationDialog;
    /**
     * The sheet currently open (viewers list or user detail); showUserDetail checks it so that a
     * second tap closes the sheet instead of stacking another one.
     */
    private DismissableDialog sheetDialog;

    // -------------------------------------------------------------------------------------------
    //////////////////////////////////// ABSTRACT STUFF ///////////////////////////////////////////
    // -------------------------------------------------------------------------------------------

    @Override
    public int getCandyViewId() {
        // Id of the view the candy controller draws sent candies into.
        return R.id.playerSendCandiesView;
    }

    @Override
    public int getSocialAccounts() {
        // Id of the comments list that the base class fills with chat items.
        return R.id.playerComments;
    }

    @Override
    protected int getViewersRecyclerId() {
        // Id of the concurrent-viewers list; RefreshIndicatorsAction prefers its adapter count for
        // live streams.
        return R.id.playerConcurrentViewers;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_stream_player;
    }

    @Override
    public boolean isCandyEnabled() {
        // All four conditions must hold. For example, a VOD returns false even with candyEnabled
        // true, and so does a live stream when the pager sits on page 1.
        return candyEnabled && getStream() != null && StreamUtils.isLive(getStream()) &&
                viewPagerSliding.getCurrentItem() == 0;
    }

    // -------------------------------------------------------------------------------------------
    //////////////////////////////////////// ACTIVITY LIFECYCLE ///////////////////////////////////
    // -------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        // Binds the annotated fields; initViews binds again, so the fields are also set if the
        // base class calls initViews first.
        ButterKnife.bind(this);
        Animation animation = new AlphaAnimation(0.5f, 1.0f);
        animation.setDuration(1000);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        // Reads the launch source now, so that swipe navigation knows which list to walk.
        readStartedFrom();
    }

    /**
     * Sets one visibility on the compose field, its background and its send button together; the
     * progress bar itself is handled by the two runnables below.
     */
    private void updateProgress(int visibility) {
        playerComposeMessage.setVisibility(visibility);
        viewPlayerComposeMessageBackground.setVisibility(visibility);
        viewPlayerComposeMessageSend.setVisibility(visibility);
    }

    /**
     * Posted when playback pauses and run directly by showLoadError; the null check covers calls
     * made before the views are bound.
     */
    private final Runnable hideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (viewProgressBar != null) {
                viewProgressBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Posted from onPlaybackPlaying to show the progress bar.
     */
    private final Runnable showProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (viewProgressBar != null) {
                viewProgressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Called from onCreate and again from onNewIntent after setIntent, so it always reads the
     * intent that brought the current stream.
     */
    private void readStartedFrom() {
        if (getIntent() != null) {
            startedFrom = getIntent().getStringExtra("startedFrom");
        }
    }

    private StreamEntityFinder resolveStreamProvider() {
        // A switch on a null String throws NullPointerException, so a missing extra is replaced by
        // "na", which falls through to the default case.
        String startedFrom = this.startedFrom != null ? this.startedFrom : "na";
        // Picks the list that swipes navigate. For example, "fromPush" uses
        // LiveStreamListManager.instance and "fromUserList" uses ListStreamFinder; any other
        // source returns null, which turns swiping off.
        switch (startedFrom) {
            case "fromTvNew":
                return VodStreamListManager.instance;
            case "fromTvFeatured":
            case "fromPush":
                return LiveStreamListManager.instance;
            case "fromFollowings":
                return LiveStreamManager.getInstance();
            case "fromUserList":
                return ListStreamFinder.getInstance();
            default:
                return null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Records a player navigation event on every start, including returns from the background.
        AnalyticsRegistry.INSTANCE.getTracker().track(new NavigationEvent(NavigationEvent.Screen.PLAYER));
    }

    @Override
    protected void initViews() {
        super.initViews();
        ButterKnife.bind(this);
        // Swipe up asks the finder for the next stream with lookup, and swipe down asks for the
        // previous one with find. Both pause playback, record the direction, switch stream and
        // clear the chat; nothing happens when the finder or the neighbour is null.
        SwipeGestureListener.SwipeCallback callback = new SwipeGestureListener.SwipeCallback() {
            @Override
            public void onSwipeUp() {
                StreamEntityFinder streamEntityFinder = resolveStreamProvider();
                if (streamEntityFinder != null) {
                    StreamEntity nextStream = streamEntityFinder.lookup(stream);
                    if (nextStream != null) {
                        pausePlayer();
                        // Set before updateStream so that applySwipeEnterAnimation, reached when
                        // the new stream's views are bound, slides the preview in from the
                        // matching side.
                        swipeDirection = 2;
                        updateStream(nextStream);
                        clearChat();
                    }
                }
            }

            @Override
            public void onSwipeDown() {
                StreamEntityFinder streamEntityFinder = resolveStreamProvider();
                if (streamEntityFinder != null) {
                    StreamEntity previousStream = streamEntityFinder.find(stream);
                    if (previousStream != null) {
                        pausePlayer();
                        swipeDirection = 1;
                        updateStream(previousStream);
                        clearChat();
                    }
                }
            }

            @Override
            public void onTap(MotionEvent event) {
                // Taps that are not swipes go to the candy controller, which decides whether to
                // send a candy.
                getCandyController().onTouchEvent(event);
            }
        };
        new SwipeGestureListener(callback, this, findViewById(R.id.app_player_ui_page),
                findViewById(R.id.app_player_empty_page));

        viewPagerSliding.setAdapter(new PlayerPagerAdapter());

        playerPlayPauseButton.setOnClickListener(this);
        playerSwitchButton.setOnClickListener(this);
        playerShare.setOnClickListener(this);
        playerDonationButton.setOnClickListener(this);
        iamgeViewPlayerAvatar.setOnClickListener(this);
        buttonPlayerAuthorFollow.setOnClickListener(this);
        buttonPlayerClose.setOnClickListener(this);
        playerViewersCount.setOnClickListener(this);
        playerViewersIcon.setOnClickListener(this);
        // Stays hidden until updateComposeLayout knows whether the stream accepts chat.
        playerComposeMessage.setVisibility(View.GONE);
        playerComposeMessage.setOnFocusChangeListener(this);
        playerComposeMessage.setOnEditorActionListener(this);
        viewPlayerComposeMessageSend.setOnClickListener(this);
        waitingView = findViewById(R.id.playerWaitingView);
        donationAnimationLayout = (DonationAnimationLayout) this.findViewById(R.id
                .playerDonationAnimation);
        streamPreviewLayout = findViewById(R.id.app_player_stream_preview_layout);
        followButtonText = (TextView) findViewById(R.id.app_player_bottom_follow_tv);
        candyContainerPortrait = (ViewGroup) findViewById(R.id.app_select_candy_container);
        candyContainerLandscape = (ViewGroup) findViewById(R.id.app_select_candy_container_horizontal);
        // Both panels are filled up front, so rotating only needs candyContainer to switch between
        // them and never rebuilds buttons.
        populateCandyGroup(candyContainerPortrait);
        populateCandyGroup(candyContainerLandscape);
        candyContainer = getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_LANDSCAPE ? candyContainerLandscape : candyContainerPortrait;
        candyButton = (ImageView) findViewById(R.id.playerCandy);
        candyButton.setOnClickListener(this);
        // Restores the controller's saved index with feedback off, which uses the index as-is (no
        // panel offset) and skips the pop animation.
        if (getCandyController() != null) {
            applyCandySelection(getCandyController().getCandyIndex(), false);
        }
        dismissCandyLayer = findViewById(R.id.dismiss_candy_select_candy_layer);
        dismissCandyLayer.setOnClickListener(this);
        streamPreviewBgImage = (ImageView) findViewById(R.id.app_player_stream_preview_bg_image);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger2.log("PlayerActivity", "onConfigurationChanged " + newConfig);
        // Hides the keyboard and the candy panel and repoints candyContainer to the panel for the
        // new orientation.
        updateComposeLayout();
    }

    /**
     * Fills one panel: child 0 is the "no candy" button and children 1..N show
     * AppConstants.CANDY_ICONS[0..N-1]. With three icons, child 2 shows icon index 1. Existing
     * children are removed first, so calling it twice does not duplicate buttons.
     */
    private void populateCandyGroup(ViewGroup candyContainerPortrait) {
        candyContainerPortrait.removeAllViews();

        ImageButton noGem = (ImageButton) LayoutInflater.from(this).inflate(R.layout
                .view_player_select_candy_button, candyContainerPortrait, false);
        noGem.setImageResource(R.drawable.ic_outline_candy_off_white);
        noGem.setOnClickListener(this);
        candyContainerPortrait.addView(noGem);

        // Each button is inflated from the same layout, and onClick tells them apart only by their
        // position in the panel.
        for (int resource : AppConstants.CANDY_ICONS) {
            ImageButton candyButton = (ImageButton) LayoutInflater.from(this).inflate(R.layout
                    .view_player_select_candy_button, candyContainerPortrait, false);
            candyButton.setImageResource(resource);
            candyButton.setOnClickListener(this);
            candyContainerPortrait.addView(candyButton);
        }
    }

    /**
     * Shows the compose views only when chat is enabled and the stream is live or on air;
     * otherwise it hides them.
     */
    private void updateComposeLayout() {
        if (playerComposeMessage != null) {
            if (chatEnabled && getStream() != null && (StreamUtils.isLive(getStream()) || StreamUtils
                    .isOnAir(getStream()))) {
                playerComposeMessage.setVisibility(View.VISIBLE);
                updateProgress(View.VISIBLE);
            } else {
                updateProgress(View.GONE);
            }
        }
        KeyboardUtils.hideKeyboard(this, playerComposeMessage);
        // The panel is hidden before candyContainer is repointed, so the panel that was open in
        // the old orientation is the one that gets closed.
        hideCandyPanel();
        candyContainer = getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_LANDSCAPE ? candyContainerLandscape : candyContainerPortrait;
    }

    // -------------------------------------------------------------------------------------------
    /////////////////////////////////////////// UI /////////////////////////////////////////////
    // -------------------------------------------------------------------------------------------

    @Override
    protected void setLayoutForOrientation(boolean portrait, boolean live) {
        if (playerSwitchButton != null) {
            if (portrait) {
                playerSwitchButton.setImageResource(live ? R.drawable.app_go_portrait : R.drawable
                        .app_go_landscape);
                playerSwitchButton.setVisibility(View.VISIBLE);
                playerSwitchButton.setClickable(true);
                playerSwitchButton.startAnimation(getPulseAnimation());
            } else {
                playerSwitchButton.clearAnimation();
                playerSwitchButton.setClickable(false);
                playerSwitchButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getVideoContainerId() {
        return R.id.app_player_video_container;
    }

    /**
     * Loads the author's small avatar through Picasso with a BlurTransform and uses it twice: full
     * size in the preview image, and as a 2×2 scaled copy passed to setBackgroundBitmap.
     */
    private void loadAvatarBackground() {
        String sourceUrl = getStream().getUser().getProfile().getAvatar().getSmallSquare();
        // Clears both images first, so that after a swipe the previous author's picture does not
        // show while the new one loads.
        streamPreviewBgImage.setImageBitmap(null);
        setBackgroundDrawable(null);
        avatarTarget = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                if (bitmap != null) {
                    if (streamPreviewBgImage != null) {
                        streamPreviewBgImage.setImageBitmap(bitmap);
                    }
                    // Scaling to 2×2 without filtering keeps only four sampled pixels, enough for
                    // a coarse tint behind the player.
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 2, 2, false);
                    if (scaled != null) {
                        setBackgroundBitmap(scaled);
                    }
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        PicassoHolder.getPicasso(this).load(sourceUrl).transform(new BlurTransform(this, 24))
                .into(avatarTarget);
    }

    /**
     * Maps swipeDirection to an entry animation: 0 (no swipe) uses the default, 1 (previous
     * stream) enters from the bottom and 2 (next stream) from the top.
     */
    private void applySwipeEnterAnimation() {
        switch (swipeDirection) {
            case 0:
                playPreviewAnimation(R.anim.player_swipe_enter_default);
                break;
            case 1:
                playPreviewAnimation(R.anim.player_swipe_enter_bottom);
                break;
            case 2:
                playPreviewAnimation(R.anim.player_swipe_enter_top);
                break;
        }
        // Reset so that a later load that is not a swipe, such as a new intent, falls back to the
        // default entry.
        swipeDirection = 0;
    }

    private void playPreviewAnimation(@AnimRes int id) {
        if (streamPreviewLayout != null) {
            Animation animation = AnimationUtils.loadAnimation(this, id);
            // The layout may be GONE from the previous exit animation, so it is made visible
            // before animating in.
            streamPreviewLayout.setVisibility(View.VISIBLE);
            streamPreviewLayout.startAnimation(animation);
        }
    }

    private void applySwipeExitAnimation() {
        if (streamPreviewLayout != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.player_swipe_exit_default);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Setting GONE at the end keeps the finished overlay from covering the video
                    // and catching touches.
                    streamPreviewLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            streamPreviewLayout.startAnimation(animation);
        }
    }

    @Override
    protected void showPrivateStream() {
        // A private stream is not played: the progress bar is hidden and the waiting view is shown
        // instead.
        if (viewProgressBar != null) {
            viewProgressBar.setVisibility(View.GONE);
        }
        if (waitingView != null) {
            waitingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStreamLoaded(StreamEntity stream) {
        super.onStreamLoaded(stream);
        loadAvatarBackground();
        scheduleIndicatorRefresh();
        // isLive is the strict state and live also counts on-air streams; donations need the
        // strict state, while the compose views, candy button and badge accept either.
        boolean isLive = StreamUtils.isLive(stream);
        boolean live = isLive || StreamUtils.isOnAir(stream);
        boolean isPrivate = StreamUtils.isPrivate(stream);
        boolean canMonetize = ConfigurationManager.getInstance().getConfiguration().getFeatureFlags().isDonationEnabled();
        playerDonationButton.setVisibility(isLive && canMonetize ? View.VISIBLE : View.INVISIBLE);
        playerShare.setVisibility(isPrivate ? View.GONE : View.VISIBLE);
        updateProgress(live ? View.VISIBLE : View.GONE);
        candyButton.setVisibility(live ? View.VISIBLE : View.GONE);
        User user2 = stream.getUser();
        AvatarBuilder avatar = new AvatarBuilder(this);
        avatar.setUrl(user2.getProfile().getAvatar().getSmallSquare()).setSize(R.dimen
                .app_avatar_medium_width_height).loadIntoView(iamgeViewPlayerAvatar);
        avatar.setUrl(user2.getProfile().getAvatar().getSmallSquare()).setSize(R.dimen
                .app_avatar_medium_width_height).loadIntoView(imageViewPlayerFollowAvatar);
        textViewPlayerUserName.setText(user2.getDisplayName());
        if (live) {
            playerLive.setVisibility(View.VISIBLE);
            playerLive.playAnimation();
            viewPlayerReplayIcon.setVisibility(View.GONE);
            // The base is elapsedRealtime minus the time since going live. For a stream live for
            // 90,000 ms, the base is elapsedRealtime − 90,000, so the chronometer starts at 01:30.
            long base = SystemClock.elapsedRealtime() - (System.currentTimeMillis() - StreamUtils
                    .getLiveAtMillis(stream));
            chronometerPlaybackDuration.setBase(base);
            chronometerPlaybackDuration.start();
        } else {
            playerLive.setVisibility(View.GONE);
            viewPlayerReplayIcon.setVisibility(View.VISIBLE);
            chronometerPlaybackDuration.stop();
            // Stopping alone would leave the last reading on screen, so the text is also cleared
            // for streams that are not live.
            chronometerPlaybackDuration.setText("");
        }
        imageViewPrivateIndicator.setVisibility(StreamUtils.isPrivate(stream) ? View
                .VISIBLE : View.GONE);
        // Runs after the live-based updateProgress above and adds the chatEnabled check, so its
        // result is the final compose visibility.
        updateComposeLayout();
        // The viewer is now watching this author, so the author's live notification is withdrawn.
        cancelLiveNotification();
    }

    @Override
    protected void startPlayback(StreamEntity stream) {
        super.startPlayback(stream);
        if (waitingView != null) {
            waitingView.setVisibility(View.GONE);
        }
        // Only stored streams can be paused or sought, so only they get the controller container.
        viewPlayerControllerContainer.setVisibility(StreamUtils.isStored(stream) ? View
                .VISIBLE : View.GONE);
    }

    @Override
    protected void bindStreamViews() {
        // Without an author nothing can be bound; the follow prompt, the preview animation and the
        // timers all depend on it.
        User user2 = getUser2();
        if (user2 == null) {
            return;
        }
        viewPlayerFollowerContainer.setOnClickListener(this);
        followButtonText.setOnClickListener(this);
        followButtonText.setText(getString(R.string.app_player_follow_broadbaster_message_, user2
                .getDisplayName()));
        refreshFollowButtons();

        // The live state picks the set of timeouts. With a short timeout of, say, 1500 ms, the
        // preview slides in now and out 1.5 s later; a non-positive value skips the preview
        // entirely.
        TimeoutConfig config = TimeoutConfig.fetch(StreamUtils.isLive(getStream()));
        try {
            long at = config.getShortTimeout();
            if (at > 0) {
                applySwipeEnterAnimation();
                lifecycleHelper.postDelayed(new BackgroundTask.NamedTask("hideStreamPreviewLoading") {
                    @Override
                    public void run() {
                        applySwipeExitAnimation();
                    }
                }, at);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        boolean isMyAccount = UserSession.isCurrentUser(user2);
        boolean isFollowing = FollowCache.getInstance().isFollowingUser(user2);

        // The follow prompt appears at long + 200 ms and hides at long + medium + 200 ms. With
        // long 5000 and medium 4000 it shows at 5.2 s and hides at 9.2 s; a non-positive medium
        // timeout schedules neither.
        if (!isMyAccount && !isFollowing) {
            try {
                final long timeout = config.getMediumTimeout();
                if (timeout > 0) {
                    final long at = config.getLongTimeout();
                    lifecycleHelper.postDelayed(new BackgroundTask.NamedTask("viewPlayerFollowerContainer") {
                        @Override
                        public void run() {
                            try {
                                // Follow state is checked again when the task runs, because the
                                // viewer may have followed the author, or the stream may have
                                // changed, during the delay.
                                boolean isMyAccount = UserSession.isCurrentUser(getUser2());
                                boolean isFollowing = FollowCache.getInstance().isFollowingUser(getUser2());
                                if (!isFollowing && !isMyAccount) {
                                    viewPlayerFollowerContainer.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }, at + 200);
                    lifecycleHelper.postDelayed(new BackgroundTask.NamedTask("playerFollowLayout1") {
                        @Override
                        public void run() {
                            viewPlayerFollowerContainer.setVisibility(View.GONE);
                        }
                    }, at + timeout + 200);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    public void followAuthor() {
        User user2 = getUser2();
        // Opens UnfollowDialog for the current author; refreshFollowButtons is passed as the
        // callback so the follow controls match the result.
        UnfollowDialog.show(this, CompactUserMapper.toCompactUser(user2), this::refreshFollowButtons);
    }

    @Override
    public void onClick(View view) {
        // Candy buttons all share app_select_candy_button, so their meaning comes from their
        // position in the current panel rather than their id.
        switch (view.getId()) {
            case R.id.playerPlayPauseButton:
                // Play/pause is ignored for streams that are not stored.
                if (StreamUtils.isStored(getStream())) {
                    togglePlayback();
                }
                break;
            case R.id.playerAvatar:
                showUserDetail(new ChatUser(getUser2()), 3);
                break;
            case R.id.playerCloseButton:
                KeyboardUtils.hideKeyboard(this, playerComposeMessage);
                onBackPressed();
                break;
            case R.id.playerShare:
                shareStream();
                AnalyticsRegistry.INSTANCE.getTracker().track(new SocialInteraction.Share(SocialInteraction.Share.Owner.VIEWER, SocialInteraction.Share.Sender.OTHERS));
                break;
            case R.id.playerSwitchButton:
                toggleScaleMode();
                break;
            case R.id.playerViewersCount:
            case R.id.playerViewersIcon:
                showConcurrentViewers();
                break;
            case R.id.playerDonation:
                showDonationDialog();
                AnalyticsRegistry.INSTANCE.getTracker().track(new GenericEvent.GenericEventType
                        .GiftBoxButtonEvent());
                break;
            case R.id.playerAuthorFollowButton:
            case R.id.playerFollowLayout:
                onFollowClicked();
                break;
            case R.id.playerCandy:
                toggleCandyPanel();
                break;
            case R.id.playerComposeMessageSend:
                // The send button reuses the keyboard's send action, so both paths share the
                // trimming and throttling in sendMessage.
                onEditorAction(playerComposeMessage, EditorInfo.IME_ACTION_SEND, null);
                break;
            case R.id.app_select_candy_button:
                if (candyContainer != null) {
                    selectCandyAt(candyContainer.indexOfChild(view));
                }
                break;
            case R.id.dismiss_candy_select_candy_layer:
                hideCandyPanel();
                break;
        }
    }

    /**
     * Opens the donors list for the current stream, but only while an author is known.
     */
    public void openDonors(){
        User user = getUser2();
        if (user != null) {
            showFragment(DonorsFragment.newInstance(getStream()));
        }
    }

    /**
     * Both follow entry points are hidden at once, so they cannot be tapped twice;
     * refreshFollowButtons shows the button again if the follow did not happen.
     */
    private void onFollowClicked() {
        viewPlayerFollowerContainer.setVisibility(View.GONE);
        buttonPlayerAuthorFollow.setVisibility(View.GONE);
        followAuthor();
    }

    /**
     * The timed prompt is always closed here; the follow button stays visible only when the viewer
     * neither follows the author nor is the author. Any exception, such as one raised before views
     * are bound, is logged instead of thrown.
     */
    public void refreshFollowButtons() {
        try {
            User user2 = getUser2();
            boolean isFollowing = FollowCache.getInstance().isFollowingUser(user2);
            boolean isMyAccount = UserSession.isCurrentUser(user2);
            viewPlayerFollowerContainer.setVisibility(View.GONE);
            buttonPlayerAuthorFollow.setVisibility((isFollowing || isMyAccount) ? View.GONE : View
                    .VISIBLE);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * indexOfChild returns −1 for a view outside the current panel, and the index >= 0 check skips
     * those taps.
     */
    private void selectCandyAt(int index) {
        try {
            if (index >= 0 && candyContainer != null && getCandyController() != null && candyButton != null) {
                // Removes every existing tint, then tints only the tapped child with the
                // controller's candy color, so exactly one child looks selected.
                candyButton.getDrawable().setColorFilter(null);
                for (int i = 0; i < candyContainer.getChildCount(); i++) {
                    ((ImageButton) candyContainer.getChildAt(i)).getDrawable().setColorFilter(null);
                }
                ((ImageButton) candyContainer.getChildAt(index)).getDrawable().setColorFilter
                        (getCandyController().getCandyColor(), PorterDuff.Mode.SRC_ATOP);
                if (pendingCandyRunnable != null) {
                    lifecycleHelper.removeCallbacks(pendingCandyRunnable);
                }
                // Application waits 300 ms, and the previous pending runnable is removed first, so
                // rapid taps on several candies apply only the last one.
                pendingCandyRunnable = () -> applyCandy(index);
                lifecycleHelper.postDelayed(pendingCandyRunnable, 300);
            }
        } catch (Exception ignored) {
        }
    }

    private void applyCandy(int index) {
        applyCandySelection(index, true);
    }

    private void toggleCandyPanel() {
        if (candyContainer != null) {
            if (candyContainer.getVisibility() == View.VISIBLE) {
                hideCandyPanel();
            } else {
                showCandyPanel();
            }
            // The keyboard is hidden both when opening and when closing the panel, so it never
            // sits on top of the candy buttons.
            KeyboardUtils.hideKeyboard(this, playerComposeMessage);
        }
    }

    /**
     * With feedback on, index is a panel position: 0 turns candies off, and any other value is
     * shifted down by one to a candy index, so tapping child 3 calls setCandy(2). With feedback
     * off, index is already a candy index, so 0 selects the first candy. Both paths close the
     * panel.
     */
    private void applyCandySelection(int index, boolean feedback) {
        try {
            if (feedback) {
                // Starts the button at zero size and alpha and grows it back over 300 ms, as a pop
                // that confirms the choice.
                candyButton.setAlpha(0.0f);
                candyButton.setScaleX(0.0f);
                candyButton.setScaleY(0.0f);
                candyButton.animate()
                        .alpha(1.0f)
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(300)
                        .setInterpolator(new AccelerateDecelerateInterpolator()).start();
            }
            if (feedback && index == 0) {
                candyButton.setImageResource(R.drawable.ic_outline_candy_off_white);
                candyButton.getDrawable().setColorFilter(null);
                candyEnabled = false;
            } else {
                // the first button in the panel is the "no candy" one
                if (feedback) {
                    index = index - 1;
                }
                candyEnabled = true;
                getCandyController().setCandy(index);
                candyButton.setImageResource(getCandyController().getSelectedIconRes());
                candyButton.getDrawable().setColorFilter(null);
            }
            hideCandyPanel();
        } catch (Exception ignored) {
        }
    }

    private Animator createCandyEnterAnimator(View view, int index) {
        // Each child starts 50 dp × (index + 1) below its place and spins two full turns while
        // rising. The caller passes childCount − i − 1, so with five children child 0 starts 250
        // dp down and child 4 starts 50 dp down.
        float offset = DensityUtils.dpToPx(this, 50) * (index + 1);
        view.setRotation(0.0f);
        view.setTranslationX(0);
        view.setTranslationY(offset);
        return ObjectAnimator.ofPropertyValuesHolder(view, PropertyValues.rotation(0, 720), PropertyValues
                .translationX(0, 0), PropertyValues.translationY(offset, 0));
    }

    private Animator createCandyExitAnimator(final View view) {
        // Drops the view by the panel height minus its own height, so it ends at the panel's
        // bottom edge while spinning back.
        float delta = candyContainer.getHeight() - view.getHeight();
        Animator out = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValues.rotation(720, 0),
                PropertyValues.translationX(0, 0), PropertyValues.translationY(0, delta));
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The translation is reset once the exit ends, so the next entry animation starts
                // from the view's resting place.
                view.setTranslationX(0);
                view.setTranslationY(0);
            }
        });
        return out;
    }

    private void showCandyPanel() {
        try {
            // Opens when the panel or the dismiss layer is gone; the dismiss layer is shown first
            // so a tap outside the panel closes it.
            if ((getCandyController() != null && candyContainer != null && candyContainer.getVisibility() ==
                    View.GONE) || (dismissCandyLayer != null && dismissCandyLayer.getVisibility()
                    == View.GONE)) {
                if (dismissCandyLayer != null) {
                    dismissCandyLayer.setVisibility(View.VISIBLE);
                }
                candyContainer.setVisibility(View.VISIBLE);
                List<Animator> animators = new ArrayList<>();
                for (int i = 0; i < candyContainer.getChildCount(); i++) {
                    View child = candyContainer.getChildAt(i);
                    // When candies are not usable (turned off, stream not live, or pager off page
                    // 0), the "no candy" child is hidden and every candy is offered. Otherwise the
                    // currently selected candy is hidden and the rest, including "no candy", are
                    // offered. With candy index 1 selected, child 2 is the hidden one.
                    if (!isCandyEnabled()) {
                        child.setVisibility(i > 0 ? View.VISIBLE : View.GONE);
                        Animator out = createCandyEnterAnimator(child, candyContainer.getChildCount
                                () - i - 1);
                        animators.add(out);
                    } else if (i != getCandyController().getCandyIndex() + 1) {
                        child.setVisibility(View.VISIBLE);
                        Animator out = createCandyEnterAnimator(child, candyContainer.getChildCount
                                () - i - 1);
                        animators.add(out);
                    } else {
                        child.setVisibility(View.GONE);
                    }
                }
                // The panel itself grows from zero scale; it and all child animators share one 400
                // ms set, so they move together.
                Animator out = ObjectAnimator.ofPropertyValuesHolder(candyContainer, PropertyValues.scaleX(0.0f, 1.0f), PropertyValues.scaleY(0.0f, 1.0f));
                animators.add(out);
                AnimatorSet set = new AnimatorSet();
                set.setDuration(400);
                set.setInterpolator(new AccelerateDecelerateInterpolator());
                set.playTogether(animators);
                set.start();
            }
        } catch (Exception ignored) {
        }
    }

    private void hideCandyPanel() {
        try {
            // The dismiss layer goes at once, but the panel is set GONE only when the set ends, so
            // its children stay visible while they fall.
            if ((candyContainer != null && candyContainer.getVisibility() == View.VISIBLE) ||
                    (dismissCandyLayer != null && dismissCandyLayer.getVisibility() == View.VISIBLE)) {
                if (dismissCandyLayer != null) {
                    dismissCandyLayer.setVisibility(View.GONE);
                }
                List<Animator> animators = new ArrayList<>();
                for (int i = 0; i < candyContainer.getChildCount(); i++) {
                    View child = candyContainer.getChildAt(i);
                    // Only visible children are animated, which leaves out the one showCandyPanel
                    // hid for the current selection.
                    if (child.getVisibility() == View.VISIBLE) {
                        Animator out = createCandyExitAnimator(child);
                        animators.add(out);
                    }
                }
                Animator out = ObjectAnimator.ofPropertyValuesHolder(candyContainer, PropertyValues.scaleX(1.0f, 0.0f), PropertyValues.scaleY(1.0f, 0.0f));
                animators.add(out);
                AnimatorSet set = new AnimatorSet();
                set.setDuration(400);
                set.setInterpolator(new AccelerateDecelerateInterpolator());
                set.playTogether(animators);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        candyContainer.setVisibility(View.GONE);
                    }
                });
                set.start();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onItemClicked(ChatUser audience) {
        // A tap on a chat participant opens the same user detail sheet as a tap on a viewer.
        showUserDetail(audience, 4);
    }

    @Override
    public void onAction(GiftMessage gift) {
        if (donationAnimationLayout != null) {
            // Each gift's product envelope is queued on the donation animation layer.
            donationAnimationLayout.addDonation(gift.getProductEnvelope());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (donationAnimationLayout != null) {
            // Donation animations pause with the activity and resume with it below.
            donationAnimationLayout.pauseAnimation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (donationAnimationLayout != null) {
            donationAnimationLayout.resumeAnimation();
        }
        // Follow state can change on other screens while this one is paused, so the follow button
        // is recomputed on every resume.
        refreshFollowButtons();
    }

    /**
     * Only streams that StreamFilter allows get a share intent carrying the stream's short URL;
     * for the rest a toast explains that private streams cannot be shared.
     */
    private void shareStream() {
        if (getStream() == null) {
            return;
        }
        boolean shareAvailable = StreamFilter.isShareable(getStream());
        if (shareAvailable) {
            String author = getString(R.string.app_share_stream_message, getStream()
                    .getShortUrl());
            Intent intent = ConsumedIdUtils.createShareIntent(this, author);
            startActivityForResult(intent, 43691);
        } else {
            Toaster.showToast(this, R.string.share_private_stream_error);
        }
    }

    public void showDonationDialog() {
        try {
            // The dialog is kept so dismissDonationDialog can close it, and the controls that
            // would overlap it are hidden until onDismissed restores them.
            donationDialog = DonationsDialog.show(this, this);
            updateProgress(View.INVISIBLE);
            playerDonationButton.setVisibility(View.INVISIBLE);
            candyButton.setVisibility(View.INVISIBLE);
            playerShare.setVisibility(View.GONE);
            onRecoverySent().setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Restores the controls hidden by showDonationDialog; share stays hidden for private streams,
     * and the view from onRecoverySent follows chatEnabled.
     */
    @Override
    public void onDismissed() {
        try {
            final boolean marked = StreamUtils.isPrivate(getStream());
            updateProgress(View.VISIBLE);
            playerDonationButton.setVisibility(View.VISIBLE);
            candyButton.setVisibility(View.VISIBLE);
            playerShare.setVisibility(marked ? View.GONE : View.VISIBLE);
            onRecoverySent().setVisibility(chatEnabled ? View.VISIBLE : View.INVISIBLE);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Closes the donation dialog and opens the coin store; onProductSelected calls this with true
     * when the balance is too low.
     */
    @Override
    public void onBuyCoinsClicked(boolean visible) {
        dismissDonationDialog();
        showFragment(CoinsFragment.newInstance());
        AnalyticsRegistry.INSTANCE.getTracker().track(new GenericEvent.GenericEventType.FlagEvent(visible));
        AnalyticsRegistry.INSTANCE.getTracker().track(new GenericEvent.ActionEvent.PlainActionEvent());
    }

    private void dismissDonationDialog() {
        if (donationDialog != null) {
            donationDialog.dismiss();
        }
    }

    /**
     * Replaces the top container with a faded-in fragment, tagged with its class name and put on
     * the back stack, so Back pops it. Commit errors, such as those raised after state is saved,
     * are logged instead of crashing.
     */
    private void showFragment(final Fragment fragment) {
        try {
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.setCustomAnimations(R.anim.app_fragment_fade_in, R.anim.app_fragment_fade_out);
            tx.replace(R.id.top_fragment_container, fragment, fragment.getClass()
                    .getCanonicalName());
            tx.addToBackStack("CAN_BE_POPPED");
            tx.commit();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onProductSelected(Product product) {
        if (isFinishing() || product == null) {
            return;
        }
        double balance = WalletManager.getInstance().getCoinBalance();
        try {
            // Compares the wallet balance with the product's source amount. With a balance of 50,
            // an 80-coin product opens the coin store, while a 50-coin product is sent.
            if (balance >= product.getSourceAmount()) {
                sendDonation(product);
            } else {
                onBuyCoinsClicked(true);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void sendDonation(Product product) {
        if (isFinishing()) {
            return;
        }
        if (product == null || getStream() == null) {
            Toaster.showToast(this, R.string.an_error_occurred);
            return;
        }
        try {
            // The dialog is closed before the request starts, so the result shows up only as
            // analytics or a toast.
            dismissDonationDialog();
            Callback<TransactionDonation> callback = new Callback<TransactionDonation>() {
                @Override
                public void onResponse(Call<TransactionDonation> call, Response<TransactionDonation> response) {
                    // Analytics are recorded only for a successful response whose body carries a
                    // product; non-success codes show a generic error, and transport failures show
                    // a network error.
                    if (response.isSuccessful()) {
                        TransactionDonation transaction = response.body();
                        TransactionProduct product = transaction != null ? transaction.getProduct() : null;
                        if (product != null) {
                            AnalyticsRegistry.INSTANCE.getTracker().track(new MicrotransactionEvent.SendGiftEvent(product));
                        }
                    } else {
                        Toaster.showToast(PlayerActivity.this, R.string.an_error_occurred);
                    }
                }

                @Override
                public void onFailure(Call<TransactionDonation> call, Throwable t) {
                    Toaster.showToast(PlayerActivity.this, R.string.app_network_error);
                }
            };
            PaymentRepository.Factory.create(UserSession.getGraph()).donate(product.getId(),
                    getStream().getId(), callback);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Toaster.showToast(this, R.string.an_error_occurred);
        }
    }

    private void showConcurrentViewers() {
        // Stored in sheetDialog so that a later user tap closes this sheet rather than opening a
        // second one.
        sheetDialog = new BottomSheetDialogConcurrentViewers(this, false, getViewersController())
                .show();
    }

    private void sendMessage(String message) {
        // The throttle is checked before anything else. After a send at 10.0 s, a send at 11.5 s
        // is dropped and its text stays in the field; one at 12.0 s goes through.
        if (System.currentTimeMillis() - lastMessageSentTime < 2000L) {
            return;
        }
        if (playerComposeMessage == null || TextUtils.isEmpty(message)) {
            return;
        }
        playerComposeMessage.setText("");
        // The timestamp is recorded only after the empty check, so an empty submit does not start
        // the two-second wait.
        lastMessageSentTime = System.currentTimeMillis();
        sendViewerMessage(message, new SocketRoomManager.RoomViewCallback() {
            @Override
            public void onRoomLeft() {
                // Leaving the room means the message was not delivered, so focus returns to the
                // field and an error toast is shown.
                playerComposeMessage.requestFocus();
                showToast(R.string.app_stream_player_error_message);
            }

            @Override
            public void onRoomJoined() {
            }
        });
        try {
            // In landscape the keyboard covers most of the video, so it is closed after each send;
            // in portrait it stays open for the next message.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                KeyboardUtils.hideKeyboard(this, playerComposeMessage);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.playerComposeMessage:
                if (!hasFocus) {
                    KeyboardUtils.hideKeyboard(this, playerComposeMessage);
                }
                break;
        }
    }

    @Override
    public void onPlaybackPrepared() {
        super.onPlaybackPrepared();
        // A viewer kicked while the stream was loading gets the player released instead of the
        // controls updated.
        if (kicked) {
            releasePlayer();
        } else {
            playerPlayPauseButton.setImageResource(R.drawable.app_pause_new);
            updateComposeLayout();
        }
    }

    @Override
    public void onPlaybackBuffering() {
        super.onPlaybackBuffering();
        // While buffering, the button shows the play icon, and the pause icon returns in
        // onPlaybackPrepared.
        playerPlayPauseButton.setImageResource(R.drawable.app_play_new);
    }

    /**
     * Posts a refresh only when more than 10 ms have passed since the last one, so five statistic
     * callbacks arriving within 3 ms produce one post; the action reads the counters when it runs,
     * so it sees every value set before that.
     */
    private void scheduleIndicatorRefresh() {
        if (refreshIndicatorsAction == null) {
            refreshIndicatorsAction = new RefreshIndicatorsAction();
        }
        long now = System.currentTimeMillis();
        if (now - lastIndicatorRefresh > 10) {
            lastIndicatorRefresh = now;
            lifecycleHelper.post(refreshIndicatorsAction);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the send action is consumed; the text is trimmed first, so a message of spaces
        // counts as empty and is not sent.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendMessage(v.getText().toString().trim());
            return true;
        }
        return false;
    }

    @Override
    protected void onPlaybackSeek() {
        super.onPlaybackSeek();
        // Seeking shows the play icon until the next prepared callback.
        playerPlayPauseButton.setImageResource(R.drawable.app_play_new);
    }

    @Override
    protected void onPlaybackStopped() {
        super.onPlaybackStopped();
        StreamEntity stream = getStream();
        if (isFinishing() || stream == null) {
            return;
        }
        // Live streams go to onLiveStarted, and anything else is replayed from the start.
        if (StreamUtils.isLive(getStream())) {
            onLiveStarted();
        } else {
            handleNotLive();
        }
    }

    private void handleNotLive() {
        replay();
    }

    private void leaveStream() {
        // Opens the end-of-live screen for the current stream, then closes this one unless it is
        // already finishing.
        IntentLauncher.startEndOfLive(this, getStream());
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onPlaybackPlaying() {
        // Both progress changes are posted through lifecycleHelper rather than made inline.
        lifecycleHelper.post(showProgressRunnable);
    }

    @Override
    protected void onPlaybackPaused() {
        lifecycleHelper.post(hideProgressRunnable);
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set right after super.finish so the player slides out downwards.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
        // When this activity is not the task root and was brought forward by a reorder intent, its
        // task is moved to the front with the home screen, and the exit transition is set again
        // for that move.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isTaskRoot() &&
                moveTaskOnFinish) {
            ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).moveTaskToFront(getTaskId(),
                    ActivityManager.MOVE_TASK_WITH_HOME);
            overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while finishing, and exceptions from the default handling are logged
        // instead of thrown.
        if (isFinishing()) {
            return;
        }
        try {
            super.onBackPressed();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void cancelLiveNotification() {
        StreamEntity stream = getStream();
        if (stream != null) {
            try {
                // The tag is built from the author's id, so a user id of 42 gives
                // "stream_started_42"; together with the ordinal of the LIVE notification type, it
                // picks the notification to cancel.
                String tag = String.format("stream_started_%s", Long.toString(stream.getUser().getId()));
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                nm.cancel(tag, FCMMessagingService.NotificationType.LIVE.ordinal());
            } catch (Exception ignored) {
            }
        }
    }

    // -------------------------------------------------------------------------------------------
    ////////////////////////////// CHAT CALLBACKS ///////////////////////////////////////////////
    // -------------------------------------------------------------------------------------------


    @Override
    public void onNotice(Notice share) {
        // Notices are added to the chat as SHARE items.
        Logger2.log("PlayerActivity", "onReceiveShare " + share);
        appendChatItem(new ChatItem(share, ChatItem.Type.SHARE));
    }

    @Override
    public void onChatMessage(TextMessage message) {
        Logger2.log("PlayerActivity", "onReceiveMessage " + message);
        appendChatItem(new ChatItem(message, ChatItem.Type.MESSAGE));
    }

    @Override
    public void onGiftMessage(GiftMessage gift) {
        appendChatItem(new ChatItem(gift, ChatItem.Type.DONATION));
    }

    @Override
    public void onLocalChatMessage(final TextMessage message) {
        // The viewer's own sent message is echoed as an ordinary MESSAGE item.
        Logger2.log("PlayerActivity", "onSentMessage " + message.toString());
        appendChatItem(new ChatItem(message, ChatItem.Type.MESSAGE));
    }

    @Override
    public void onUserJoined(ChatUser audience) {
        Logger2.log("PlayerActivity", "onReceiveJoin " + audience);
        // Guests and signed-in users get different join item types.
        appendChatItem(new ChatItem(audience, audience.isGuest() ? ChatItem.Type.JOIN_ANON : ChatItem
                .Type.JOIN_USER));
    }

    @Override
    public void onImageMessage(ImageMessage image) {

    }

    @Override
    public void onLikesChanged(long likes) {
        // These counters arrive as long and are narrowed to int, so a value of 3,000,000,000 would
        // be stored as −1,294,967,296.
        getStream().getStatistics().setTotalLikes((int) likes);
        scheduleIndicatorRefresh();
    }

    @Override
    public void onCommentsChanged(long comments) {
        getStream().getStatistics().setTotalComments((int) comments);
        scheduleIndicatorRefresh();
    }

    @Override
    public void onVodViewsChanged(long vodViews) {
        getStream().getStatistics().setTotalVodViews((int) vodViews);
        scheduleIndicatorRefresh();
    }

    @Override
    public void onLiveViewsChanged(long liveViews) {
        getStream().getStatistics().setTotalLiveViews((int) liveViews);
        scheduleIndicatorRefresh();
    }

    @Override
    public void onGemsChanged(long gems) {
        getStream().getStatistics().setTotalGems((int) gems);
        scheduleIndicatorRefresh();
    }

    @Override
    public void onStreamLive(final StreamEntity stream) {
        StreamEntity currentStream = getStream();
        // Only an update for the stream being watched counts, and only while that stream is on
        // air; the reload is then posted rather than run inline.
        if (currentStream.equals(stream)) {
            if (StreamUtils.isOnAir(currentStream)) {
                lifecycleHelper.post(() -> trackStreamView(stream));
            }
        }
    }

    private void trackStreamView(StreamEntity stream) {
        updateStream(stream);
    }

    @Override
    public void onStreamClosed(StreamRef ref) {
        // Closing the current stream hides the progress bar and sends the viewer to the
        // end-of-live screen; events for other streams are ignored.
        if (ref != null && ref.matches(getStream())) {
            showLoadError();
            leaveStream();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // The stream arrives as JSON in the intent extra. Only a parsed stream replaces the
            // intent, so readStartedFrom, called after setIntent, reads the new launch source.
            StreamEntity streamEntity =
                    JsonUtils.fromJson(intent.getStringExtra("com.quariren.android.EXTRA_STREAM"),
                            StreamEntity.class);
            if (streamEntity != null) {
                setIntent(intent);
                updateStream(streamEntity);
                readStartedFrom();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // The reorder flag is checked even when parsing fails, so finish can still bring the task
        // forward.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            moveTaskOnFinish = true;
        }
    }

    @Override
    public void onStreamDeleted(AdminStreamRef ref) {
        if (isFinishing()) {
            return;
        }
        // An admin deletion of the current stream ends viewing the same way as a normal close.
        if (ref != null && ref.matches(getStream())) {
            showLoadError();
            leaveStream();
        }
    }

    @Override
    public void onStreamSaved(StreamEntity stream) {
        if (isFinishing()) {
            return;
        }
        // A save event for the current stream means the live session ended, so the viewer leaves.
        if (stream != null && stream.equals(getStream())) {
            showLoadError();
            leaveStream();
        }
    }

    @Override
    public void onUserBanned(UserBanned ref) {
        if (isFinishing()) {
            return;
        }
        // When the banned user is this stream's author, the stream is marked as deleted by "admin"
        // before leaving, so the end-of-live screen receives the marked stream.
        if (ref != null && ref.isBannedUser(getUser2())) {
            if (getStream() != null) {
                getStream().setMarkedToDeleteBy("admin");
            }
            leaveStream();
        }
    }

    @Override
    public void onMute(JSONObject data) {
        Logger2.log("PlayerActivity", "onReceiveMute " + data);
        if (isFinishing()) {
            return;
        }
        // A mute from the host disables the compose field through a posted task.
        onMuted();
    }

    @Override
    public void onLeave(JSONObject data) {
        Logger2.log("PlayerActivity", "onReceiveKick " + data);
        if (isFinishing()) {
            return;
        }
        // The block check runs first, so the stream is cached before the kick starts finishing the
        // activity.
        blockUserIfNeeded(data);
        onKickedByHost();
    }

    private void blockUserIfNeeded(JSONObject data) {
        // Only an explicit reason of "block" counts; a null payload or any other reason skips the
        // cache.
        boolean blockingMode = data != null && "block".equals(data.optString("reason"));
        if (blockingMode) {
            blockRepository.cacheStream(stream);
        }
    }

    @Override
    public void onUnblock(JSONObject data) {
        Logger2.log("PlayerActivity", "onReceiveUnblock " + data);
        if (isFinishing()) {
            return;
        }
        // An unblock event re-enables the compose field.
        onUnmuted();
    }

    private void onKickedByHost() {
        // The flag is set at once, while finishing is posted, so a prepared callback arriving in
        // between already sees the kick.
        kicked = true;
        lifecycleHelper.post(() -> finishAfterKick());
    }

    /**
     * The stream can no longer be played: the progress goes; the caller decides how the screen is
     * left.
     */
    private void showLoadError() {
        hideProgressRunnable.run();
    }

    private void finishAfterKick() {
        // The progress bar is hidden first; finish and the toast are skipped if the activity is
        // already finishing.
        showLoadError();
        if (!isFinishing()) {
            finish();
            Toaster.showToast(this, R.string.app_player_user_kicked_message);
        }
    }

    private void onMuted() {
        // Muting and unmuting are posted through lifecycleHelper rather than applied inline.
        lifecycleHelper.post(() -> muteCompose());
    }

    private void muteCompose() {
        setComposeMuted(true);
    }

    private void onUnmuted() {
        lifecycleHelper.post(() -> unmuteCompose());
    }

    private void unmuteCompose() {
        setComposeMuted(false);
    }

    /**
     * Disables or enables the field, switches the hint to match, and clears any draft either way.
     */
    private void setComposeMuted(boolean muted) {
        if (playerComposeMessage != null) {
            playerComposeMessage.setEnabled(!muted);
            playerComposeMessage.setHint(muted ? R.string.message_text_user_mute : R.string
                    .app_player_message_et_hint);
            playerComposeMessage.setText("");
        }
    }

    // -------------------------------------------------------------------------------------------
    ////////////////////////////// ANIMATIONS //////////////////////////////////////////////
    // -------------------------------------------------------------------------------------------

    private Animation getPulseAnimation() {
        // Built once; it shrinks the button to 90% around its center in 125 ms, starts after a
        // 2000 ms offset and repeats without end.
        if (pulseAnimation == null) {
            pulseAnimation = new ScaleAnimation(
                    1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);

            pulseAnimation.setDuration(125);
            pulseAnimation.setStartOffset(2000);
            pulseAnimation.setRepeatCount(Animation.INFINITE);
        }
        return pulseAnimation;
    }

    @Override
    public void onViewerClick(TimedChatUser audience) {
        showUserDetail(audience, 4);
    }

    private void showUserDetail(final ChatUser eventUser, int filter) {
        // Any open sheet, whether viewers or user detail, is closed by the tap and nothing new
        // opens; otherwise a user detail sheet opens with a PlayerActionHandler for its actions.
        if (sheetDialog != null && sheetDialog.isShowing()) {
            sheetDialog.dismiss();
        } else {
            sheetDialog = new UserDetailDialog(this, eventUser, new PlayerActionHandler(this),
                    filter).show2();
        }
    }

    private void onLiveStarted() {
    }

    /**
     * Redraws the viewer count. Live streams use the viewers list's item count when its adapter
     * exists and fall back to the live-view statistic; other streams show VOD views.
     */
    final class RefreshIndicatorsAction extends BackgroundTask.NamedTask {

        RefreshIndicatorsAction() {
            super("RefreshIndicatorsAction");
        }

        @Override
        public void run() {
            StreamEntity stream = getStream();
            if (stream == null) {
                return;
            }
            long totalViews;
            if (StreamUtils.isLive(getStream())) {
                if (getViewersRecycler() != null && getViewersRecycler().getAdapter() != null) {
                    totalViews = getViewersRecycler().getAdapter().getItemCount();
                } else {
                    totalViews = getStream().getStatistics().getTotalLiveViews();
                }
            } else {
                totalViews = stream.getStatistics().getTotalVodViews();
            }
            // The text and press animations change only when the number differs. With 12 viewers
            // and "11" on screen, the text becomes "12" and both count and icon animate; a repeat
            // of 12 does nothing.
            if (!playerViewersCount.getText().equals(Long.toString(totalViews))) {
                playerViewersCount.setText(Long.toString(totalViews));
                playerViewersCount.setAnimation(ViewAnimations.createPressAnimation());
                playerViewersIcon.setAnimation(ViewAnimations.createPressAnimation());
            }

        }
    }
}
