/*
 * Drives linking, relinking and unlinking of a Facebook account from preference screens. The entry
 * points linkPreference, handlePreferenceClick and updatePreference store the active
 * FacebookAccountPreference in a shared AtomicReference. Logins run through FacebookManager on the
 * io scheduler and are observed on the main scheduler, and the resulting token goes to the user
 * repository with linkCallback, refreshCallback or an inline callback. Failures reload the stored
 * preference. Conflicts open an AlertDialog whose buttons either delete the server accounts and
 * log in again, or fall through to disconnectOrPrompt. callbackManager is created in onCreate,
 * receives every activity result, and is cleared in onDestroy, so a login started outside that
 * window gets a null manager.
 */
package com.quariren.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.v7.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginResult;
import com.quariren.android.R;
import com.quariren.android.facebook.CancelledLoginResult;
import com.quariren.android.facebook.FacebookManager;
import com.quariren.android.rx.DisposableUtils;
import com.quariren.android.rx.SilentCompletableObserver;
import com.quariren.android.rx.SilentSingleObserver;
import com.quariren.android.preference.FacebookAccountPreference;
import com.quariren.android.preference.SocialAccountPreference;
import com.quariren.android.utils.BackgroundTask;
import com.quariren.android.utils.TokenValidator;
import com.quariren.domain.exceptions.AccessTokenSocialAccountNotMatchingExistingSocialAccountException;
import com.quariren.domain.exceptions.ErrorMapper;
import com.quariren.domain.exceptions.SocialAccountAlreadyExistsException;
import com.quariren.domain.network.callback.NoOpCallback;
import com.quariren.domain.util.SocialAccountUtils;
import com.quariren.sdk.model.CurrentUser;
import com.quariren.sdk.model.UserSocialAccount;
import com.quariren.sdk.model.UserSocialAccountListResponse;

