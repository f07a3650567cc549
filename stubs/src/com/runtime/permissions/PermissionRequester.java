// Stand-in for the RxPermissions2 class the code names com.runtime.permissions.PermissionRequester: shares RxPermissions' code.
package com.runtime.permissions;

import android.app.Activity;

import com.tbruyelle.rxpermissions2.RxPermissions;

public class PermissionRequester extends RxPermissions {
    public PermissionRequester(Activity activity) {
        super(activity);
    }
}
