package com.quariren.domain.repository;

import com.quariren.sdk.api.UserApi;

/**
 * Repository for the forgot password workflow.
 */
public interface ForgottenPasswordRepository {

    /**
     * Sends a verification email to the email account specified.
     *
     * @param email     the email address to send the verification to
     * @param callback  the callback with the request's response
     */
    void sendVerificationEmail(String email, retrofit2.Callback<Void> callback);

    /**
     * Factory for creating a {@link ForgottenPasswordRepository} object. Uses
     * {@link ForgottenPasswordRepositoryImpl} as implementation.
     */
    class Factory {

        /**
         * Creates a {@link ForgottenPasswordRepository}. The instance does not use an access token and
         * does not log requests and responses.
         *
         * @return the created {@link ForgottenPasswordRepository}
         */
        public static ForgottenPasswordRepository  create() {
            // This repository adds no authorization, so no session is needed. Passing false keeps
            // request and response bodies, which include the email, out of the log.
            return new ForgottenPasswordRepositoryImpl(UserApi.class, false);
        }
    }
}
