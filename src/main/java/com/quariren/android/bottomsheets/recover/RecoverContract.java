package com.quariren.android.bottomsheets.recover;

/**
 * Recover dialog contract.
 */
public interface RecoverContract {
    /**
     * Listener interface for Recover Dialog actions.
     */
    interface RecoverListener {
        /**
         * Called when Sign In button is clicked on Recover Dialog
         */
        void onSignInClicked();

        /**
         * Called when recovery was sent
         */
        void onRecoverySent();

        /**
         * Showing error received during api call.
         *
         * @param throwable throwable which was thrown during call
         */
        void showError(Throwable throwable);
    }
}
