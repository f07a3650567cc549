/*
 * Decides from remote app configuration whether to prompt for an app update and shows the matching
 * dialog. getUpdateState reads the postponed version and time from shared preferences, pulls
 * version codes and names out of the config, and returns 0, 1 or 2. It also stores the latest name
 * and minimum name in fields, and the optional and mandatory dialogs read those fields. The caller
 * is expected to call getUpdateState before showing either dialog. saveLater writes the postpone
 * record that later getUpdateState calls read. dismissDialog tears down whichever dialog was last
 * shown.
 */
package com.quariren.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.support.annotation.VisibleForTesting;
import android.support.v7.app.AlertDialog;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.configuration.model.AppConfig;
import com.quariren.android.intent.IntentLauncher;

import javax.annotation.Nonnull;

public class AppUpdateDialog {

    /**
     * Version code threshold: the mandatory code or the latest code must exceed 540 before either
     * dialog state is reported.
     */
    @VisibleForTesting
    static final int MIN_CODE = 540;

    /**
     * Holds the latest version code the user postponed; readPrefs returns it as the first element.
     */
    @VisibleForTesting
    static final String PREF_KEY_SHOW_LATER_VERSION = "PREF_KEY_SHOW_LATER_VERSION";

    /**
     * Holds the wall-clock time in milliseconds when the update was postponed; the next optional
     * prompt is due one check interval after it.
     */
    @VisibleForTesting
    static final String PREF_KEY_SHOWED_TIME_MS = "PREF_KEY_SHOWED_TIME_MS";

    public AlertDialog dialog;

    /**
     * Set by getUpdateState; isOptionalDue reads the code, and the two names fill the dialog
     * messages.
     */
    private int latestVersion;
    private String latestVersionName;
    private String minVersion;

    private final SharedPreferences prefs;

    public AppUpdateDialog(@Nonnull Context context) {
        // readPrefs and saveLater both tolerate a null preferences object.
        this.prefs = PreferencesUtils.getPreferences(context);
    }