import io.reactivex.Completable;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class AbstractFacebookPreferenceActivity extends AppCompatPreferenceActivity {

    /**
     * Every logIn call receives this manager, and onActivityResult forwards each result to it; it
     * is created in onCreate and set to null in onDestroy.
     */
    private CallbackManager callbackManager;
    /**
     * The one dialog that may be on screen; each show method dismisses the previous dialog before
     * replacing this reference.
     */
    private AlertDialog dialog;
    /**
     * The preference the latest entry point acted on. Dialogs are only shown while it is non-null,
     * and the error paths reload it.
     */
    private final AtomicReference<FacebookAccountPreference> preference = new AtomicReference<>();
    /**
     * Used by handleLinkResult. An unsuccessful HTTP response is turned into an exception by
     * ErrorMapper and sent to onFailure, so HTTP errors and transport failures share one path; a
     * successful response does nothing here.
     */
    private final Callback<UserSocialAccount> linkCallback = new Callback<UserSocialAccount>() {
        @Override
        public void onResponse(final Call<UserSocialAccount> call, final Response<UserSocialAccount> response) {
            if (!response.isSuccessful()) {
                onFailure(call, ErrorMapper.fromResponse(response));
            }
        }

        @Override
        public void onFailure(final Call<UserSocialAccount> call, final Throwable t) {
            // SocialAccountAlreadyExistsException opens the already-exists dialog; any other error
            // reloads the preference.
            if (t instanceof SocialAccountAlreadyExistsException) {
                launchLogin();
            } else {
                onFacebookError();
            }
        }
    };

    /**
     * Used after a relogin in handleReconnectResult. Unlike linkCallback, every failure, mapped or
     * transport, only reloads the preference.
     */
    private final Callback<UserSocialAccount> refreshCallback = new Callback<UserSocialAccount>() {
        @Override
        public void onResponse(final Call<UserSocialAccount> call, final Response<UserSocialAccount> response) {
            if (!response.isSuccessful()) {
                onFailure(call, ErrorMapper.fromResponse(response));
            }
        }

        @Override
        public void onFailure(final Call<UserSocialAccount> call, final Throwable t) {
            onFacebookError();
        }
    };

    /**
     * Shows the already-exists dialog. Change deletes the server accounts and logs in again, while
     * Disconnect goes through disconnectOrPrompt; nothing is shown when no preference is stored.
     */
    private void launchLogin() {
        FacebookAccountPreference preference = this.preference.get();
        if (preference != null) {
            // Passing true drops the old dialog's dismiss listener before dismissing it, so
            // replacing a dialog fires no dismiss side effects.
            dismissDialog(true);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.social_account_fb_title)
                    .setMessage(R.string.social_account_fb_already_exists_error_message)
                    .setPositiveButton(R.string.social_account_fb_change, (dialogInterface, which) -> onAlreadyExistsChangeClicked(
                            dialogInterface, which))
                    .setNegativeButton(R.string.social_account_fb_disconnect,
                                       (dialogInterface, which) -> onAlreadyExistsDisconnectClicked(dialogInterface, which))
                    .show();
        }
    }

    private void onAlreadyExistsChangeClicked(DialogInterface dialogInterface, int which) {
        disconnectFacebook();
    }

    private void onAlreadyExistsDisconnectClicked(DialogInterface dialogInterface, int which) {
        disconnectOrPrompt();
    }

    /**
     * Same buttons and actions as launchLogin, with the not-matching message; reached when the
     * Facebook token's user differs from the linked account.
     */
    private void showNotMatchingDialog() {
        FacebookAccountPreference preference = this.preference.get();
        if (preference != null) {
            dismissDialog(true);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.social_account_fb_title)
                    .setMessage(R.string.social_account_fb_not_matching_message)
                    .setPositiveButton(R.string.social_account_fb_change, (dialogInterface, which) -> onNotMatchingChangeClicked(
                            dialogInterface, which))
                    .setNegativeButton(R.string.social_account_fb_disconnect, (dialogInterface, which) -> onNotMatchingDisconnectClicked(
                            dialogInterface, which))
                    .show();
        }
    }

    private void onNotMatchingChangeClicked(DialogInterface dialogInterface, int which) {
        disconnectFacebook();
    }

    private void onNotMatchingDisconnectClicked(DialogInterface dialogInterface, int which) {
        disconnectOrPrompt();
    }

    /**
     * canShow is the stored account's expiry flag, and when it is false no dialog appears.
     * Reconnect starts a fresh login, while Disconnect goes to disconnectOrPrompt.
     */
    private void showTokenExpiredDialog(boolean canShow) {
        if (!canShow) {
            return;
        }
        FacebookAccountPreference preference = this.preference.get();
        if (preference != null) {
            dismissDialog(true);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.pref_title_facebook)
                    .setMessage(R.string.social_account_fb_access_token_expired_message)
                    .setPositiveButton(R.string.social_account_fb_reconnect,
                                       (dialogInterface, which) -> onTokenExpiredReconnectClicked(
                                               dialogInterface, which))
                    .setNegativeButton(R.string.social_account_fb_disconnect,
                                       (dialogInterface, which) -> onTokenExpiredDisconnectClicked(dialogInterface, which))
                    .show();
        }
    }

    private void onTokenExpiredReconnectClicked(DialogInterface dialogInterface, int which) {
        startFacebookLogin();
    }

    private void onTokenExpiredDisconnectClicked(DialogInterface dialogInterface, int which) {
        disconnectOrPrompt();
    }

    /**
     * Only a dialog still on screen is dismissed. With clearListener false, any dismiss listener
     * still fires.
     */
    private void dismissDialog(boolean clearListener) {
        if (dialog != null && dialog.isShowing()) {
            if (clearListener) {
                dialog.setOnDismissListener(null);
            }
            dialog.dismiss();
        }
    }

    /**
     * Logs in with true as the boolean argument, whereas linkPreference passes false. The observer
     * disposes itself after its single success, which goes to handleLoginResult.
     */
    private void startFacebookLogin() {
        final Long userId = getCurrentUserId();
        if (userId == null) {
            return;
        }
        FacebookManager.getInstance()
                .logIn(this, callbackManager, true)
                .subscribeOn(getIoScheduler())
                .observeOn(getMainScheduler())
                .subscribe(new SilentSingleObserver<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        handleLoginResult(loginResult);
                        DisposableUtils.dispose(this);
                    }
                });
    }

    /**
     * A cancelled login ends quietly. Otherwise a profile refresh is started with its outcome
     * ignored, and the token is sent through linkFacebookAccount.
     */
    private void handleLoginResult(LoginResult t) {
        if (CancelledLoginResult.isCancelled(t)) {
            return;
        }
        final Long userId = getCurrentUserId();
        if (userId == null) {
            return;
        }
        // The empty handlers mean this subscription only triggers the refresh; its completion and
        // any error are discarded.
        buildProgressTransformer().subscribe(() -> { }, throwable -> { });
        linkFacebookAccount(userId, t.getAccessToken());
    }

    /**
     * Deletes the user's social accounts on the server and reconnects only on success. A mapped
     * HTTP error or a transport failure reloads the preference.
     */
    private void disconnectFacebook() {
        final Long userId = getCurrentUserId();
        if (userId == null) {
            return;
        }
        getUserRepository().deleteSocialAccounts(userId, new Callback<Void>() {
            @Override
            public void onResponse(final Call<Void> call, final Response<Void> response) {
                if (response.isSuccessful()) {
                    reconnectFacebook();
                } else {
                    onFailure(call, ErrorMapper.fromResponse(response));
                }
            }

            @Override
            public void onFailure(final Call<Void> call, final Throwable t) {
                onFacebookError();
            }
        });
    }

    /**
     * Calls FacebookManager.logOut before starting a new login with true; the result goes to
     * handleReconnectResult.
     */
    private void reconnectFacebook() {
        final Long userId = getCurrentUserId();
        if (userId == null) {
            return;
        }
        FacebookManager.getInstance().logOut();
        FacebookManager.getInstance().logIn(this, callbackManager, true)
                .subscribeOn(getIoScheduler())
                .observeOn(getMainScheduler())
                .subscribe(new SilentSingleObserver<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult t) {
                        handleReconnectResult(t);
                        DisposableUtils.dispose(this);
                    }
                });
    }

    /**
     * Works like handleLinkResult but reports through refreshCallback, so an already-exists error
     * here only reloads the preference instead of opening a dialog.
     */
    private void handleReconnectResult(LoginResult t) {
        if (CancelledLoginResult.isCancelled(t)) {
            return;
        }
        final Long userId = getCurrentUserId();
        if (userId == null) {
            return;
        }
        buildProgressTransformer().subscribe(() -> { }, throwable -> { });
        getUserRepository().getSocialAccount(userId, t.getAccessToken().getToken(), refreshCallback);
    }

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * The superclass chain runs first; then the Facebook SDK CallbackManager gets the same result
     * so that pending logIn calls can complete.
     */
    @Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override protected void onDestroy() {
        callbackManager = null;
        super.onDestroy();
    }

    /**
     * True when a user is loaded and the repository list holds a Facebook account.
     * addChangePasswordPreference returns the negation of the Facebook check, and both methods
     * return false when no user is loaded.
     */
    public boolean removeChangePasswordPreference() {
        final CurrentUser currentUser = getCurrentUser();
        List<UserSocialAccount> socialAccounts = createUserSubscriber();
        return currentUser != null && SocialAccountUtils.hasType(socialAccounts, UserSocialAccount.TypeEnum.FACEBOOK);
    }

    public boolean addChangePasswordPreference() {
        final CurrentUser currentUser = getCurrentUser();
        List<UserSocialAccount> socialAccounts = createUserSubscriber();
        return currentUser != null && !SocialAccountUtils.hasType(socialAccounts, UserSocialAccount.TypeEnum.FACEBOOK);
    }

    /**
     * True when a user is loaded and SocialAccountUtils judges the list a single unprotected
     * account, given the user's password flag. updatePreference and disconnectOrPrompt branch on
     * this.
     */
    public boolean findChangePasswordPreference() {
        final CurrentUser currentUser = getCurrentUser();
        List<UserSocialAccount> socialAccounts = createUserSubscriber();
        return currentUser != null && SocialAccountUtils.isSingleAccountUnprotected(socialAccounts, currentUser.isHasPassword());
    }

    /**
     * The preference is stored even when no user is loaded. The login is then started with false,
     * and its result goes to handleLinkResult.
     */
    public void linkPreference(final FacebookAccountPreference preference) {
        this.preference.set(preference);
        final Long userId = getCurrentUserId();
        if (userId == null) {
            return;
        }
        FacebookManager.getInstance().logIn(this, callbackManager, false)
                .subscribeOn(getIoScheduler())
                .observeOn(getMainScheduler())
                .subscribe(new SilentSingleObserver<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        handleLinkResult(loginResult);
                        DisposableUtils.dispose(this);
                    }
                });
    }

    private void handleLinkResult(LoginResult t) {
        if (CancelledLoginResult.isCancelled(t)) {
            return;
        }
        final Long userId = getCurrentUserId();
        if (userId == null) {
            return;
        }
        buildProgressTransformer().subscribe(() -> { }, throwable -> { });
        // The token string is checked through linkCallback, so a
        // SocialAccountAlreadyExistsException here opens the already-exists dialog.
        getUserRepository().getSocialAccount(userId, t.getAccessToken().getToken(), linkCallback);
    }

    /**
     * Returns FacebookManager's profile-refresh Completable on the io scheduler, observed on main;
     * nothing runs until a caller subscribes.
     */
    private Completable buildProgressTransformer() {
        return FacebookManager.getInstance().refreshProfile()
                .subscribeOn(getIoScheduler())
                .observeOn(getMainScheduler());
    }

    /**
     * The preference is stored only after a user id is found. When findChangePasswordPreference is
     * false, Facebook is logged out and the server accounts are deleted with no response handling.
     */
    public void updatePreference(final FacebookAccountPreference preference) {
        final Long userId = getCurrentUserId();
        if (userId == null) {
            return;
        }
        this.preference.set(preference);
        if (findChangePasswordPreference()) {
            preference.getActiveTitle();
        } else {
            FacebookManager.getInstance().logOut();
            getUserRepository().deleteSocialAccounts(userId, new NoOpCallback());
        }
    }

    /**
     * Both a stored preference and a user id are required. The posted task captures this
     * preference, so it acts on the preference seen now even if the field changes before the task
     * runs.
     */
    private void disconnectOrPrompt() {
        final Long userId = getCurrentUserId();
        final FacebookAccountPreference current = this.preference.get();
        if (current == null || userId == null) {
            return;
        }
        if (findChangePasswordPreference()) {
            lifecycleDispatcher.post(new BackgroundTask.NamedTask("displayNewPasswordDialog") {
                @Override
                public void run() {
                    current.getActiveTitle();
                }
            });
        } else {
            FacebookManager.getInstance().logOut();
            getUserRepository().deleteSocialAccounts(userId, new NoOpCallback());
        }
    }

    /**
     * Picks the Facebook entry from the list that createUserSubscriber returns.
     */
    public UserSocialAccount getAppCompatDelegate() {
        return SocialAccountUtils.findByType(createUserSubscriber(), UserSocialAccount.TypeEnum.FACEBOOK);
    }

    /**
     * Returns the repository's social account list directly, with no callback. The change-password
     * checks and the account lookups use it.
     */
    List<UserSocialAccount> createUserSubscriber() {
        return getUserRepository().getSocialAccounts();
    }

    /**
     * Only Facebook preferences are handled. The preference is stored, shouldUpdateToken is
     * evaluated, and only when that returns true does checkFacebookAccount run; any other
     * preference type returns false.
     */
    public boolean handlePreferenceClick(SocialAccountPreference preference) {
        if (preference instanceof FacebookAccountPreference) {
            this.preference.set((FacebookAccountPreference) preference);
            boolean tokenValid = isFacebookTokenValid();
            if (tokenValid) {
                checkFacebookAccount();
            }
            return tokenValid;
        }
        return false;
    }

    private boolean isFacebookTokenValid() {
        return shouldUpdateToken(getAppCompatDelegate(), AccessToken.getCurrentAccessToken());
    }

    /**
     * Decides whether checkFacebookAccount should run. An incomplete account is disconnected and
     * gives false. A missing or expired token gives true when the stored account is expired, and
     * otherwise starts a background login and gives false. A token for another user gives true.
     * Example: with a valid matching token and a stored account not expired, the result is false
     * and no server call is made, because && short-circuits.
     */
    private boolean shouldUpdateToken(UserSocialAccount account, AccessToken token) {
        boolean expired = SocialAccountUtils.isTokenExpired(account);
        if (SocialAccountUtils.isIncomplete(account)) {
            return handleCurrentPreference();
        }
        if (token == null) {
            // || short-circuits here, so connectSocialAccount runs only when the stored account is
            // not expired, and it always returns false.
            return expired || connectSocialAccount(account);
        }
        if (!TokenValidator.matches(account, token)) {
            // Facebook user does not match the linked account
            return true;
        } else if (FacebookManager.isTokenExpired(token)) {
            return expired || connectSocialAccount(account);
        } else {
            // With an expired stored account, handleAccessToken updates the server token and still
            // yields false.
            return expired && handleAccessToken(token);
        }
    }

    /**
     * Disconnects the stored preference and always returns false.
     */
    private boolean handleCurrentPreference() {
        return disconnectPreference(this.preference.get());
    }

    private void checkFacebookAccount() {
        updateTokenState(getAppCompatDelegate(), AccessToken.getCurrentAccessToken());
    }

    /**
     * The checks run in order. An expired Facebook token shows the expired dialog only if the
     * stored account is expired too. A mismatch shows the not-matching dialog. Otherwise an
     * expired stored account gets its server token updated, or the preference is disconnected when
     * no user is loaded.
     */
    private void updateTokenState(UserSocialAccount account, AccessToken token) {
        boolean expired = SocialAccountUtils.isTokenExpired(account);
        if (FacebookManager.isTokenExpired(token)) {
            showTokenExpiredDialog(expired);
        } else if (!TokenValidator.matches(account, token)) {
            showNotMatchingDialog();
        } else if (expired) {
            final Long userId = getCurrentUserId();
            if (userId == null) {
                disconnectPreference(this.preference.get());
            } else {
                updateFacebookToken(userId, token);
            }
        }
    }

    /**
     * Tolerates null; asks the preference to load its social accounts again.
     */
    private void reloadPreference(final FacebookAccountPreference preference) {
        if (preference != null) {
            preference.loadSocialAccounts();
        }
    }

    /**
     * Shared failure handler that reloads whichever preference is stored at the moment of failure.
     */
    private void onFacebookError() {
        FacebookAccountPreference preference = this.preference.get();
        reloadPreference(preference);
    }

    /**
     * Sends the token string to unlinkSocialAccount with a no-op callback, so the result and any
     * failure are ignored.
     */
    @UiThread private void updateFacebookToken(final Long userId, final AccessToken accessToken) {
        getUserRepository().unlinkSocialAccount(userId, accessToken.getToken(), new NoOpCallback());
    }

    /**
     * Sends the new login's token to unlinkSocialAccount. Mapped HTTP errors reach onFailure,
     * where a not-matching exception opens the not-matching dialog and any other error reloads the
     * preference; success does nothing.
     */
    private void linkFacebookAccount(Long userId, AccessToken accessToken) {
        getUserRepository().unlinkSocialAccount(userId, accessToken.getToken(), new Callback<Void>() {
            @Override public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, ErrorMapper.fromResponse(response));
                }
            }

            @Override public void onFailure(Call<Void> call, Throwable t) {
                if (t instanceof AccessTokenSocialAccountNotMatchingExistingSocialAccountException) {
                    showNotMatchingDialog();
                } else {
                    reloadPreference(preference.get());
                }
            }
        });
    }

    /**
     * Always returns false. The server update is a side effect, skipped when no user is loaded.
     */
    @UiThread private boolean handleAccessToken(AccessToken accessToken) {
        final Long userId = getCurrentUserId();
        if (userId == null) {
            return false;
        }
        updateFacebookToken(userId, accessToken);
        return false;
    }

    /**
     * Uses Schedulers.io and AndroidSchedulers.mainThread directly rather than the activity's
     * scheduler getters. It returns false at once, before the login completes; on completion the
     * stored preference is refreshed.
     */
    private boolean connectSocialAccount(UserSocialAccount account) {
        FacebookManager.getInstance().loginWithSocialAccount(this, account)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SilentCompletableObserver() {
                    @Override
                    public void onComplete() {
                        refreshPreference(preference.get());
                        DisposableUtils.dispose(this);
                    }
                });
        return false;
    }

    /**
     * When no user is loaded, no request is made, so the callback never fires.
     */
    public void loadSocialAccounts(final Callback<UserSocialAccountListResponse> callback) {
        final Long userId = getCurrentUserId();
        if (userId != null) {
            getUserRepository().listSocialAccounts(userId, callback);
        }
    }

    /**
     * A present preference unregisters its social listener; with none, Facebook is logged out
     * instead. It always returns false so that callers can return the result directly.
     */
    private boolean disconnectPreference(final FacebookAccountPreference preference) {
        if (preference != null) {
            preference.unregisterSocialListener();
        } else {
            FacebookManager.getInstance().logOut();
        }
        return false;
    }

    /**
     * Tolerates null; this is what connectSocialAccount calls on completion.
     */
    public void refreshPreference(final SocialAccountPreference preference) {
        if (preference != null) {
            preference.refreshState();
        }
    }

    /**
     * Passes the callback to listAllSocialAccounts unchanged, for every user rather than the
     * current id.
     */
    public void watchSocialAccounts(final Callback<UserSocialAccountListResponse> callback) {
        getUserRepository().listAllSocialAccounts(callback);
    }

    /**
     * Passes the callback to listMySocialAccounts unchanged.
     */
    public void unwatchSocialAccounts(final Callback<UserSocialAccountListResponse> callback) {
        getUserRepository().listMySocialAccounts(callback);
    }

}
