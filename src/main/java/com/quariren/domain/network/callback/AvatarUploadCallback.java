/*
 * Wraps the callback of an avatar upload so that success reaches the caller only once the server
 * shows a new avatar. The constructor records the session's avatar. After a successful upload,
 * uploadWithRetry reloads the current user through UserSession.loadCurrentUser and compares the
 * result with that record. A reload that shows no change is retried after one second, up to five
 * reloads in all. Failed upload responses are mapped by ErrorMapper.fromResponse, transport
 * failures pass through unchanged, and a null callback drops every event.
 */
package com.quariren.domain.network.callback;

import android.os.Handler;

import com.quariren.domain.exceptions.ErrorMapper;
import com.quariren.domain.session.UserSession;
import com.quariren.sdk.model.Avatar;
import com.quariren.sdk.model.CurrentUser;
import com.quariren.sdk.model.UserProfile;

import retrofit2.Call;
import retrofit2.Response;

public class AvatarUploadCallback implements retrofit2.Callback<Void> {

    private final UserSession session;
    private final retrofit2.Callback<Void> callback;
    private final Avatar originalAvatar;
    /**
     * A Handler built with no arguments binds to the constructing thread's Looper, so this must be
     * created on a thread that has one, and retries run on that thread.
     */
    private final Handler handler = new Handler();

    public AvatarUploadCallback(UserSession session, retrofit2.Callback<Void> callback) {
        this.session = session;
        this.callback = callback;

        // The avatar is recorded at construction, so this must be built before the upload changes
        // the profile; a missing user or profile records null.
        final CurrentUser currentUser = session.getCurrentUser();

        final UserProfile profile = currentUser != null ? currentUser.getProfile() : null;

        this.originalAvatar = profile != null ? profile.getAvatar() : null;
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        if (callback != null) {
            if (response.isSuccessful()) {
                // The first reload runs at once with i = 0, and only later attempts wait a second.
                uploadWithRetry(call, response, 0);
            } else {
                callback.onFailure(call, ErrorMapper.fromResponse(response));
            }
        }
    }

    @Override
    public void onFailure(Call<Void> call, Throwable throwable) {
        if (callback != null) {
            callback.onFailure(call, throwable);
        }
    }

    // Reloads the current user until the profile shows an avatar different from the original one.
    private void uploadWithRetry(final Call<Void> call, final Response<Void> response, final int i) {
        final int maxRetries = 5;

        // Attempts i = 0 to 4 each reload once, which makes five reloads; the sixth scheduled
        // step, with i = 5, reports failure about a second after the fifth reload.
        if (i < maxRetries) {
            session.loadCurrentUser(new retrofit2.Callback<CurrentUser>() {

                @Override
                public void onResponse(Call<CurrentUser> currentUserCall, Response<CurrentUser> currentUserResponse) {
                    if (currentUserResponse.isSuccessful()) {
                        CurrentUser currentUser = currentUserResponse.body();

                        UserProfile currentProfile = currentUser != null ? currentUser.getProfile() : null;

                        Avatar currentAvatar = currentProfile != null ? currentProfile.getAvatar() : null;

                        // A null recorded avatar against any non-null current avatar counts as
                        // changed, while a null current avatar never does.
                        if (currentAvatar != null && !currentAvatar.equals(originalAvatar)) {
                            // The caller gets the original upload call and response, not the user
                            // reload's.
                            callback.onResponse(call, response);
                        } else {
                            scheduleRetry();
                        }
                    } else {
                        scheduleRetry();
                    }
                }

                @Override
                public void onFailure(Call<CurrentUser> currentUserCall, Throwable throwable) {
                    scheduleRetry();
                }

                private void scheduleRetry() {
                    // Any outcome other than a changed avatar reaches here: a failed reload, an
                    // error response or an unchanged avatar.
                    handler.postDelayed(() -> uploadWithRetry(call, response, i + 1), 1000);
                }

            });
        } else {
            // Although the upload itself succeeded, the caller gets onFailure once the retries are
            // used up.
            callback.onFailure(call, new RuntimeException("Avatar uploaded successfully but not processed yet!"));
        }

    }

}
