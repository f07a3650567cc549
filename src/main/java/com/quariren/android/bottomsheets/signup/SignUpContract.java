package com.quariren.android.bottomsheets.signup;

import com.quariren.sdk.model.LoginResponse;

import retrofit2.Callback;

/**
 * Contract for Log-in and Sign-up usage.
 */
public interface SignUpContract {

    /**
     * Implemented by the host. The sign-up dialog holds it only weakly.
     */
    interface Listener {

        void onSignInClicked();

        /**
         * The result is passed straight into sign-up and may be null.
         */
        Callback<LoginResponse> loginCallback();
    }
}
