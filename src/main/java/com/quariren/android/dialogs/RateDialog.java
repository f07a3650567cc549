/*
 * Sets rating-prompt rules with the AppRate library and shows its dialog when those rules are met.
 */
package com.quariren.android.dialogs;

import android.app.Activity;
import android.content.Context;

import hotchemi.android.rate.AppRate;

public class RateDialog {

    public static void showRatePrompt(Activity activity) {
        AppRate.with((Context) activity)
                .setInstallDays(7)
                .setLaunchTimes(7)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .monitor();

        // monitor() runs first, so this check sees the launch counts it records.
        AppRate.showRateDialogIfMeetsConditions(activity);
    }
}
