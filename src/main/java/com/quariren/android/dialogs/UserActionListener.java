/*
 * Callbacks for changes to a user list and for the start, end or failure of loading users.
 */
package com.quariren.android.dialogs;

import com.quariren.sdk.model.User;

public interface UserActionListener {

    void onUserSelected(User user);
    void onUserAdded(User user);
    void onUserRemoved(User user);
    void onUserUpdated(User user);
    void onLoadStarted();
    void onLoadFinished();
    void onLoadFailed();

}
