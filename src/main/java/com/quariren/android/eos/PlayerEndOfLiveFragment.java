/*
 * Shows the author, the VOD view count and a follow toggle for a stream that has ended.
 * newInstance stores the stream as JSON in the arguments. onActivityCreated reads it from saved
 * state first and then from the arguments, clears the arguments and fills the views.
 * onSaveInstanceState writes the stream back, so after recreation the saved state is its only
 * source. The follow toggle opens UnfollowDialog only for real presses, and refreshFollowState
 * re-syncs the toggle from FollowCache. Views are bound in onCreateView and released in
 * onDestroyView.
 */
package com.quariren.android.eos;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.engagement.follow.FollowCache;
import com.quariren.android.engagement.follow.UnfollowDialog;
import com.quariren.android.fragment.BaseFragment;
import com.quariren.android.intent.IntentLauncher;
import com.quariren.android.json.JsonUtils;
import com.quariren.android.session.UserSession;
import com.quariren.android.utils.ImageLoader;
import com.quariren.android.utils.NumberFormatter;
import com.quariren.domain.mapper.CompactUserMapper;
import com.quariren.sdk.model.StreamEntity;

public class PlayerEndOfLiveFragment extends BaseFragment {

    public static final String TAG = PlayerEndOfLiveFragment.class.getCanonicalName();
    private static final String KEY_STREAM = "KEY_STREAM";

    @BindView(R.id.videoNotAvailableAuthorName)
    TextView videoNotAvailableAuthorName;
    @BindView(R.id.videoNotAvailableAvatarIv)
    ImageView videoNotAvailableAvatarIv;
    @BindView(R.id.videoNotAvailableFollowTb)
    ToggleButton videoNotAvailableFollowTb;
    @BindView(R.id.videoNotAvailableCountTv)
    TextView videoNotAvailableCountTv;

    /**
     * Set by onActivityCreated; the click and toggle handlers read it.
     */
    StreamEntity stream;

    private Unbinder unbinder;

    @OnClick(R.id.videoNotAvailableExploreMoreBt)
    public void onExploreMoreClick(View view) {
        // Leaving the screen is how "explore more" works: the activity simply finishes.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @OnClick(R.id.videoNotAvailableAuthor)
    public void onAuthorClick(View view) {
        if (getActivity() != null) {
            // Opens the author's profile and closes this screen, so Back does not return here.
            IntentLauncher.startUserDetail(getActivity(), stream.getUser().getId(), "profile-eol");
            getActivity().finish();
        }
    }

    @OnCheckedChanged(R.id.videoNotAvailableFollowTb)
    void onToggleFollowUnfollow(CompoundButton button, boolean isChecked) {

        // refreshFollowState calls setChecked, which also fires this listener; isPressed keeps
        // those programmatic changes from reopening the dialog.
        if (!button.isPressed()) {
            //the button was not pressed, don't do anything!
            return;
        }
        UnfollowDialog.show(videoNotAvailableAvatarIv.getContext(), CompactUserMapper.toCompactUser(stream.getUser()), new UnfollowDialog.UnfollowCallback() {
            @Override
            public void onToggleDone() {
                refreshFollowState();
            }
        });
    }

    private void refreshFollowState() {
        // The callback can arrive after onDestroyView has unbound the toggle, leaving the field
        // null.
        if (videoNotAvailableFollowTb != null) {
            boolean isCurrentUser = UserSession.isCurrentUser(stream.getUser());
            boolean isCurrentFollowing = FollowCache.getInstance().isFollowingUser(stream.getUser());

            // Hidden on the viewer's own stream; the checked state always comes from FollowCache,
            // not from the press.
            videoNotAvailableFollowTb.setVisibility(isCurrentUser ? View.GONE : View.VISIBLE);
            videoNotAvailableFollowTb.setChecked(isCurrentFollowing);
        }
    }

    public static PlayerEndOfLiveFragment newInstance(StreamEntity stream) {
        PlayerEndOfLiveFragment fragment = new PlayerEndOfLiveFragment();
        Bundle args = new Bundle();
        args.putString(KEY_STREAM, JsonUtils.toJson(stream));
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.eol_fragment_layout, container, false);
        unbinder = ButterKnife.bind(this, layout);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Saved state takes priority: if it holds a valid stream, the arguments are ignored. The
     * arguments are used only when saved state is absent or unreadable.
     */
    private static StreamEntity resolveStream(Bundle savedBundle, Bundle args) {
        StreamEntity result = null;

        if (null != savedBundle) {
            result = readStream(savedBundle);
        }

        if (null == result && null != args) {
            result = readStream(args);
        }

        return result;
    }

    /**
     * Returns null for a null bundle, a missing key or JSON that fails to parse; parse errors are
     * logged.
     */
    private static StreamEntity readStream(Bundle bundle) {
        StreamEntity result = null;
        if (null != bundle && bundle.containsKey(KEY_STREAM)) {
            try {
                result = JsonUtils.fromJson(bundle.getString(KEY_STREAM), StreamEntity.class);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Without this write, recreation would find no stream, because the arguments were cleared
        // earlier.
        if (null != stream) {
            savedInstanceState.putString(KEY_STREAM, JsonUtils.toJson(stream));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        stream = resolveStream(savedInstanceState, getArguments());

        // With no stream the views keep their layout defaults.
        if (null == stream) {
            return;
        }

        // After the first read, the stream lives only in the field and in saved state.
        clearArguments();

        ImageLoader.loadImage(videoNotAvailableAvatarIv, stream.getUser().getProfile().getAvatar().getSmallSquare(),
                3);
        videoNotAvailableAuthorName.setText(stream.getUser().getDisplayName());
        // Stays 0 if any part of the statistics chain is missing; Math.max then turns a negative
        // count into 0.
        long views = 0L;
        try {
            views = stream.getStatistics().getTotalVodViews().intValue();
        } catch (Exception e){
            //ignored
        }
        videoNotAvailableCountTv.setText(NumberFormatter.formatCompact((Math.max(0L, views))));
        refreshFollowState();
    }

    private void clearArguments() {
        if (null != getArguments()) {
            getArguments().clear();
        }
    }
}
