/*
 * Reports whether the app holds a permission as a two-value enum.
 */
package com.quariren.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public final class PermissionUtils {

    public enum PermissionStatus {
        GRANTED, DENIED
    }

    private PermissionUtils() {
    }

    public static PermissionStatus checkPermission(Context context, String permission) {
        // Anything other than PERMISSION_GRANTED maps to DENIED, including a permission name the
        // system does not know.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
                ? PermissionStatus.GRANTED : PermissionStatus.DENIED;
    }

    public static PermissionStatus getPermissionStatus(Context context, String permission) {
        return checkPermission(context, permission);
    }
}
