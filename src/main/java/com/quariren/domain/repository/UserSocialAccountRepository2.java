/*
 * Caches the linked social accounts and merges concurrent list requests. While a list request for
 * one user is running, later callers for the same user are queued and answered by that one
 * response, while a caller for a different user gets a separate request. On success the cache is
 * replaced with the response data. Every result, success or failure, goes first to the queued
 * one-shot callbacks and then to every registered listener. Link, update and delete requests route
 * their results through SocialAccountCheckCallback, which receives this repository and the user
 * id.
 */
package com.quariren.domain.repository;

import com.quariren.domain.network.callback.SocialAccountCheckCallback;
import com.quariren.domain.exceptions.ErrorMapper;
import com.quariren.domain.session.UserSession;
import com.quariren.sdk.api.UserApi;
import com.quariren.sdk.model.ShortLivedAccessTokenBody;
import com.quariren.sdk.model.UserSocialAccount;
import com.quariren.sdk.model.UserSocialAccountListResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserSocialAccountRepository2 extends AuthenticatedRepository<UserApi> implements UserSocialAccountRepository {

    /**
     * getSocialAccounts returns this same list object, so callers see later replacements and
     * clears of the cache.
     */
    private final List<UserSocialAccount> accounts = new ArrayList<>();

    /**
     * Set just before the shared request is enqueued. Both listCallback methods clear it before
     * notifying anyone, so a callback that asks again starts a new request instead of waiting on
     * the finished one.
     */
    private final AtomicBoolean loading = new AtomicBoolean(false);
    // User whose list request is running while loading is set.
    private Long loadingUserId;
    /**
     * Used only for the shared request. A response that is not successful is turned into a
     * Throwable by ErrorMapper and routed to onFailure, so HTTP errors reach callers as failures.
     */
    private final Callback<UserSocialAccountListResponse> listCallback = new Callback<UserSocialAccountListResponse>() {
        @Override
        public void onResponse(Call<UserSocialAccountListResponse> call, Response<UserSocialAccountListResponse> response) {
            loading.set(false);
            if (response.isSuccessful()) {
                handleSuccess(call, response, takePendingCallbacks());
            } else {
                onFailure(call, ErrorMapper.fromResponse(response));
            }
        }

        @Override
        public void onFailure(Call<UserSocialAccountListResponse> call, Throwable throwable) {
            loading.set(false);
            notifyFailure(call, throwable, takePendingCallbacks());
        }
    };

    // One-shot callbacks, removed once the running request has completed.
    private final Set<Callback<UserSocialAccountListResponse>> pendingCallbacks = new HashSet<>();
    // Registered listeners, notified of every list result.
    private final Set<Callback<UserSocialAccountListResponse>> listeners = new HashSet<>();

    UserSocialAccountRepository2(UserSession session) {
        super(session, UserApi.class);
    }

    @Override
    public List<UserSocialAccount> getSocialAccounts() {
        return accounts;
    }

    private void handleSuccess(Call<UserSocialAccountListResponse> call, Response<UserSocialAccountListResponse> response,
                               List<Callback<UserSocialAccountListResponse>> answered) {
        // A null body leaves the cached accounts unchanged, yet callers and listeners are still
        // notified with the response.
        final UserSocialAccountListResponse body = response.body();
        if (body != null) {
            replaceAccounts(body.getData());
        }
        notifyListeners(call, response, answered);
    }

    private void replaceAccounts(List<UserSocialAccount> accounts) {
        this.accounts.clear();
        // Null data empties the cache, because it was cleared first.
        if (accounts != null) {
            this.accounts.addAll(accounts);
        }
    }

    /**
     * Pending callbacks are answered once and dropped before they are called, so a callback that
     * asks again from its handler starts a new request.
     */
    private List<Callback<UserSocialAccountListResponse>> takePendingCallbacks() {
        final List<Callback<UserSocialAccountListResponse>> pending = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        return pending;
    }

    // The answered callbacks first, then the listeners, which stay registered.
    private void notifyFailure(Call<UserSocialAccountListResponse> call, Throwable throwable,
                               List<Callback<UserSocialAccountListResponse>> answered) {
        for (Callback<UserSocialAccountListResponse> callback : answered) {
            callback.onFailure(call, throwable);
        }
        for (Callback<UserSocialAccountListResponse> listener : listeners) {
            listener.onFailure(call, throwable);
        }
    }

    private void notifyListeners(Call<UserSocialAccountListResponse> call, Response<UserSocialAccountListResponse> response,
                                 List<Callback<UserSocialAccountListResponse>> answered) {
        for (Callback<UserSocialAccountListResponse> callback : answered) {
            callback.onResponse(call, response);
        }
        for (Callback<UserSocialAccountListResponse> listener : listeners) {
            listener.onResponse(call, response);
        }
    }

    // Answers one caller from its own request, with the same handling as the shared request.
    private Callback<UserSocialAccountListResponse> singleRequestCallback(final Callback<UserSocialAccountListResponse> callback) {
        // This path never touches loading or pendingCallbacks, so a shared request that is running
        // stays intact. It still replaces the shared cache and notifies the listeners, so the
        // cache reflects whichever successful response arrived last.
        final List<Callback<UserSocialAccountListResponse>> answered = Collections.singletonList(callback);
        return new Callback<UserSocialAccountListResponse>() {
            @Override
            public void onResponse(Call<UserSocialAccountListResponse> call, Response<UserSocialAccountListResponse> response) {
                if (response.isSuccessful()) {
                    handleSuccess(call, response, answered);
                } else {
                    onFailure(call, ErrorMapper.fromResponse(response));
                }
            }

            @Override
            public void onFailure(Call<UserSocialAccountListResponse> call, Throwable throwable) {
                notifyFailure(call, throwable, answered);
            }
        };
    }

    @Override
    public void listSocialAccounts(Long userId, Callback<UserSocialAccountListResponse> callback) {
        // A request running for another user cannot answer this caller, so it gets its own request.
        if (loading.get() && (userId == null ? loadingUserId != null : !userId.equals(loadingUserId))) {
            getApi().userApiUsersUserIdAccountsGet(userId).enqueue(singleRequestCallback(callback));
            return;
        }
        // Added before the loading check so a caller arriving while a request for the same user
        // runs is answered by that request. Because this is a set, adding the same callback
        // instance twice answers it only once.
        pendingCallbacks.add(callback);
        // A request already running will also answer this callback.
        if (loading.get()) {
            return;
        }
        // The flag and the user are set before enqueuing, so a caller arriving before the response
        // is queued for it.
        loading.set(true);
        loadingUserId = userId;
        getApi().userApiUsersUserIdAccountsGet(userId).enqueue(listCallback);
    }

    @Override
    public void getSocialAccount(Long userId, String token, Callback<UserSocialAccount> callback) {
        // The token is sent as a short-lived access token body. SocialAccountCheckCallback handles
        // the result, given this repository and userId.
        getApi().linkFacebookSocialAccount(
                new ShortLivedAccessTokenBody().shortLivedAccessToken(token), userId
        ).enqueue(new SocialAccountCheckCallback(this, userId, callback));
    }

    @Override
    public void unlinkSocialAccount(Long userId, String token, Callback<Void> callback) {
        // Same token body, sent to the update endpoint and handled the same way.
        getApi().updateFacebookSocialAccount(new ShortLivedAccessTokenBody().shortLivedAccessToken(token), userId)
                .enqueue(new SocialAccountCheckCallback(this, userId, callback));
    }

    @Override
    public void deleteSocialAccounts(Long userId, Callback<Void> callback) {
        getApi().deleteFacebookSocialAccount(userId).enqueue(new SocialAccountCheckCallback(this, userId, callback));
    }

    @Override
    public void clearSocialAccounts() {
        // Empties only the cache. A request that is still running will refill the cache if it
        // succeeds.
        accounts.clear();
    }

    @Override
    public void listMySocialAccounts(Callback<UserSocialAccountListResponse> callback) {
        // Only unregisters the callback as a listener. No request is sent.
        listeners.remove(callback);
    }

    @Override
    public void listAllSocialAccounts(Callback<UserSocialAccountListResponse> callback) {
        // Only registers the callback as a listener, so it is notified of every later list result.
        // Because listeners is a set, adding the same instance twice registers it once.
        listeners.add(callback);
    }
}
