/*
 * Sends block, unblock, mute and unmute requests for a user and mirrors each confirmed change into
 * BlacklistCache. Every method builds a UserRepository2 from the current session graph and issues
 * the request asynchronously. In the Retrofit callback it updates the cache and then calls
 * onSuccess when the response is successful. A non-success status or a transport failure calls
 * onFailure2 and leaves the cache untouched, so the cache changes only after the server accepts
 * the change.
 */
package com.quariren.android.engagement.blacklist;

import com.quariren.android.session.UserSession;
import com.quariren.domain.repository.UserRepository2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RelationManager {

    /**
     * Exactly one of the two methods is called per request, from the Retrofit callback rather than
     * from the calling method.
     */
    public interface RelationCallback {
        void onSuccess();
        void onFailure2();
    }

    private static RelationManager instance;

    public static RelationManager getInstance() {
        if (instance == null) {
            instance = new RelationManager();
        }
        return instance;
    }

    private RelationManager() {
    }

    public void block(final Long userId, final RelationCallback callback) {
        // The repository is built on each call from UserSession.getGraph(), so it uses whatever
        // session graph is current at the time of the request.
        final UserRepository2 userRepository = UserRepository2.Factory.create(UserSession.getGraph());

        userRepository.blockUser2(userId, new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    // The cache is updated before onSuccess so the caller already sees the user as
                    // blocked when it reacts.
                    BlacklistCache.getInstance().addBlocked(userId);
                    callback.onSuccess();

                } else {
                    callback.onFailure2();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Transport and conversion failures land here; the caller cannot tell them apart
                // from a rejected response, since both reach onFailure2.
                callback.onFailure2();
            }
        });
    }

    public void unblock(final Long userId, final RelationCallback callback) {
        final UserRepository2 userRepository = UserRepository2.Factory.create(UserSession.getGraph());

        userRepository.unblockUser2(userId, new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    // Removing an id that is not cached has no effect, so unblocking a user
                    // missing from the cache still reports success.
                    BlacklistCache.getInstance().removeBlocked(userId);
                    callback.onSuccess();

                } else {
                    callback.onFailure2();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                callback.onFailure2();
            }
        });
    }

    public void mute(final Long userId, final RelationCallback callback) {
        final UserRepository2 userRepository = UserRepository2.Factory.create(UserSession.getGraph());

        userRepository.muteUser2(userId, new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    BlacklistCache.getInstance().addMuted(userId);
                    callback.onSuccess();

                } else {
                    callback.onFailure2();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                callback.onFailure2();
            }
        });
    }

    public void unmute(final Long userId, final RelationCallback callback) {
        final UserRepository2 userRepository = UserRepository2.Factory.create(UserSession.getGraph());

        userRepository.unmuteUser2(userId, new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    BlacklistCache.getInstance().removeMuted(userId);
                    callback.onSuccess();

                } else {
                    callback.onFailure2();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                callback.onFailure2();
            }
        });
    }
}
