/*
 * Reads the installed package's version name and code through PackageInfoHelper and formats them
 * with a string resource; a missing package info gives an empty name and code 0.
 */
package com.quariren.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.annotation.VisibleForTesting;

import com.quariren.android.R;
import com.quariren.android.app.QuarirenSocialAppDelegate;

import javax.annotation.Nonnull;

public class AppVersion {

    public static String getVersionString(@Nonnull Context context) {
        return context.getString(R.string.app_Version_sf,
                getVersionName(context), Integer.toString(getVersionCode(context)));
    }

    @VisibleForTesting
    static int getVersionCode(@Nonnull Context context) {
        PackageInfo packageInfo = PackageInfoHelper.getPackageInfo(context);
        return (packageInfo != null) ? packageInfo.versionCode : 0;
    }

    @VisibleForTesting
    static String getVersionName(@Nonnull Context context) {
        PackageInfo packageInfo = PackageInfoHelper.getPackageInfo(context);
        return (packageInfo != null) ? packageInfo.versionName : "";
    }

    public static int currentVersionCode() {
        // Uses the application-wide context, so callers need none.
        return getVersionCode(QuarirenSocialAppDelegate.getAppContext());
    }
}
