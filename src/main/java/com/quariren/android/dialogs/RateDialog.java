package com.quariren.android.dialogs;

import android.app.Activity;
import android.content.Context;

import hotchemi.android.rate.AppRate;

public class RateDialog {

    public static void showRatePrompt(Activity activity) {
        AppRate.with((Context) activity)
                .b(7)
                .a(7)
                .c(2)
                .a(true)
                .b(false)
                .a();

        // Shows the rating dialog only when the library's stored conditions are met; otherwise
        // nothing appears.
        AppRate.showRateDialogIfMeetsConditions(activity);
    }
}
