/*
 * Turns user actions from the player's dialogs into screen launches, a follow-button refresh and a
 * stream report. The PlayerActivity is held only through a WeakReference, so this listener does
 * not keep a finished activity reachable. Each callback checks that the activity is still present
 * before acting, and the outcome of the report is shown as a toast.
 */
package com.quariren.android.activity.player;

import com.quariren.android.R;
import com.quariren.android.dialogs.UserActionListener;
import com.quariren.android.intent.IntentLauncher;
import com.quariren.android.session.UserSession;
import com.quariren.android.utils.Toaster;
import com.quariren.domain.repository.StreamRepository;
import com.quariren.sdk.model.StreamEntity;
import com.quariren.sdk.model.User;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlayerActionHandler implements UserActionListener {

    private WeakReference<PlayerActivity> activityRef;

    public PlayerActionHandler(PlayerActivity plyaerActivity) {
        // The reference is assigned only here, so activityRef is never null after construction,
        // although get() returns null once the activity has been collected.
        this.activityRef = new WeakReference<>(plyaerActivity);
    }

    @Override
    public void onLoadStarted() {
        PlayerActivity activity = getActivity();
        if (activity != null) {
            IntentLauncher.startBuyCoins(activity);
        }
    }

    @Override
    public void onUserAdded(User user) {
        PlayerActivity activity = getActivity();
        // A null user is ignored, as it is in the two handlers below.
        if (activity != null && user != null) {
            IntentLauncher.startUserDetail(activity, user.getId(), "profile-playerbroadcaster");
        }
    }

    @Override
    public void onUserRemoved(User user) {
        PlayerActivity activity = getActivity();
        if (activity != null && user != null) {
            IntentLauncher.startFollowersList(activity, user.getId());
        }
    }

    @Override
    public void onUserUpdated(User user) {
        PlayerActivity activity = getActivity();
        if (activity != null && user != null) {
            IntentLauncher.startFollowingsList(activity, user.getId());
        }
    }

    @Override
    public void onUserSelected(User user) {
        PlayerActivity activity = getActivity();
        if (activity != null) {
            // The user argument is not used; the donors screen comes from the activity itself.
            activity.openDonors();
        }
    }

    @Override
    public void onLoadFailed() {
        final PlayerActivity activity = getActivity();
        if (activity != null) {
            activity.refreshFollowButtons();
        }
    }

    @Override
    public void onLoadFinished() {
        final PlayerActivity activity = getActivity();
        // A report needs a loaded stream; without one, nothing is sent.
        if (activity != null && activity.getStream() != null) {
            reportStream(activity.getStream());
        }
    }

    private PlayerActivity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    private void reportStream(StreamEntity stream) {
        Callback<Void> callback = new Callback<Void>() {


            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // isSuccessful is Retrofit's check for a 2xx status. Any other status gets the
                // generic error toast, while transport failures reach onFailure and show the
                // network error.
                if (response.isSuccessful()) {
                    // The activity is looked up again when the response arrives, not captured when
                    // the call is made.
                    Toaster.showToast(getActivity(), R.string.report_broadcast_success);
                } else {
                    Toaster.showToast(getActivity(), R.string.an_error_occurred);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Toaster.showToast(getActivity(), R.string.app_network_error);
            }

        };
        // A repository is built for each report from the current session graph.
        StreamRepository.Factory.create(UserSession.getGraph()).reportStream(stream.getId(), callback);
    }
}
