/*
 * Static entry point to the app's single domain session, created from a token cache stored in
 * preferences. Besides giving access to that graph, it keeps the blacklist and follow caches in
 * step with the session: logout clears both, and refreshCaches replaces their contents with the
 * server's full lists. The current-user checks compare ids with the graph's user id.
 */
package com.quariren.android.session;

import com.quariren.android.app.QuarirenSocialAppDelegate;
import com.quariren.android.engagement.blacklist.BlacklistCache;
import com.quariren.android.engagement.follow.FollowCache;
import com.quariren.android.facebook.FacebookManager;
import com.quariren.domain.auth.PrefsTokenCache;
import com.quariren.domain.session.UserSessionManager;
import com.quariren.sdk.model.User;

import java.util.Collection;

public class UserSession {

    /**
     * Created once, when the class loads, from the application delegate; every getGraph caller
     * shares this instance.
     */
    private static final com.quariren.domain.session.UserSession graph =
            new UserSessionManager(new PrefsTokenCache(QuarirenSocialAppDelegate.getInstance()), false);

    public static com.quariren.domain.session.UserSession getGraph() {
        return graph;
    }

    public static void logout() {
        FacebookManager.getInstance().logOut();

        clearCaches();
    }

    private static void clearCaches() {
        BlacklistCache.getInstance().clear();

        FollowCache.getInstance().clear();
    }

    public static boolean isCurrentUser(User user) {
        return user != null && isCurrentUserId(user.getId());
    }

    public static boolean isCurrentUserId(Long userId) {
        // Long.equals compares values rather than references; a null id is never the current user.
        return userId != null && userId.equals(graph.getUserId());
    }

    public static void refreshCaches() {
        // Each callback clears its cache before refilling it, so entries missing from the new
        // lists are dropped rather than merged.
        getGraph().loadFullLists(UserSession::reloadFollowings, UserSession::reloadBlocked);
    }

    private static void reloadFollowings(final Collection entities) {
        FollowCache.getInstance().clear();
        FollowCache.getInstance().followAll(entities);
    }

    private static void reloadBlocked(final Collection entities) {
        BlacklistCache.getInstance().clear();
        BlacklistCache.getInstance().applyRelations(entities);
    }
}
