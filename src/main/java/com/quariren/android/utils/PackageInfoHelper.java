/*
 * Looks up this app's own package info and returns null instead of throwing.
 */
package com.quariren.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PackageInfoHelper {

    private PackageInfoHelper() {
    }

    /**
     * This app's package info, or null when the package manager cannot give it.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for the basic record only, such as version name and code, with no
            // component lists.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }
}
