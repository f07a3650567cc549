package com.quariren.android.bottomsheets.signin;

import com.quariren.sdk.model.LoginResponse;

import retrofit2.Callback;

/**
 * Sign In by email dialog contract.
 */
public interface SignInContract {
    /**
     * Listener interface for Sign In by email Dialog actions.
     */
    interface SignInListener {
        /**
         * Called when user press Forgot Password button.
         */
        void onRecoverPassword();

        /**
         * Called when user press Sign Up button.
         */
        void onSignUp();

        /**
         * Provide login callback.
         *
         * @return callback which will be provided to api call.
         */
        Callback<LoginResponse> loginCallback();
    }
}
