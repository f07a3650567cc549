/*
 * Static access point that returns the session from the Android UserSession's getGraph(), typed as
 * the domain session.
 */
package com.quariren.android.identity;

import com.quariren.android.session.UserSession;

/**
 * Gives the current identity: the app's one session (user, access and playback tokens).
 */
public final class IdentityManager {

    private IdentityManager() {
    }

    public static com.quariren.domain.session.UserSession getProvider() {
        return UserSession.getGraph();
    }
}
