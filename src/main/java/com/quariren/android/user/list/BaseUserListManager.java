/*
 * Holds a list of users of type T for a screen and reports loading, data and a count of new users
 * to one optional Listener. A subclass's loadUsers starts the request and ends in setUsers or
 * handleError, while refresh and onReset are the entry points. setUsers counts the run of new
 * users at the front of the list unless pause has been called. Of the live events, only bans are
 * acted on, removing the banned user from the list.
 */
package com.quariren.android.user.list;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.quariren.android.R;
import com.quariren.android.app.QuarirenSocialAppDelegate;
import com.quariren.android.engagement.live.LiveEventDispatcher;
import com.quariren.android.engagement.live.LiveEventHandler;
import com.quariren.android.model.chat.AdminStreamRef;
import com.quariren.android.model.chat.AllRoomCounters;
import com.quariren.android.model.chat.StreamRef;
import com.quariren.android.model.chat.UserBanned;
import com.quariren.android.utils.ItemTypes;
import com.quariren.android.utils.Toaster;
import com.quariren.sdk.model.StreamEntity;
import com.quariren.sdk.model.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for user list managers
 */
public abstract class BaseUserListManager<T extends User> implements LiveEventHandler {

    /**
     * onLoadStarted is what the code sends when a load ends, fails or is skipped, and after a ban
     * removal.
     */
    public interface Listener {
        void onLoadStarted();
        void onItemCountChanged(int count);
        void onDataChanged();
    }

    private boolean loading = false;
    private long lastUpdateTime = 0;
    /**
     * Number of new users at the head of the list as last counted by setUsers; 0 while paused.
     */
    private int newItemCount = 0;
    private boolean paused = false;

    private Listener listener;
    private List<T> users;

    BaseUserListManager() {
        users = new ArrayList<>();
    }

    @MainThread
    public boolean isLoading() {
        return loading;
    }

    @MainThread
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @MainThread
    public void refresh() {
        // Without caching, a refresh within the refresh interval of the last load only signals the
        // listener; with usesCache true every refresh reloads.
        if (!usesCache() &&
                System.currentTimeMillis() - lastUpdateTime <= LiveEventDispatcher.getRefreshInterval()) {
            notifyLoadStarted();
        } else {
            loadUsers();
        }
    }

    @MainThread
    @Override
    public void onReset() {
        loadUsers();
    }

    abstract void loadUsers();

    @MainThread
    void setUsers(List<T> users) {
        loading = false;
        lastUpdateTime = System.currentTimeMillis();

        // The list is stored as passed, not copied, and must be non-null when not paused because
        // the count loop walks it directly.
        this.users = users;
        onUsersLoaded();
        notifyLoadStarted();

        notifyDataChanged();

        newItemCount = 0;
        // Counting stops at the first user that is not new, so new, new, old, new gives 2; while
        // paused the count stays 0 and no count callback is sent.
        if (!paused) {
            // Count the leading new users
            for (User user : this.users) {
                if (!ItemTypes.isNew(user)) { break; }
                newItemCount++;
            }
            notifyItemCountChanged();
        }
    }

    abstract void onUsersLoaded();

    @MainThread
    public void handleError() {
        loading = false;

        // Notify the error
        notifyLoadStarted();
        Toaster.showToast(QuarirenSocialAppDelegate.getContext(), R.string.an_error_occurred);
    }

    @NonNull
    public List<T> getUsers() {
        if (users == null) { users = new ArrayList<>(); }
        return users;
    }

    @MainThread
    private void notifyLoadStarted() {
        if (listener != null) {
            listener.onLoadStarted();
        }
    }

    @MainThread
    private void notifyItemCountChanged() {
        if (listener != null) {
            listener.onItemCountChanged(newItemCount);
        }
    }

    @MainThread
    private void notifyDataChanged() {
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @UiThread
    public void pause() {
        // Zeroes the count and tells the listener before the flag is set; resume only clears the
        // flag, so the count stays 0 until the next setUsers.
        newItemCount = 0;
        notifyItemCountChanged();
        paused = true;
    }

    @UiThread
    public void resume() {
        paused = false;
    }

    /**
     * Determines whether every refresh should reload the users
     */
    boolean usesCache() {
        return false;
    }

    /**
     * LiveEventHandler methods
     */
    @Override
    public void onUserGoingLive(@NonNull StreamEntity streamEntity) { }

    @Override
    public void onUserSaved(@NonNull StreamEntity streamEntity) { }

    @Override
    public void onUserClosed(@NonNull StreamRef streamRef) { }

    @Override
    public void onUserBanned(UserBanned userBanned) {
        if (userBanned == null) { return; }
        boolean removed = false;
        // Removes every user whose id equals the banned id through the iterator, under the list's
        // lock; users with null ids are skipped.
        synchronized (getUsers()) {
            Iterator<T> iterator = getUsers().iterator();
            while (iterator.hasNext()) {
                T userEntity = iterator.next();
                if (userEntity == null || userEntity.getId() == null) { continue; }
                if (userEntity.getId().equals(userBanned.getUserId())) {
                    iterator.remove();
                    removed = true;
                }
            }
        }
        // On removal the listener gets all three callbacks, with the new-item count resent as it
        // stands.
        if (removed) {
            notifyLoadStarted();
            notifyDataChanged();
            notifyItemCountChanged();
        }
    }

    @Override
    public void onUserDeleted(@NonNull AdminStreamRef adminRef) { }

    @Override
    public void onRoomCounters(AllRoomCounters counters) { }
}
