/*
 * Lets the user choose who may see a private stream and then start it or share it. Most getters
 * read stream settings from the host activity when it implements StreamSettingsView and fall back
 * to empty values otherwise. buildShareBundle packs those settings for the activity's createStream
 * or updateStream calls. Going live updates the stream that already exists, or validates the input
 * and creates a new one; sharing may first create the stream and then run again to send its link.
 * The whitelist switch and caption stay in sync through a listener and an adapter observer that
 * exist only between onResume and onPause.
 */
package com.quariren.android.fragment.recorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.google.gson.reflect.TypeToken;
import com.quariren.android.R;
import com.quariren.android.adapter.recorder.whitelist.SelectionUtils;
import com.quariren.android.configuration.model.Channel;
import com.quariren.android.input.InputMethodHelper;
import com.quariren.android.json.JsonUtils;
import com.quariren.android.utils.ConsumedIdUtils;
import com.quariren.android.utils.KeyboardUtils;
import com.quariren.android.utils.LocaleUtils;
import com.quariren.android.utils.Toaster;
import com.quariren.sdk.model.CreateStreamEntity;
import com.quariren.sdk.model.StreamEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrivateShareFragment extends AbstractShareFragment implements SearchView.OnQueryTextListener {
    private Unbinder unbinder;

    @BindView(R.id.selectorContainer)
    ViewGroup selectorContainer;
    @BindView(R.id.selectorSwitch)
    Switch selectorSwitch;
    @BindView(R.id.selectorCaption)
    TextView selectorCaption;
    @BindView(R.id.private_fragment_go_live_bt)
    Button goLiveButton;

    /**
     * A status of 1 from this validator means the input is acceptable; any other status is turned
     * into a message by getErrorMessage.
     */
    private ShareValidator goLiveChecker = new ShareValidator();

    /**
     * Refreshes the switch and caption whenever the whitelist adapter reports a full data-set
     * change.
     */
    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateSelectorView();
        }
    };

    /**
     * Restores from savedInstanceState when the fragment is recreated, otherwise starts from the
     * arguments it was created with.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onInitialize(savedInstanceState == null ? getArguments() : savedInstanceState);
    }

    private void applySelectorState(boolean state) {
        if (state) {
            resumeWhiteList();
        } else {
            pauseWhiteList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_private_share, container, false);
        // Binding must happen before setupSwipeRefresh and setUp, which use views bound here, such
        // as toolbar.
        unbinder = ButterKnife.bind(this, root);
        setupSwipeRefresh();
        setUp();
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.fragment_private_share, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.app_search_view_query_hint));
        searchView.setOnQueryTextListener(this);
        searchView.setOnQueryTextFocusChangeListener(this::onQueryFocusChanged);
    }

    /**
     * Re-applies the fullscreen window flag on every focus change of the search field, whether
     * focus is gained or lost; nothing happens while the fragment has no activity.
     */
    private void onQueryFocusChanged(View v, boolean hasFocus) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Both text callbacks forward the query to the adapter's filter. Returning true here marks the
     * change as handled, while onQueryTextSubmit returns false so the SearchView still performs
     * its default submit action.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        if (whiteListAdapter != null) {
            whiteListAdapter.updateQuery(query);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (whiteListAdapter != null) {
            whiteListAdapter.updateQuery(query);
        }
        return false;
    }

    /**
     * Sets the toolbar title; if the host is an AppCompatActivity, it also installs the toolbar as
     * that activity's action bar with the up arrow shown.
     */
    void setupSwipeRefresh() {
        toolbar.setTitle(R.string.nl_share_invite_title_cc);
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView; goLiveButton is null afterwards, which the
        // network callbacks check for.
        unbinder.unbind();
    }

    /**
     * A stream that already exists is updated. Otherwise the input is validated first, and a
     * failing status shows its message without any network call.
     */
    @OnClick(R.id.private_fragment_go_live_bt)
    public final void onGoLiveClick() {
        if (getCreatedStream() != null) {
            goLiveExisting();
        } else {
            final int status = goLiveChecker.validatePrivateShare(this);
            if (status != 1) {
                Toaster.showToast(getActivity(), goLiveChecker.getErrorMessage(status));
                return;
            }
            createAndGoLive();
        }
    }

    private void goLiveExisting() {
        if (!(getActivity() instanceof StreamSettingsView)) {
            return;
        }
        KeyboardUtils.hideKeyboard(getActivity(), goLiveButton);
        ((StreamSettingsView) getActivity()).updateStream(buildShareBundle(), true, new Callback<StreamEntity>() {
            @Override
            public void onResponse(Call<StreamEntity> call, Response<StreamEntity> response) {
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
        // The button stays disabled while the request is pending. It is re-enabled only on an
        // unsuccessful response or a failure, so after success it stays disabled; the null checks
        // cover a reply that arrives after unbind.
        goLiveButton.setEnabled(false);
        // The chosen channels and the whitelist are saved as soon as the request is sent, not when
        // the response arrives.
        saveSelectedChannels(getSelectedChannels());
        saveItemsSelection();
    }

    private void createAndGoLive() {
        if (!(getActivity() instanceof StreamSettingsView)) {
            return;
        }
        KeyboardUtils.hideKeyboard(getActivity(), goLiveButton);
        ((StreamSettingsView) getActivity()).createStream(buildShareBundle(), true, new Callback<CreateStreamEntity>() {
            @Override
            public void onResponse(Call<CreateStreamEntity> call, Response<CreateStreamEntity> response) {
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
        goLiveButton.setEnabled(false);
        saveSelectedChannels(getSelectedChannels());
        saveItemsSelection();
    }

    /**
     * Stores the channels as JSON under a fixed preference key, or removes the key when the list
     * is null or empty. The TypeToken gives Gson the full List-of-Channel type that erasure would
     * otherwise hide. Any failure is printed and reported to Crashlytics, not rethrown.
     */
    private void saveSelectedChannels(List<Channel> selectedChannels) {
        try {
            if (selectedChannels != null && !selectedChannels.isEmpty()) {
                final Type type = new TypeToken<List<Channel>>() {
                }.getType();
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(
                        "key_last_selected_channels_names",
                        JsonUtils.getGson().toJson(selectedChannels, type)
                ).apply();
            } else {
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .remove("key_last_selected_channels_names").apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onShareMoreBtClick() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Sharing is allowed only if ConsumedIdUtils accepts the consumed ids for this privacy
        // level. The flag is true when the level equals public in any letter case, and a host that
        // is not a StreamSettingsView counts as public.
        boolean consumed = ConsumedIdUtils.isShareSupported(getActivity(), getConsumedIds(), "public".equalsIgnoreCase(getPrivacyLevel()));
        if (consumed) {
            // When a stream already exists, its short URL goes into the share text, and any
            // exception while building or starting the intent shows a generic error. Otherwise the
            // whitelist is validated and the stream is created first.
            CreateStreamEntity entity = getCreatedStream();
            if (entity != null) {
                try {
                    String share = getString(R.string.app_i_m_live_now_on_quariren_, entity.getShortUrl());
                    startActivityForResult(ConsumedIdUtils.buildShareIntent(getActivity(), share), 0xAAAB);
                } catch (Exception e) {
                    Toaster.showToast(getActivity(), R.string.an_error_occurred, Toast.LENGTH_LONG);
                }
            } else {
                final int status = goLiveChecker.validatePrivateShareWhitelist(this);
                if (1 == status) {
                    createStreamAndShare();
                } else {
                    Toaster.showToast(getActivity(), goLiveChecker.getErrorMessage(status));
                }
            }
        } else {
            Toaster.showToast(getActivity(), R.string.app_device_does_not_support_feature);
        }
    }

    /**
     * Passes false where the go-live paths pass true. On a successful response it posts
     * shareAfterCreate to the view's message queue, and that call re-enters onShareMoreBtClick,
     * which now finds the created stream and takes the share branch. If the view is gone when the
     * response arrives, nothing is posted.
     */
    private void createStreamAndShare() {
        if (getActivity() instanceof StreamSettingsView) {
            ((StreamSettingsView) getActivity()).createStream(buildShareBundle(), false, new Callback<CreateStreamEntity>() {
                @Override
                public void onResponse(Call<CreateStreamEntity> call, Response<CreateStreamEntity> response) {
                    if (response.isSuccessful() && getView() != null) {
                        getView().post(this::shareAfterCreate);
                    }
                }

                private void shareAfterCreate() {
                    // If the activity still reports no created stream, a generic error is shown
                    // instead of looping back into creation.
                    if (getCreatedStream() != null) {
                        onShareMoreBtClick();
                    } else {
                        Toaster.showToast(getActivity(), R.string.an_error_occurred);
                    }
                }

                @Override
                public void onFailure(Call<CreateStreamEntity> call, Throwable t) {

                }
            });
        } else {
            Toaster.showToast(getActivity(), R.string.an_error_occurred);
        }
    }

    /**
     * This getter and the ones after it read from the host activity when it implements
     * StreamSettingsView; otherwise they return an empty set, false or null, or public for the
     * privacy level.
     */
    public Collection<Long> getWhitelistIds() {
        if (getActivity() instanceof StreamSettingsView) {
            return ((StreamSettingsView) getActivity()).getSelectedIds();
        }
        return Collections.emptySet();
    }

    /**
     * Follows the activity's isUnrestricted and decides whether the whitelist ids go into the
     * bundle.
     */
    public boolean hasWhitelist() {
        return getActivity() instanceof StreamSettingsView && ((StreamSettingsView) getActivity()).isUnrestricted();
    }

    public boolean hasPlace() {
        return getActivity() instanceof StreamSettingsView && ((StreamSettingsView) getActivity()).isTagged();
    }

    public com.quariren.android.model.places.Place getPlace() {
        if (getActivity() instanceof StreamSettingsView) {
            return ((StreamSettingsView) getActivity()).getPlace();
        }
        return null;
    }

    public boolean hasTags() {
        return getActivity() instanceof StreamSettingsView && ((StreamSettingsView) getActivity()).isSearchActive();
    }

    public List<Channel> getSelectedChannels() {
        if (getActivity() instanceof StreamSettingsView) {
            return ((StreamSettingsView) getActivity()).getWhitelist();
        }
        return null;
    }

    public CharSequence getStreamTitle() {
        if (getActivity() instanceof StreamSettingsView) {
            return ((StreamSettingsView) getActivity()).getTagText();
        }
        return null;
    }

    public String getPrivacyLevel() {
        if (getActivity() instanceof StreamSettingsView) {
            return ((StreamSettingsView) getActivity()).getStreamType();
        }
        return "public";
    }

    public CreateStreamEntity getCreatedStream() {
        if (getActivity() instanceof StreamSettingsView) {
            return ((StreamSettingsView) getActivity()).getCreateStreamEntity();
        }
        return null;
    }

    /**
     * Audio and video are always enabled. The title is trimmed and each run of spaces becomes one,
     * so "  my   show " becomes "my show", and a null title becomes an empty string.
     */
    public Bundle buildShareBundle() {
        Bundle bundle = new Bundle();

        bundle.putBoolean("com.quariren.android.BUNDLE_STREAM_AUDIO", true);
        bundle.putBoolean("com.quariren.android.BUNDLE_STREAM_VIDEO", true);
        bundle.putString("com.quariren.android.BUNDLE_STREAM_TITLE", getStreamTitle() != null ? getStreamTitle().toString().trim().replaceAll(" +", " ") : "");
        // The place id, the whitelist ids and the channel names are added only when their matching
        // flag is true, so a missing key means that feature is off.
        if (hasPlace()) {
            bundle.putString("com.quariren.android.BUNDLE_STREAM_PLACE", getPlace().getId());
        }
        if (hasWhitelist()) {
            bundle.putLongArray("com.quariren.android.BUNDLE_STREAM_WHITE_LIST", SelectionUtils.toLongArray(getWhitelistIds()));
        }
        if (hasTags()) {
            bundle.putStringArrayList("com.quariren.android.BUNDLE_STREAM_TAGS_NAMES", getChannelNames());
        }
        bundle.putString("com.quariren.android.BUNDLE_STREAM_PRIVACY_LEVEL", getPrivacyLevel());
        // The consumed ids are copied into a new ArrayList, as putStringArrayList requires, and a
        // null set becomes an empty list.
        bundle.putStringArrayList("com.quariren.android.BUNDLE_SHARE_CONSUMED_LIST",
                getConsumedIds() == null ? new ArrayList<String>() : new ArrayList<String>(getConsumedIds()));
        bundle.putString("com.quariren.android.BUNDLE_KEYBOARD_LOCALE", LocaleUtils.toLanguageTag(InputMethodHelper.getInstance().getCurrentLocale()));
        return bundle;
    }

    /**
     * Returns null rather than an empty list when no channels are selected.
     */
    private ArrayList<String> getChannelNames() {
        List<Channel> selectedChannels = getSelectedChannels();
        if (selectedChannels != null && !selectedChannels.isEmpty()) {
            ArrayList<String> names = new ArrayList<>(selectedChannels.size());
            for (Channel channel : selectedChannels) {
                names.add(channel.getName());
            }
            return names;
        }
        return null;
    }

    public Set<String> getConsumedIds() {
        if (getActivity() instanceof StreamSettingsView) {
            return ((StreamSettingsView) getActivity()).getTags();
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer and the switch listener are added here and removed in onPause, so they are
        // active only while the fragment is resumed.
        if (whiteListAdapter != null) {
            whiteListAdapter.registerAdapterDataObserver(adapterObserver);
        }
        registerSelectorListener();
        onSelectionReady();
        KeyboardUtils.hideKeyboardDeferred(getActivity(), recyclerView);
    }

    public void registerSelectorListener() {
        selectorSwitch.setOnCheckedChangeListener((button, checked) -> {
            // isPressed is false when updateSelectorView calls setChecked, so only a user toggle
            // changes the whitelist state; without this check, refreshing the switch would feed
            // back into applySelectorState.
            if (button.isPressed()) {
                onSelectorToggled(checked);
            }
        });
    }

    private void onSelectorToggled(boolean checked) {
        applySelectorState(checked);
        updateSelectorView();
    }

    /**
     * The switch shows isWhiteListActive rather than the last toggle, so it reflects the real
     * state after applySelectorState.
     */
    public void updateSelectorView() {
        selectorSwitch.setChecked(isWhiteListActive());
        selectorCaption.setText(getSelectorCaption());
    }

    /**
     * Zero selections use a separate string. Otherwise size both picks the plural form and fills
     * its placeholder, so 3 selections choose the form for 3 and show the number 3.
     */
    private String getSelectorCaption() {
        int size = getWhiteListSize();
        if (size == 0) {
            return getString(R.string.nl_friends_list_selector_caption_no_selection);
        }
        return getResources().getQuantityString(R.plurals.nl_friends_list_selector_caption_plurals, size, size);
    }

    @Override
    public void onPause() {
        super.onPause();
        selectorSwitch.setOnCheckedChangeListener(null);
        whiteListAdapter.unregisterAdapterDataObserver(adapterObserver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Saves the selection whenever the fragment leaves its activity, including when go live
        // was never pressed.
        saveItemsSelection();
    }

    public void onSelectionReady() {

    }

    /**
     * Writes the whitelist into a scratch bundle and copies only its long array into the intent;
     * the extra is null if saveWhiteList stored nothing under that key.
     */
    @Override
    protected Intent createShareIntent() {
        Bundle data = new Bundle();
        saveWhiteList(data);
        return new Intent()
                .putExtra("com.quariren.android.BUNDLE_STREAM_WHITE_LIST", data.getLongArray("com.quariren.android.BUNDLE_STREAM_WHITE_LIST"));
    }

    /**
     * Delivers the selection to the target fragment as an OK result under its request code, and to
     * the host activity as selected ids read back from the same bundle.
     */
    public void saveItemsSelection() {
        Bundle data = new Bundle();
        saveWhiteList(data);
        Log.e("PrivateShareFragment", "<-- saveItemsSelection: " + data.toString());
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, createShareIntent());
        }

        if (getActivity() instanceof StreamSettingsView) {
            ((StreamSettingsView) getActivity()).setSelectedIds(AbstractShareFragment.readWhiteList(data));
        }
    }

    @Override
    public void onError(Throwable err) {
        Toaster.showToast(getContext(), R.string.an_error_occurred, Toast.LENGTH_LONG);
    }
}
