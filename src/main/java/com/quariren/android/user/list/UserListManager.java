/*
 * Singleton user list manager that loads users through UserRepository2 for the active TV languages
 * and feeds the reply into the base class's setUsers or handleError. Because usesCache returns
 * true, every refresh reloads rather than reusing recent data.
 */
package com.quariren.android.user.list;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.quariren.android.api.LanguageApi;
import com.quariren.android.session.UserSession;
import com.quariren.domain.repository.UserRepository2;
import com.quariren.sdk.model.User;
import com.quariren.sdk.model.UserListResponseBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserListManager extends BaseUserListManager<User> implements Callback<UserListResponseBody> {

    private static UserListManager instance;

    /**
     * Created lazily on first call; the repository is built from the session graph at that moment.
     */
    public static UserListManager getInstance() {
        if (instance == null) {
            instance = new UserListManager();
        }
        return instance;
    }

    private UserRepository2 userRepository = UserRepository2.Factory.create(
            UserSession.getGraph()
    );

    private UserListManager() { }

    @NonNull
    @Override
    public List<User> getUsers() {
        return super.getUsers();
    }

    @Override
    boolean usesCache() {
        return true;
    }

    @MainThread
    @Override
    void loadUsers() {
        // loading is set before the request, and setUsers or handleError clears it; null active
        // languages give null locales.
        setLoading(true);

        Set<String> lang = LanguageApi.getActiveTvLanguages();
        ArrayList<String> locales = lang != null ? new ArrayList<>(lang) : null;
        userRepository.getUsersByIds(locales, this);
    }

    @Override
    void onUsersLoaded() { }

    @Override
    public void onResponse(@NonNull Call<UserListResponseBody> call,
                           @NonNull Response<UserListResponseBody> response) {
        // A failed status or missing body counts as an error, and the current list stays as it
        // was.
        if (response.isSuccessful() && response.body() != null) {
            setUsers(response.body().getData());
        } else {
            handleError();
        }
    }

    @Override
    public void onFailure(@NonNull Call<UserListResponseBody> call,
                          @NonNull Throwable t) {
        handleError();
    }
}
