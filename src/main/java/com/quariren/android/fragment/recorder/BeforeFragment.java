/*
 * Drives the screen where a broadcaster sets up a live stream before going live: the title,
 * privacy level, place tag, channel selection, Twitter and other share targets, and the Go Live
 * button. The fragment keeps almost no state of its own. The getters and setters near the end
 * forward each value to the host activity, cast to StreamSettingsView or BeforeHost, and fall back
 * to a default when the host is neither. Clicks pass ShareValidator first, then ask the host to
 * create or update the stream with the Bundle from createBundle, and the callbacks re-enable Go
 * Live when a request fails. State written in onSaveInstanceState is read back by restoreState,
 * and a pending request code kept on the host lets onResume finish a Twitter login or a deferred
 * Go Live.
 */
package com.quariren.android.fragment.recorder;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.google.gson.reflect.TypeToken;
import com.quariren.android.R;
import com.quariren.android.adapter.Binder;
import com.quariren.android.adapter.recorder.whitelist.SelectionUtils;
import com.quariren.android.adapter.tv.channel.ChannelRecorderAdapter;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.SocialInteraction;
import com.quariren.android.configuration.model.Channel;
import com.quariren.android.fragment.BaseFragment;
import com.quariren.android.input.InputMethodHelper;
import com.quariren.android.json.JsonUtils;
import com.quariren.android.model.places.Place;
import com.quariren.android.social.TwitterManager;
import com.quariren.android.social.listeners.SessionCallback;
import com.quariren.android.utils.ConsumedIdUtils;
import com.quariren.android.utils.ItemCache;
import com.quariren.android.utils.KeyboardUtils;
import com.quariren.android.utils.LocaleUtils;
import com.quariren.android.utils.ScreenUtils;
import com.quariren.android.utils.Toaster;
import com.quariren.android.utils.ViewVisibility;
import com.quariren.android.widget.BugfixLinearLayoutManager;
import com.quariren.android.widget.RightSpacingDecoration;
import com.quariren.sdk.model.CreateStreamEntity;
import com.quariren.sdk.model.StreamEntity;
import com.twitter.sdk.android.core.TwitterSession;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the focus, item-callback, share-more and Twitter session interfaces, so this one
 * instance receives title focus changes, channel selection updates and login results.
 */
