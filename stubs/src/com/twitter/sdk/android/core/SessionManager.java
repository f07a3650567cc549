// Stand-in for Twitter Kit 2 SessionManager: gives the active session, if any.
package com.twitter.sdk.android.core;

public interface SessionManager<T> {
    T getActiveSession();
}