    public OnDismissListener createDismissListener(final Context context) {
        return new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                  // With a null captured context, dismissal opens nothing.
                  if (context == null) { return; }
                  IntentLauncher.openConfiguredUrl(context);
            }
        };
    }

    /**
     * Returns 0 for no prompt, 1 for an optional update and 2 for a mandatory one; the mandatory
     * check runs first, so it wins when both apply.
     */
    public int getUpdateState(AppConfig config) {
        if (config == null) return 0;

        // read shared prefs
        long[] prefs = readPrefs();
        final int lastDismissedVersion = (int) prefs[0];
        // The code getters return 0 when the config lacks version info, and a 0 in either code
        // yields state 0.
        final int minVersion = getMinVersionCode(config);
        this.latestVersion = getLatestVersionCode(config);
        this.latestVersionName = getLatestVersionName(config);
        this.minVersion = getMinVersionName(config);
        // Example: postponed at time T with a check interval of 86400 seconds gives nextCheckMs =
        // T + 86,400,000.
        final long nextCheckMs = prefs[1] + getUpdateIntervalMs(config);

        // check configuration
        if (this.latestVersion == 0 || minVersion == 0) return 0;

        // check if mandatory
        if (isMandatory(minVersion)) return 2;

        // optional with check interval
        if (isOptionalDue(lastDismissedVersion, nextCheckMs)) return 1;

        // no update is available
        return 0;
    }

    @VisibleForTesting
    long[] readPrefs() {
        // Returns [postponed version code, postpone time in ms], both 0 when nothing is stored, so
        // any interval has already elapsed on a fresh install.
        return (prefs != null) ? new long[] {
                prefs.getInt(PREF_KEY_SHOW_LATER_VERSION, 0),
                prefs.getLong(PREF_KEY_SHOWED_TIME_MS, 0)}
                    : new long[] {0,0};
    }

    /**
     * Records the config's latest code and the current time, so isOptionalDue stays quiet for that
     * version until the interval passes; apply writes asynchronously.
     */
    public void saveLater(@Nonnull AppConfig config) {
        if (prefs != null) {
            prefs.edit().putInt(PREF_KEY_SHOW_LATER_VERSION, getLatestVersionCode(config))
                        .putLong(PREF_KEY_SHOWED_TIME_MS, System.currentTimeMillis())
                        .apply();
        }
    }

    /**
     * Example with latest 560: a stored 550 makes the prompt due at once, while a stored 560 makes
     * it due only after nextCheckMs.
     */
    private boolean isOptionalDue(int lastDismissedVersion, long nextCheckMs) {
        return MIN_CODE < latestVersion
                // check if this version wasn't dismissed yet
                && (lastDismissedVersion < latestVersion
                // or the update may be dismissed this version but the time to check for updates is elapsed
                || System.currentTimeMillis() > nextCheckMs);
    }

    @SuppressLint("StringFormatInvalid")
    public void showOptionalDialog(@Nonnull Context context,
                                   OnClickListener updateListener,
                                   OnClickListener laterListener,
                                   OnCancelListener cancelListener,
                                   OnDismissListener dismissListener) {
        try {
            // Any exception while building or showing is logged, and dialog keeps its previous
            // value.
            this.dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.app_new_version_dialog_optional_title)
                    .setCancelable(true)
                    .setMessage(context.getString(R.string.app_new_version_dialog_optional_message, this.latestVersionName))
                    .setPositiveButton(R.string.app_new_version_dialog_button_update, updateListener)
                    .setNegativeButton(R.string.app_new_version_dialog_later, laterListener)
                    .setOnCancelListener(cancelListener)
                    .setOnDismissListener(dismissListener)
                    .show();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public void showMandatoryDialog(@Nonnull Context context,
                                    OnClickListener updateListener,
                                    OnClickListener exitListener,
                                    OnDismissListener dismissListener) {
        try {
            // Not cancelable, so back and outside taps cannot close it; the message uses the
            // minimum version name from the last getUpdateState call.
            this.dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.app_new_version_dialog_mandatory_title)
                    .setCancelable(false)
                    .setMessage(context.getString(R.string.app_new_version_dialog_mandatory_message, this.minVersion))
                    .setPositiveButton(R.string.app_new_version_dialog_button_update, updateListener)
                    .setNegativeButton(android.R.string.no, exitListener)
                    .setOnDismissListener(dismissListener)
                    .show();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @VisibleForTesting
    public static int getLatestVersionCode(@Nonnull AppConfig config) {
        try {
            // Any failure along the chain, such as a null link, is logged and yields 0, which
            // getUpdateState treats as unconfigured.
            return config.getVersionInfo().getLatest().getCode();
        } catch (Exception e) {
            Crashlytics.logException(e);
            return 0;
        }
    }

    @VisibleForTesting
    public static int getMinVersionCode(@Nonnull AppConfig config) {
        try {
            return config.getVersionInfo().getMandatory().getCode();
        } catch (Exception e) {
            Crashlytics.logException(e);
            return 0;
        }
    }

    @Nonnull
    @VisibleForTesting
    public static String getLatestVersionName(@Nonnull AppConfig config) {
        try {
            // Returns an empty string on failure so the dialog message still formats.
            return config.getVersionInfo().getLatest().getName();
        } catch (Exception e) {
            Crashlytics.logException(e);
            return "";
        }
    }

    @Nonnull
    @VisibleForTesting
    public static String getMinVersionName(@Nonnull AppConfig config) {
        try {
            return config.getVersionInfo().getMandatory().getName();
        } catch (Exception e) {
            Crashlytics.logException(e);
            return "";
        }
    }

    @VisibleForTesting
    public static long getUpdateIntervalMs(AppConfig config) {
        long interval;
        try {
            // The config holds seconds: 3600 becomes 3,600,000 ms; on failure 86,400,000 ms (one
            // day) is returned.
            interval = config.getVersionInfo().getLatest().getCheckInterval();
        } catch (Exception e) {
            Crashlytics.logException(e);
            return 86400000L;
        }

        return interval * 1000;
    }

    public void dismissDialog() {
        if (dialog != null) {
            // Listeners and buttons are stripped before dismiss, so closing here fires no cancel
            // or dismiss callback, such as the one from createDismissListener.
            dialog.setOnCancelListener(null);
            dialog.setOnDismissListener(null);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, (CharSequence)null, (OnClickListener)null);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, (CharSequence)null, (OnClickListener)null);
            dialog.dismiss();
        }
        // Cleared even when already null, so a repeated call is a no-op.
        dialog = null;
    }

    @VisibleForTesting
    private boolean isMandatory(int minVersion) {
        // Compares the configured minimum code against the fixed MIN_CODE.
        return MIN_CODE < minVersion;
    }
}
