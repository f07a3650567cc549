package com.quariren.android.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.quariren.android.R;
import com.quariren.android.intent.IntentLauncher;
import com.quariren.android.session.UserSession;
import com.quariren.domain.repository.StreamRepository;
import com.quariren.domain.util.StreamUtils;
import com.quariren.sdk.model.StreamEntity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Opens streams from lists and links in the player. A stream that is not playable as listed is
 * fetched again first; one that cannot be played any more goes to the end-of-live screen.
 */
public class StreamNavigator {

    public static void openStream(Activity activity, View progress, StreamEntity entity,
                                  String referral, String startedFrom) {
        if (activity == null || entity == null) return;
        if (StreamUtils.isPlayable(entity)) {
            IntentLauncher.startPlayer(activity, entity, referral, startedFrom);
        } else {
            startStream(activity, progress, entity.getId(), referral, startedFrom);
        }
    }

    /**
     * Fetches the stream by id, showing the given progress view (may be null) meanwhile.
     */
    public static void startStream(final Activity activity, final View progress, String streamId,
                                   final String referral, final String startedFrom) {
        if (activity == null || TextUtils.isEmpty(streamId)) return;
        setVisible(progress, true);
        StreamRepository.Factory.create(UserSession.getGraph()).getStream(streamId, new Callback<StreamEntity>() {
            @Override
            public void onResponse(Call<StreamEntity> call, Response<StreamEntity> response) {
                setVisible(progress, false);
                if (activity.isFinishing()) return;
                final StreamEntity stream = response.body();
                if (!response.isSuccessful() || stream == null) {
                    Toaster.showToast(activity, R.string.an_error_occurred);
                } else if (StreamUtils.isPlayable(stream)) {
                    IntentLauncher.startPlayer(activity, stream, referral, startedFrom);
                } else {
                    IntentLauncher.startEndOfLive(activity, stream);
                }
            }

            @Override
            public void onFailure(Call<StreamEntity> call, Throwable t) {
                setVisible(progress, false);
                if (!activity.isFinishing()) {
                    Toaster.showToast(activity, R.string.app_network_error);
                }
            }
        });
    }

    private static void setVisible(View progress, boolean visible) {
        if (progress != null) {
            progress.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
