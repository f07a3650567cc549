package com.quariren.android.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.quariren.android.configuration.ConfigurationManager;
import com.quariren.android.utils.Logger;
import com.quariren.android.utils.PreferencesUtils;

/**
 * Simple helper to show warning dialog.
 *
 */

public class LoginWarningDialog {

    /**
     * Shows the configured login warning unless it was shown before.
     *
     * @param context context used for the dialog and preferences
     */
    public static void show(Context context){
        // Assumes the configuration and its feature flags are present.
        String warning = ConfigurationManager.getInstance().getConfiguration().getFeatureFlags().getLoginWarningText();
        // check if warning needs to be shown
        new LoginWarningDialog(context).showIfNew(warning);
    }

    private Context context;

    private LoginWarningDialog(Context context) {
        this.context = context;
    }

    /**
     * Compares the previous and current warning and shows it.
     * Will not show if it is empty or there is no difference.
     *
     * @param warning new warning message
     */
    private void showIfNew(String warning) {
        // The warning is saved even if showing it failed, so that text is not shown again.
        if (!TextUtils.isEmpty(warning) && isNewWarning(warning)) {
            showWarning(warning);
            saveWarning(warning);
        }
    }

    private boolean isNewWarning(String warning) {
        // With no saved value the default is null, so the first non-empty warning always counts as
        // new.
        String savedWarning = PreferencesUtils.getPreferences(context).getString("pref_key_login_warning", null);
        // An empty warning never overwrites the saved one. If a text comes back after an empty
        // period, it stays hidden.
        return !warning.equals(savedWarning);
    }

    private void showWarning(String warning) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setMessage(warning)
                .setPositiveButton(android.R.string.ok, null);

        try {
            // A failure to show is logged and not thrown.
            dialog.show();
        } catch (Exception e) {
            Logger.error(getClass().getName(), "Unable to show warning dialog", e);
        }
    }

    private void saveWarning(String warning){
        PreferencesUtils.getPreferences(context).edit()
                .putString("pref_key_login_warning", warning).apply();
    }

}
