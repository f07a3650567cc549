package com.quariren.domain.repository;

import com.quariren.sdk.api.UserApi;
import com.quariren.sdk.model.ForgottenPasswordTokensRequestBody;

/**
 * Repository for handling requests and responses for the forgotten password workflow.
 */
public class ForgottenPasswordRepositoryImpl extends LoggingApiRepository<UserApi> implements ForgottenPasswordRepository {

    /**
     * Creates a new repository for the {@link UserApi}.
     *
     * @param apiClass       the API class to create
     * @param loggingEnabled whether request and response bodies are logged
     */
    ForgottenPasswordRepositoryImpl(Class<UserApi> apiClass, boolean loggingEnabled) {
        // When loggingEnabled is true, request and response bodies are logged.
        super(apiClass, loggingEnabled);
    }

    @Override
    public void sendVerificationEmail(String email, retrofit2.Callback<Void> callback) {
        // The email is sent as given; no format check is made here.
        ForgottenPasswordTokensRequestBody body = new ForgottenPasswordTokensRequestBody()
                .email(email);
        // The callback is enqueued directly, not wrapped in DelegatingCallback.
        getApi().sendVerificationEmail(body).enqueue(callback);
    }
}
