// Stand-in for the RxPermissions2 class the code names com.permissions.request.PermissionRequester: shares RxPermissions' code.
package com.permissions.request;

import android.app.Activity;

import com.tbruyelle.rxpermissions2.RxPermissions;

public class PermissionRequester extends RxPermissions {
    public PermissionRequester(Activity activity) {
        super(activity);
    }
}