public class BeforeFragment extends BaseFragment implements View.OnFocusChangeListener,
        Binder.ItemCallback<Channel>, ShareMoreEventsListener, SessionCallback {

    @BindView(R.id.app_before_fragment_flip_camera)
    ImageButton flipCameraBt;
    @BindView(R.id.before_fragment_tag_place_bt)
    ImageButton beforeFragmentTagPlaceBt;
    @BindView(R.id.app_twitter_bt)
    ImageButton twitterBt;
    @BindView(R.id.app_share_more_bt)
    ImageButton shareButton;
    @BindView(R.id.before_fragment_invite_bt)
    Button inviteButton;
    @BindView(R.id.app_title_et)
    EditText messageEt;
    @BindView(R.id.before_fragment_go_live_bt)
    Button goLiveButton;
    @BindView(R.id.channel_selector_recycler_view)
    RecyclerView selectCategoryRecyclerView;
    @BindView(R.id.before_channels_container)
    View beforeChannelsContainer;
    @BindView(R.id.before_fragment_private_tv)
    View beforeFragmentPrivateTv;
    @BindView(R.id.before_button_bar_public)
    View beforeButtonBarPublic;
    @BindView(R.id.before_button_bar_private)
    View beforeButtonBarPrivate;
    /**
     * The icon and background arrays are indexed together. Index 0 is used when the feature is on
     * (the Twitter id is in the consumed shares, or a place is tagged) and index 1 when it is off,
     * so buttonBackgrounds serves both buttons.
     */
    private final int[] twitterIcons = { R.drawable.ic_bt_twitter_black, 
            R.drawable.ic_bt_twitter_white };
    private final int[] locationIcons = { R.drawable.ic_location_on_black_24_dp, 
            R.drawable.ic_location_on_white_24_dp };
    private final int[] buttonBackgrounds = { 
            R.drawable.newlayout_before_share_button_bar_btn_white,
            R.drawable.newlayout_before_share_button_bar_btn_default };
    /**
     * Created in setupCategoryList; addAll ignores selection events until it exists.
     */
    private ChannelRecorderAdapter<Channel> categoryAdapter;
    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView. After that the bound
     * view fields are null, which is why the network callbacks check goLiveButton and shareButton
     * for null.
     */
    private Unbinder unbinder;

    /**
     * Both validate methods return 1 when the stream may proceed. Any other result is an error
     * code that getErrorMessage turns into toast text.
     */
    private final ShareValidator permissionChecker = new ShareValidator();

    /**
     * The pending request code is stored on the host as its share mode, so it outlives this
     * fragment's view. -1 means nothing is pending, and -1 is also returned when the host is not a
     * StreamSettingsView.
     */
    public int getPendingRequestCode() {
        if (getActivity() instanceof StreamSettingsView) {
            return ((StreamSettingsView) getActivity()).getShareMode();
        }
        return -1;
    }

    /**
     * Does nothing when the host is not a StreamSettingsView.
     */
    public void setPendingRequestCode(int code) {
        if (getActivity() instanceof StreamSettingsView) {
            ((StreamSettingsView) getActivity()).setShareMode(code);
        }
    }

    /**
     * Builds the request Bundle passed to the host's createStream and updateStream. Stream id,
     * place, whitelist and tag names are written only when present; title, privacy level, consumed
     * shares and keyboard locale are always written.
     */
    public Bundle createBundle() {
        Bundle bundle = new Bundle();
        if (getStreamEntity() != null) {
            bundle.putString("com.quariren.android.BUNDLE_STREAM_ID", getStreamEntity().getStreamId());
        }

        // The title is trimmed and each run of spaces is collapsed to one, so "  My   live "
        // becomes "My live". A null title is sent as the empty string.
        CharSequence streamTitle = getStreamTitle();
        bundle.putString("com.quariren.android.BUNDLE_STREAM_TITLE", 
                        streamTitle == null ? "" : streamTitle.toString().trim().replaceAll(" +", 
                                " "));

        // Only the place id goes into the request, whereas onSaveInstanceState stores the whole
        // place as JSON.
        if (hasPlace()) {
            bundle.putString("com.quariren.android.BUNDLE_STREAM_PLACE", getPlace().getId());
        }

        if (hasWhitelist()) {
            bundle.putLongArray("com.quariren.android.BUNDLE_STREAM_WHITE_LIST", 
                    SelectionUtils.toLongArray(getWhitelist()));
        }

        if (hasChannels()) {
            bundle.putStringArrayList("com.quariren.android.BUNDLE_STREAM_TAGS_NAMES", getTagNames());
        }

        bundle.putString("com.quariren.android.BUNDLE_STREAM_PRIVACY_LEVEL", getPrivacyLevel());
        // Sends a copy of the consumed-share set, or an empty list when the host has none.
        bundle.putStringArrayList("com.quariren.android.BUNDLE_SHARE_CONSUMED_LIST", 
                getConsumedShares() == null ? new ArrayList<String>()
                        : new ArrayList<String>(getConsumedShares()));
        bundle.putString("com.quariren.android.BUNDLE_KEYBOARD_LOCALE", 
                LocaleUtils.toLanguageTag(InputMethodHelper.getInstance().getCurrentLocale()));

        return bundle;
    }

    /**
     * Returns null rather than an empty list when no channel is selected; otherwise it returns the
     * names in selection order.
     */
    private ArrayList<String> getTagNames() {
        List<Channel> selectedChannels = getSelectedChannels();
        if (selectedChannels == null || selectedChannels.isEmpty()) {
            return null;
        }

        ArrayList<String> tagNames = new ArrayList<>(selectedChannels.size());
        for (Channel item : selectedChannels) {
            tagNames.add(item.getName());
        }
        return tagNames;
    }

    /**
     * Reads the title from the host, not from messageEt; messageWatcher copies each edit to the
     * host.
     */
    public CharSequence getStreamTitle() {
        if (getActivity() instanceof StreamSettingsView) {
            return ((StreamSettingsView) getActivity()).getTagText();
        }
        return null;
    }

    @OnClick(R.id.app_before_fragment_flip_camera)
    public void onFlipCameraClick() {
        // Switching is allowed only while the host reports it is streaming, the same test that
        // decides whether the button is visible.
        if (getActivity() instanceof BeforeHost && canFlipCamera()) {
            ((BeforeHost) getActivity()).switchCamera();
        }
    }

    @OnClick(R.id.app_before_fragment_back)
    public void onBackClick() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @OnClick(R.id.before_fragment_go_live_bt)
    public final void onGoLiveClick() {
        // An existing stream entity means the stream was already created, for example by share
        // more, so it is updated and validation is skipped. Otherwise the validator must return 1
        // before a new stream is created.
        if (getStreamEntity() != null) {
            goLiveWithStream();
        } else {
            int result = permissionChecker.validateBeforeShare(this);
            if (result == 1) {
                goLiveWithNewStream();
            } else {
                Toaster.showToast(getActivity(), permissionChecker.getErrorMessage(result));
            }
        }
    }

    @OnClick(R.id.app_twitter_bt)
    public void onTwitterClick() {
        // The share is tracked before the privacy check, so a tap on a non-public stream is still
        // counted but changes nothing.
        AnalyticsRegistry.INSTANCE.getTracker().track(new SocialInteraction.Share(
                SocialInteraction.Share.Owner.BROADCASTER, SocialInteraction.Share.Sender.TWITTER));
        if (!"public".equalsIgnoreCase(getPrivacyLevel())) {
            return;
        }

        // When the user is not logged in, the pending code 43687 is stored before login starts.
        // onResume then re-runs this click once the user comes back logged in.
        if (!TwitterManager.getInstance().isLoggedIn()) {
            setPendingRequestCode(43687);
            TwitterManager.getInstance().login(getActivity());
            return;
        } else if (getConsumedShares() != null && 
                getConsumedShares().contains(ConsumedIdUtils.getTwitterId())) {
            // If the Twitter id is in the consumed-share set, Twitter sharing is on, so this tap
            // removes it and tells the user.
            if (getConsumedShares().contains(ConsumedIdUtils.getTwitterId())) {
                getConsumedShares().remove(ConsumedIdUtils.getTwitterId());
                Toaster.showToast(getActivity(), 
                        R.string.app_your_live_wont_be_shared_on_twitter);
            }
            // Refreshes the icon and background, which depend on whether the Twitter id is in the
            // set.
            updateTwitterButton();
        } else if (getConsumedShares() == null || 
                !getConsumedShares().contains(ConsumedIdUtils.getTwitterId())) {
            // If the id is absent, sharing is off and this tap turns it on. When the host has no
            // set yet, one is created first so that add has a set to work on.
            if (getConsumedShares() == null) {
                setConsumedShares(new HashSet<String>());
            }
            getConsumedShares().add(ConsumedIdUtils.getTwitterId());
            Toaster.showToast(getActivity(), 
                    R.string.app_your_live_will_be_shared_on_twitter);
            updateTwitterButton();
        }
    }

    @OnClick(R.id.before_fragment_invite_bt)
    public void onPrivateBtClick() {
        // Switching to private is refused with a toast when the stream is not already private and
        // hasSharedContent is false. Otherwise the level becomes private and the host shows the
        // private share dialog with the current whitelist.
        if (!"private".equals(getPrivacyLevel()) &&
                !hasSharedContent()) {
            Toaster.showToast(getActivity(),
                    R.string.app_the_public_private_mode_can_t_change_after_you_ve_already_done_a_share);
            return;
        }
        setPrivacyLevel("private");
        showPrivateShare();
    }

    @Override
    @OnClick(R.id.app_share_more_bt)
    public void onShareMoreBtClick() {
        AnalyticsRegistry.INSTANCE.getTracker().track(new SocialInteraction.Share(
                SocialInteraction.Share.Owner.BROADCASTER, SocialInteraction.Share.Sender.OTHERS));
        // Stops when the activity is gone or finishing, because the paths below start activities
        // and show toasts on it.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Whether any share target is available depends on the device, the consumed shares and
        // whether the stream is public. Without one, the user gets an unsupported-feature toast.
        if (ConsumedIdUtils.isShareSupported(getActivity(), getConsumedShares(),
                "public".equalsIgnoreCase(getPrivacyLevel()))) {
            // If a stream already exists, its link is shared at once. Otherwise the whitelist
            // validation must return 1; the stream is then created first and the share retried
            // afterwards.
            if (getStreamEntity() != null) {
                shareStreamLink();
            } else {
                int result = permissionChecker.validateBeforeWhitelist(this);
                if (result == 1) {
                    createStreamAndShare();
                } else {
                    Toaster.showToast(getActivity(), permissionChecker.getErrorMessage(result));
                }
            }
        } else {
            Toaster.showToast(getActivity(), R.string.app_device_does_not_support_feature);
        }

    }

    /**
     * Starts creating a new stream with the true flag used by Go Live; share more passes false.
     */
    private void goLiveWithNewStream() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        KeyboardUtils.hideKeyboard(getActivity(), messageEt);
        ((StreamSettingsView) getActivity()).createStream(createBundle(), true,
                new Callback<CreateStreamEntity>() {

                    @Override
                    public void onResponse(Call<CreateStreamEntity> call,
                                           Response<CreateStreamEntity> response) {
                        // Only an unsuccessful response re-enables the button; after a success it
                        // stays disabled, so Go Live cannot be sent twice. The null check covers a
                        // callback that arrives after onDestroyView has unbound the views.
                        if (!response.isSuccessful() && goLiveButton != null) {
                            goLiveButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<CreateStreamEntity> call, Throwable t) {
                        if (goLiveButton != null) {
                            goLiveButton.setEnabled(true);
                        }
                    }
                });
        // The button is disabled once the request is sent. The current selection is then saved so
        // that setupCategoryList can put it first next time.
        goLiveButton.setEnabled(false);
        saveSelectedChannels(getSelectedChannels());
    }

    /**
     * Same flow as goLiveWithNewStream, but it updates the stream that already exists through the
     * host's updateStream.
     */
    private void goLiveWithStream() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        KeyboardUtils.hideKeyboard(getActivity(), messageEt);
        ((StreamSettingsView) getActivity()).updateStream(createBundle(), true, 
                new Callback<StreamEntity>() {

                    @Override
                    public void onResponse(Call<StreamEntity> call,
                                           Response<StreamEntity> response) {
                        if (!response.isSuccessful() && goLiveButton != null) {
                            goLiveButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<StreamEntity> call, Throwable t) {
                        if (goLiveButton != null) {
                            goLiveButton.setEnabled(true);
                        }
                    }
                });
        goLiveButton.setEnabled(false);
        saveSelectedChannels(getSelectedChannels());
    }

    /**
     * Creates the stream without going live, then replays the share-more click so that the click
     * takes the shareStreamLink path. A host that is not a StreamSettingsView only gets an error
     * toast.
     */
    private void createStreamAndShare() {
        if (!(getActivity() instanceof StreamSettingsView)) {
            Toaster.showToast(getActivity(), R.string.an_error_occurred);
            return;
        }
        ((StreamSettingsView) getActivity()).createStream(createBundle(), false,
                new Callback<CreateStreamEntity>() {
                    @Override
                    public void onResponse(Call<CreateStreamEntity> call,
                                           Response<CreateStreamEntity> response) {
                        if (response.isSuccessful() && shareButton != null) {
                            // The retry waits through lifecycleHelper until the fragment is
                            // resumed, so the share intent is started only while the fragment is
                            // in the foreground.
                            lifecycleHelper.runWhenResumed(new Runnable() {
                                @Override
                                public void run() {
                                    retryShareMore();
                                }
                            });
                        }
                    }

                    // A failure changes nothing; another tap on share runs the whole flow again.
                    @Override
                    public void onFailure(Call<CreateStreamEntity> call, Throwable t) {

                    }

                    // If the host still has no stream entity after a successful response, the
                    // click is not replayed, because replaying it would create a stream again; an
                    // error toast is shown instead.
                    private void retryShareMore() {
                        if (getStreamEntity() != null) {
                            BeforeFragment.this.onShareMoreBtClick();
                        } else {
                            showToastRes(R.string.an_error_occurred);
                        }
                    }
                });
    }

    /**
     * Puts the stream's short URL into a message and starts the ConsumedIdUtils share intent for
     * result 43691. Any exception, including having no activity to handle the intent, shows a long
     * error toast.
     */
    private void shareStreamLink() {
        CreateStreamEntity stream = getStreamEntity();

        if (stream == null) {
            Toaster.showToast(getActivity(), R.string.an_error_occurred, Toast.LENGTH_LONG);
            return;
        }

        try {
            String shareMessage = getString(R.string.app_i_m_live_now_on_quariren_, 
                    stream.getShortUrl());
            startActivityForResult(ConsumedIdUtils.createShareIntent(getActivity(), shareMessage), 
                    43691);
        } catch (Exception e) {
            Toaster.showToast(getActivity(), R.string.an_error_occurred, Toast.LENGTH_LONG);
        }
    }

    /**
     * Saves the selection as Gson JSON in the default shared preferences. The TypeToken keeps the
     * List<Channel> element type so that loadSelectedChannels can read it back. A null or empty
     * list removes the key instead of storing an empty list.
     */
    private void saveSelectedChannels(List<Channel> channels) {
        try {
            if (channels != null && !channels.isEmpty()) {
                Type listType = new TypeToken<List<Channel>>() {
                }.getType();
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putString("key_last_selected_channels_names", 
                            JsonUtils.getGson().toJson(channels, listType))
                        .apply();
            } else {
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .remove("key_last_selected_channels_names")
                        .apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Returns null for a missing key, an empty string or any parse failure, so callers treat all
     * three as no saved selection.
     */
    private List<Channel> loadSelectedChannels() {
        final Type listType = new TypeToken<List<Channel>>() { }.getType();

        try {
            final String json = PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getString("key_last_selected_channels_names", null);

            if (!TextUtils.isEmpty(json)) {
                return JsonUtils.getGson().fromJson(json, listType);
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return null;
        }
    }

    @OnClick(R.id.before_fragment_tag_place_bt)
    public void onTagPlaceClick() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BeforeHost) {
            ((BeforeHost) activity).showPlacePicker(this, hasPlace() ? JsonUtils.toJson(getPlace()) : "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applies the recorder screen mode before inflating; onDestroyView clears the same mode.
        ScreenUtils.applyMode(getActivity(), ScreenUtils.getRecorderMode());
        View view = inflater.inflate(R.layout.fragment_app_recorder_before, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The no-extract-UI flag keeps the field inline instead of full-screen in landscape. The
        // Done action, together with the plain raw text input type, makes the keyboard show a Done
        // key rather than a newline key.
        messageEt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        messageEt.setRawInputType(InputType.TYPE_CLASS_TEXT);
        messageEt.setOnFocusChangeListener(this);
        messageEt.addTextChangedListener(messageWatcher);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Clears the mode and resets the screen before the superclass call. unbind runs last, and
        // after it the bound view fields are null.
        ScreenUtils.clearMode(getActivity(), ScreenUtils.getRecorderMode());
        ScreenUtils.reset(getActivity());
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved state takes priority. Only when it is null are the arguments used, and they are
        // read from a copy.
        Bundle stateData = savedInstanceState;
        if (stateData == null) {
            if (getArguments() != null) {
                stateData = new Bundle(getArguments());
            } else {
                stateData = null;
            }
        }
        restoreState(stateData);
        // The arguments are cleared after this one use, so they cannot be applied again later.
        if (getArguments() != null) {
            getArguments().clear();
        }
        setupCategoryList();
    }

    /**
     * Required by Binder.ItemCallback; no per-item work is done here.
     */
    @Override
    public void bind(Channel item) {

    }

    /**
     * Sets up the horizontal channel strip. Enabled channels are copied out of ItemCache, so
     * reordering leaves the cache's list alone. A single remembered channel is moved to the front:
     * [A, B, C] with saved [C] becomes [C, A, B]. Two or more saved channels, or a saved channel
     * that is no longer enabled, leave the order unchanged.
     */
    private void setupCategoryList() {
        try {
            if (getActivity() == null) {
                return;
            }

            selectCategoryRecyclerView.setLayoutManager(new
                    BugfixLinearLayoutManager(getActivity(), LinearLayout.HORIZONTAL, false));
            selectCategoryRecyclerView.addItemDecoration(new RightSpacingDecoration(getResources().getDimensionPixelSize(
                    R.dimen
                    .app_tv_divider_size)));

            List<Channel> savedChannels;
            List<Channel> categoryList = new ArrayList<>(ItemCache.getEnabledItems());
            if ((savedChannels = loadSelectedChannels()) != null && !savedChannels.isEmpty()) {
                if (savedChannels.size() == 1) {
                    // indexOf uses Channel equality, so the copy read back from JSON must compare
                    // equal to the cached channel for the move to happen.
                    int i = categoryList.indexOf(savedChannels.get(0));
                    if (i >= 0) {
                        categoryList.remove(i);
                        categoryList.add(0, savedChannels.get(0));
                    }
                }
            }

            categoryAdapter = new ChannelRecorderAdapter<>(categoryList, this, 4);
            selectCategoryRecyclerView.setAdapter(null);
            selectCategoryRecyclerView.setAdapter(categoryAdapter);

            // Existing selections are marked only when hasChannels reports that the host's search
            // is active.
            if (hasChannels()) {
                categoryAdapter.addSelected(getSelectedChannels());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * A selection event stores the list on the host and in preferences; events that arrive before
     * categoryAdapter exists are dropped.
     */
    @Override
    public void addAll(List<Channel> items) {
        if (categoryAdapter != null) {
            setSelectedChannels(items);
            saveSelectedChannels(items);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void clear() {
        // Clearing removes both the host's selection and the saved preference key.
        setSelectedChannels(null);
        saveSelectedChannels(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 43689 carries a place as JSON under the place key, and a missing extra clears the
        // place. Result 43700 replaces the whitelist. Other codes and non-OK results change
        // nothing here, and every result is passed on to the superclass.
        switch (requestCode) {
            case 43689:
                if (AppCompatActivity.RESULT_OK == resultCode) {
                    setPlaceFromJson(data.getExtras() != null ?
                            data.getExtras().getString("com.quariren.android.BUNDLE_STREAM_PLACE", null) :
                            null);
                }
                break;
            case 43700:
                if (AppCompatActivity.RESULT_OK == resultCode && data.getExtras() != null) {
                    setWhitelist(readWhitelist(data.getExtras()));
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null bundle or a missing key passes null to SelectionUtils.toCollection.
     */
    static private Collection<Long> readWhitelist(Bundle bundle) {
        return SelectionUtils.toCollection(bundle != null
                ? bundle.getLongArray("com.quariren.android.BUNDLE_STREAM_WHITE_LIST") : null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is added here and removed in onPause, so it is registered only while the
        // fragment is resumed.
        TwitterManager.getInstance().addListener(this);
        updateFlipCameraVisibility();
        updateTagPlaceButton();
        // Subclass hook, called after the buttons are refreshed and before any pending request
        // runs.
        onResumeHook();
        updateShareUi();

        // Each pending code is reset to -1 before it is acted on, so a later resume does not
        // repeat it. 43687 re-runs the Twitter click only if login succeeded, 43696 is only
        // cleared, and 43697 repeats Go Live.
        int pendingRequestCode = getPendingRequestCode();
        switch (pendingRequestCode) {
            case 43687:
                setPendingRequestCode(-1);

                if (TwitterManager.getInstance().isLoggedIn()) {
                    // Re-run the click once the button has been laid out
                    Runnable twitterClickRunnable = new Runnable() {
                        @Override
                        public void run() {
                            onTwitterClick();
                        }
                    };
                    twitterBt.post(twitterClickRunnable);
                }
                break;
            case 43696:
                setPendingRequestCode(-1);
                break;
            case 43697:
                setPendingRequestCode(-1);
                onGoLiveClick();
                break;
            default:
                break;
        }
    }

    public void updateFlipCameraVisibility() {
        // Shown only while canFlipCamera holds, which needs a BeforeHost that is streaming.
        ViewVisibility.setVisibilityIfChanged(flipCameraBt, canFlipCamera() ? View.VISIBLE : 
                View.GONE);
    }

    private boolean canFlipCamera() {
        return getActivity() instanceof BeforeHost && ((BeforeHost) getActivity()).isStreaming();
    }

    private boolean isPublic() {
        return "public".equals(getPrivacyLevel());
    }

    /**
     * Empty by default, for subclasses to override.
     */
    public void onResumeHook() {
    }

    @Override
    public void onPause() {
        KeyboardUtils.hideKeyboard(getActivity(), messageEt);
        TwitterManager.getInstance().removeListener(this);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the same keys that restoreState reads. The place is stored as full JSON; the title
        // as a CharSequence, and only when non-empty; the pending request code and privacy level
        // always.
        super.onSaveInstanceState(outState);

        if (hasPlace()) {
            outState.putString("com.quariren.android.BUNDLE_STREAM_PLACE", JsonUtils.toJson(getPlace()));
        }

        if (hasWhitelist()) {
            outState.putLongArray("com.quariren.android.BUNDLE_STREAM_WHITE_LIST", 
                    SelectionUtils.toLongArray(getWhitelist()));
        }

        if (messageEt != null && !TextUtils.isEmpty(messageEt.getText())) {
            outState.putCharSequence("com.quariren.android.BUNDLE_STREAM_TITLE", messageEt.getText());
        }

        if (getConsumedShares() != null) {
            outState.putStringArrayList("com.quariren.android.BUNDLE_SHARE_CONSUMED_LIST", 
                    new ArrayList<String>(getConsumedShares()));
        }

        outState.putInt("com.quariren.android.BUNDLE_PENDING_REQUEST_CODE", getPendingRequestCode());
        outState.putString("com.quariren.android.BUNDLE_STREAM_PRIVACY_LEVEL", getPrivacyLevel());
    }

    /**
     * Copies every edit of the title to the host, where getStreamTitle and createBundle read it.
     */
    private final TextWatcher messageWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (getActivity() instanceof BeforeHost) {
                ((BeforeHost) getActivity()).setTagText(s);
            }
        }
    };

    /**
     * Takes saved state or a copy of the arguments. Each key is applied only when present, except
     * the pending request code, which becomes -1 when absent. Called with null, it only refreshes
     * the share UI.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("com.quariren.android.BUNDLE_STREAM_PLACE")) {
                setPlaceFromJson(savedInstanceState.getString("com.quariren.android.BUNDLE_STREAM_PLACE"));
            }
            if (savedInstanceState.containsKey("com.quariren.android.BUNDLE_STREAM_WHITE_LIST")) {
                updateWhitelist(readWhitelist(savedInstanceState));
            }
            if (savedInstanceState.containsKey("com.quariren.android.BUNDLE_STREAM_TITLE")) {
                setMessageText(savedInstanceState.getCharSequence("com.quariren.android.BUNDLE_STREAM_TITLE"));
            }
            if (savedInstanceState.containsKey("com.quariren.android.BUNDLE_SHARE_CONSUMED_LIST")) {
                ArrayList<String> consumed = savedInstanceState.getStringArrayList("com.quariren.android.BUNDLE_SHARE_CONSUMED_LIST");
                if (consumed != null) {
                    setConsumedShares(new HashSet<>(consumed));
                }
            }
            if (savedInstanceState.containsKey("com.quariren.android.BUNDLE_STREAM_PRIVACY_LEVEL")) {
                // A null stored privacy value falls back to "public".
                setPrivacyLevel(savedInstanceState.getString("com.quariren.android.BUNDLE_STREAM_PRIVACY_LEVEL", 
                                "public"));
            }
            setPendingRequestCode(savedInstanceState.containsKey("com.quariren.android.BUNDLE_PENDING_REQUEST_CODE") ?
                    savedInstanceState.getInt("com.quariren.android.BUNDLE_PENDING_REQUEST_CODE", 
                            -1) :
                    -1);
        }
        updateShareUi();
    }

    /**
     * Shared content forces a private level back to public before the controls are redrawn, so
     * both control groups follow the level that results.
     */
    public void updateShareUi() {
        if (hasSharedContent() && "private".equalsIgnoreCase
                (getPrivacyLevel())) {
            setPrivacyLevel("public");
        }
        updatePublicControls();
        updatePrivateControls();
    }

    private void updatePublicControls() {
        // The public bar and Go Live are visible exactly when isPublic holds, and
        // updatePrivateControls shows its views exactly when it does not, so only one bar shows at
        // a time.
        ViewVisibility.setVisibilityIfChanged(beforeButtonBarPublic, isPublic() ? View.VISIBLE : 
                View.GONE);
        ViewVisibility.setVisibilityIfChanged(goLiveButton, isPublic() ? View.VISIBLE : 
                View.GONE);
        updateTwitterButton();
        updateShareButton();
    }

    private void updatePrivateControls() {
        ViewVisibility.setVisibilityIfChanged(beforeButtonBarPrivate, isPublic() ? View.GONE : 
                View.VISIBLE);
        ViewVisibility.setVisibilityIfChanged(inviteButton, isPublic() ? View.GONE : View
                .VISIBLE);
        ViewVisibility.setVisibilityIfChanged(beforeFragmentPrivateTv, isPublic() ? View.GONE : 
                View.VISIBLE);
    }

    public void updateTwitterButton() {
        // A non-public stream has the Twitter id removed first, so it always shows the off state
        // at index 1. A public stream shows index 0 only while the id is in the consumed shares.
        if (!"public".equalsIgnoreCase(getPrivacyLevel())) {
            removeTwitterShare();
        }
        final int index = (getConsumedShares() != null && 
                getConsumedShares().contains(ConsumedIdUtils.getTwitterId())) ?
                0 : 1;

        twitterBt.setImageResource(twitterIcons[index]);
        twitterBt.setBackgroundResource(buttonBackgrounds[index]);
    }

    public void updateShareButton() {
        // Uses the same ConsumedIdUtils.isShareSupported test as onShareMoreBtClick, so the button
        // is hidden exactly when a tap would report the feature as unsupported.
        shareButton.setVisibility(ConsumedIdUtils.isShareSupported(getActivity(), getConsumedShares(), 
                "public".equalsIgnoreCase(getPrivacyLevel())) ?
                View.VISIBLE : View.GONE);
    }

    public void removeTwitterShare() {
        if (getConsumedShares() != null && getConsumedShares().contains(ConsumedIdUtils.getTwitterId())) {
            getConsumedShares().remove(ConsumedIdUtils.getTwitterId());
        }
    }

    public void updateTagPlaceButton() {
        // Index 0 when a place is tagged and 1 otherwise, used for both locationIcons and
        // buttonBackgrounds.
        final int index = hasPlace() ? 0 : 1;

        beforeFragmentTagPlaceBt.setImageResource(locationIcons[index]);
        beforeFragmentTagPlaceBt.setBackgroundResource(buttonBackgrounds[index]);
    }

    public void setMessageText(CharSequence tagText) {
        // Empty text is ignored, so restoring state never blanks a title. Setting text also fires
        // messageWatcher, which copies the text to the host.
        if (TextUtils.isEmpty(tagText)) {
            return;
        }
        if (messageEt != null) {
            messageEt.setText(tagText);
        }
    }

    public void setPlaceFromJson(String placeString) {
        // An empty string or JSON that fails to parse clears the place. The button update is
        // posted to the view's queue; when there is no view, onResume updates the button through
        // updateTagPlaceButton.
        if (!TextUtils.isEmpty(placeString)) {
            try {
                setPlace(JsonUtils.fromJson(placeString, Place.class));
            } catch (Exception e) {
                e.printStackTrace();
                setPlace(null);
            }
        } else {
            setPlace(null);
        }
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    BeforeFragment.this.updateTagPlaceButton();
                }
            });
        }
    }

    public void updateWhitelist(Collection<Long> whitelist) {
        // Used by restoreState; same as setWhitelist.
        setWhitelist(whitelist);
    }

    /**
     * From here on, each piece of state is forwarded to the host. Calls through BeforeHost need
     * that interface and the rest need only StreamSettingsView. Without a matching host, the
     * getters return null, false, an empty set or "public", and the setters do nothing.
     */
    public boolean hasChannels() {
        return getActivity() instanceof BeforeHost && ((BeforeHost) getActivity()).isSearchActive();
    }

    public List<Channel> getSelectedChannels() {
        if (getActivity() instanceof BeforeHost) {
            return ((BeforeHost) getActivity()).getWhitelist();
        }
        return null;
    }

    public void setSelectedChannels(List<Channel> channels) {
        if (getActivity() instanceof BeforeHost) {
            ((BeforeHost) getActivity()).setWhitelist(channels);
        }
    }

    public boolean hasPlace() {
        return getActivity() instanceof BeforeHost && ((BeforeHost) getActivity()).isTagged();
    }

    public Place getPlace() {
        if (getActivity() instanceof BeforeHost) {
            return ((BeforeHost) getActivity()).getPlace();
        }
        return null;
    }

    public void setPlace(Place place) {
        if (getActivity() instanceof BeforeHost) {
            ((BeforeHost) getActivity()).setPlace(place);
        }
    }

    public boolean hasWhitelist() {
        return getActivity() instanceof StreamSettingsView && ((StreamSettingsView) 
                getActivity()).isUnrestricted();
    }

    public Collection<Long> getWhitelist() {
        if (getActivity() instanceof StreamSettingsView) {
            return ((StreamSettingsView) getActivity()).getSelectedIds();
        }
        return Collections.emptySet();
    }

    public void setWhitelist(Collection<Long> whitelist) {
        if (getActivity() instanceof StreamSettingsView) {
            ((StreamSettingsView) getActivity()).setSelectedIds(whitelist);
        }
    }

    public boolean hasSharedContent() {
        return getActivity() instanceof StreamSettingsView && ((StreamSettingsView) 
                getActivity()).isWhitelisted();
    }

    /**
     * May be null; callers check before use, and setConsumedShares installs a new set.
     */
    public Set<String> getConsumedShares() {
        if (getActivity() instanceof StreamSettingsView) {
            return ((StreamSettingsView) getActivity()).getTags();
        }
        return null;
    }

    public void setConsumedShares(Set<String> consumed) {
        if (getActivity() instanceof StreamSettingsView) {
            ((StreamSettingsView) getActivity()).setTags(consumed);
        }
    }

    public String getPrivacyLevel() {
        return getActivity() instanceof StreamSettingsView ? ((StreamSettingsView) getActivity()).getStreamType() : "public";
    }

    public void setPrivacyLevel(String level) {
        // level must not be null. The host's setQuery is called only when the level actually
        // changes, ignoring case.
        if (!level.equalsIgnoreCase(getPrivacyLevel()) && 
                getActivity() instanceof StreamSettingsView) {
            ((StreamSettingsView) getActivity()).setQuery(level);
        }
    }

    private void showPrivateShare() {
        if (getActivity() instanceof BeforeHost) {
            // Logs the whitelist, then asks the host to show the private share dialog with it.
            Log.e("PrivateShareFragment", "--> showPrivateShare: " + getWhitelist());
            ((BeforeHost) getActivity()).showPrivateShareDialog(this, getWhitelist());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Hides the keyboard when the title field loses focus.
        if (v.getId() == R.id.app_title_et && !hasFocus) {
            KeyboardUtils.hideKeyboard(getActivity(), messageEt);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The keyboard is hidden on every configuration change.
        KeyboardUtils.hideKeyboard(getActivity(), messageEt);
    }

    /**
     * The empty SessionCallback methods leave login completion to onResume, which acts on the
     * pending request code.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onResult(TwitterSession result) {
    }

    /**
     * Non-null once the host holds a created stream; onGoLiveClick and onShareMoreBtClick branch
     * on it.
     */
    public CreateStreamEntity getStreamEntity() {
        if (getActivity() instanceof BeforeHost) {
            return ((BeforeHost) getActivity()).getCreateStreamEntity();
        }
        return null;
    }

    /**
     * The host activity must implement this for camera switching, place picking and private
     * sharing. Only these four methods are declared here, so the other BeforeHost calls in this
     * class, such as getPlace, must come from StreamSettingsView.
     */
    public interface BeforeHost extends StreamSettingsView {

        void switchCamera();

        void showPlacePicker(Fragment fragment, String json);

        void showPrivateShareDialog(Fragment fragment, Collection<Long> whitelist);

        boolean isStreaming();
    }

}
