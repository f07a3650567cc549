/*
 * Holds back a call's outcome until a social-account list for userId has been requested from
 * UserSocialAccountRepository, then forwards that outcome to delegate. The list's own result is
 * never read: whether that request succeeds or fails, the delegate gets exactly the response or
 * failure the outer call produced. The outer call and its result are captured by anonymous
 * callbacks until the list request completes.
 */
package com.quariren.domain.network.callback;

import com.quariren.domain.repository.UserSocialAccountRepository;
import com.quariren.sdk.model.UserSocialAccountListResponse;

import retrofit2.Call;
import retrofit2.Response;

public class SocialAccountCheckCallback<T> implements retrofit2.Callback<T> {

    private final UserSocialAccountRepository repository;
    private final retrofit2.Callback<T> delegate;
    private final Long userId;

    public SocialAccountCheckCallback(UserSocialAccountRepository repository, Long userId, retrofit2.Callback<T> delegate) {
        this.repository = repository;
        this.delegate = delegate;
        this.userId = userId;
    }

    @Override
    public void onResponse(final Call<T> call, final Response<T> response) {
        // innerResponse is not inspected, even when unsuccessful, so the list request only delays
        // the delivery.
        repository.listSocialAccounts(userId, new retrofit2.Callback<UserSocialAccountListResponse>() {

            @Override
            public void onResponse(Call<UserSocialAccountListResponse> innerCall, Response<UserSocialAccountListResponse> innerResponse) {
                delegate.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<UserSocialAccountListResponse> innerCall, Throwable t) {
                // A failed list request still delivers the outer response, and its error t is
                // dropped.
                delegate.onResponse(call, response);
            }

        });
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        // Failures follow the same order: throwable is held until the list request completes
        // either way.
        repository.listSocialAccounts(userId, new retrofit2.Callback<UserSocialAccountListResponse>() {

            @Override
            public void onResponse(Call<UserSocialAccountListResponse> innerCall, Response<UserSocialAccountListResponse> innerResponse) {
                delegate.onFailure(call, throwable);
            }

            @Override
            public void onFailure(Call<UserSocialAccountListResponse> innerCall, Throwable t) {
                delegate.onFailure(call, throwable);
            }

        });
    }

}
