/*
 * A LoginResult with all-null contents, used as a marker for a cancelled login and recognised by
 * its type.
 */
package com.quariren.android.facebook;

import com.facebook.login.LoginResult;

public class CancelledLoginResult extends LoginResult {

    public CancelledLoginResult() {
        super(null, null, null);
    }

    public static boolean isCancelled(LoginResult result) {
        return result instanceof CancelledLoginResult;
    }
}
