/*
 * Runs the user session: it sends login, registration and logout requests through UserApi, stores
 * the returned tokens in a TokenStore, and loads the current user before reporting success. All
 * login-type calls share one in-flight request guarded by loginInProgress. Each caller registers
 * in loginCallbacks, and the single loginCallback field fans the outcome out, so a call made while
 * another is pending rides on the first request and its arguments. Logout and revoke share
 * logoutCallbacks and logoutCallback in the same way. Any failure along the login chain notifies
 * callers and then calls clearSession.
 */
package com.quariren.domain.session;

import com.auth0.android.jwt.JWT;
import com.quariren.domain.auth.BaseTokenCache;
import com.quariren.domain.auth.TokenStore;
import com.quariren.domain.network.FixedCall;
import com.quariren.domain.exceptions.ErrorMapper;
import com.quariren.domain.repository.PagedRepository;
import com.quariren.domain.repository.UserRepository2;
import com.quariren.domain.repository.UserRepository;
import com.quariren.domain.repository.UserSocialAccountRepository;
import com.quariren.sdk.api.UserApi;
import com.quariren.sdk.client.ApiClient;
import com.quariren.sdk.model.BlacklistRelation;
import com.quariren.sdk.model.CurrentUser;
import com.quariren.sdk.model.LoginResponse;
import com.quariren.sdk.model.RefreshTokenRequestBody;
import com.quariren.sdk.model.UserByUserIdResponseBody;
import com.quariren.sdk.model.UserLoginRequestBody;
import com.quariren.sdk.model.UserLoginWithFacebookRequestBody;
import com.quariren.sdk.model.UserRegisterRequestBody;
import com.quariren.sdk.model.UserSocialAccountListResponse;

import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserSessionManager implements UserSession {

    /**
     * Every token read goes through this store, and clearSession empties it. The constructor
     * passes this session to it so it can reach getUserApi during a refresh.
     */
    private final TokenStore tokenStore;
    /**
     * Weak references, so a registered callback is not kept alive by this set. Cleared entries are
     * pruned whenever the set is iterated. A concurrent set, so a callback may register another
     * while the set is being notified.
     */
    private final Set<WeakReference<Callback<LoginResponse>>> loginCallbacks
            = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * The same weak, deduplicated registry as loginCallbacks, used by both logout and
     * revokeRefreshToken.
     */
    private final Set<WeakReference<Callback<Void>>> logoutCallbacks
            = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Set by compareAndSet(false, true) when a login, Facebook login or registration request
     * starts, and reset at the top of both loginCallback methods. While it is true, further calls
     * only register their callback.
     */
    private final AtomicBoolean loginInProgress = new AtomicBoolean(false);
    /**
     * Guards logout and revokeRefreshToken; only the logoutCallback field resets it.
     */
    private final AtomicBoolean logoutInProgress = new AtomicBoolean(false);

    /**
     * Created lazily by getUserRepository. clearSession drops it, so the next access builds a new
     * one.
     */
    private UserSocialAccountRepository userRepository;

    /**
     * setCurrentUser pushes into this only while an observer is subscribed, and a PublishSubject
     * replays nothing to later subscribers.
     */
    private final PublishSubject<CurrentUser> userSubject = PublishSubject.create();

    private final ApiClient apiClient;

    /**
     * Built from apiClient on first use by getUserApi, then reused.
     */
    private UserApi userApi;

    private final boolean loggingEnabled;

    /**
     * The source of getUserId and isLoggedIn. It is written by setCurrentUser and nulled by
     * clearSession.
     */
    private CurrentUser currentUser;

    /**
     * With enableLogging, full request and response bodies are logged through an interceptor added
     * to apiClient's HTTP client builder.
     */
    public UserSessionManager(TokenStore tokenStore, final boolean enableLogging) {
        this.tokenStore = tokenStore;
        this.loggingEnabled = enableLogging;
        this.apiClient = new ApiClient();

        if (enableLogging) {
            apiClient.getHttpClientBuilder()
                    .addInterceptor(new HttpLoggingInterceptor()
                            .setLevel(HttpLoggingInterceptor.Level.BODY));
        }

        this.tokenStore.setSession(this);
    }

    @Override
    public PublishSubject<CurrentUser> getUserUpdates() {
        return userSubject;
    }

    @Override
    public UserApi getUserApi() {
        if (userApi == null) {
            userApi = apiClient.createService(UserApi.class);
        }
        return userApi;
    }

    @Override
    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    /**
     * Uses the in-memory BaseTokenCache, so tokens are lost when the process ends, and logs
     * nothing.
     */
    public UserSessionManager() {
        this(new BaseTokenCache(), false);
    }

    /**
     * Returning null instead of an expired token is what makes AuthInterceptor refresh before
     * sending.
     */
    @Override
    public JWT getAccessToken() {
        //Validating token before return it
        return tokenStore.isValid() ? tokenStore.getAccessToken() : null;
    }

    @Override
    public String getRefreshToken() {
        return tokenStore.getRefreshToken();
    }

    @Override
    public String getPrivatePlaybackToken() {
        return tokenStore.getPrivatePlaybackToken();
    }

    @Override
    public CurrentUser getCurrentUser() {
        return currentUser;
    }

    @Override
    public Long getUserId() {
        return (currentUser != null) ? currentUser.getId() : null;
    }

    /**
     * Tokens are already saved during login, but this stays false until the current-user fetch
     * that follows succeeds.
     */
    @Override
    public boolean isLoggedIn() {
        return getUserId() != null;
    }

    /**
     * With PrefsTokenCache this can be true right after a restart, because the refresh token is
     * read back from preferences.
     */
    @Override
    public boolean hasRefreshToken() {
        return getRefreshToken() != null;
    }

    /**
     * The callback is registered before the guard. If another login is already pending, this
     * caller is told that request's outcome, and its own token is never sent.
     */
    @Override
    public void loginWithFacebook(String shortLivedAccessToken,
                                  Callback<LoginResponse> loginCallback) {
        addCallback(loginCallback, loginCallbacks);

        final UserLoginWithFacebookRequestBody requestBody
                = new UserLoginWithFacebookRequestBody().shortLivedAccessToken(shortLivedAccessToken);
        if (loginInProgress.compareAndSet(false, true)) {
            getUserApi().loginWithFacebook(requestBody).enqueue(this.loginCallback);
        }
    }

    /**
     * Adds a callback at most once, compared with equals, and drops entries whose callbacks were
     * collected while scanning. A null callback is ignored. Entries are held only weakly, so a
     * caller must keep its own reference to the callback to be notified.
     */
    private <T> void addCallback(Callback<T> callback, Set<WeakReference<Callback<T>>> callbacks) {
        if (callback == null) {
            return;
        }

        Iterator<WeakReference<Callback<T>>> iterator = callbacks.iterator();
        while (iterator.hasNext()) {
            Callback<T> next = iterator.next().get();
            if (next == null) {
                iterator.remove();
                continue;
            }

            if (next.equals(callback)) {
                return;
            }
        }

        callbacks.add(new WeakReference<>(callback));
    }

    /**
     * Same flow as the two-argument overload, but the request body also carries the email.
     */
    @Override
    public void loginWithFacebook(String shortLivedAccessToken,
                                  String email,
                                  Callback<LoginResponse> loginCallback) {
        addCallback(loginCallback, loginCallbacks);

        final UserLoginWithFacebookRequestBody requestBody
                = new UserLoginWithFacebookRequestBody().shortLivedAccessToken(shortLivedAccessToken)
                .email(email);
        if (loginInProgress.compareAndSet(false, true)) {
            getUserApi().loginWithFacebook(requestBody).enqueue(this.loginCallback);
        }
    }

    @Override
    public void login(String email,
                      String password,
                      Callback<LoginResponse> loginCallback) {

        addCallback(loginCallback, loginCallbacks);

        final UserLoginRequestBody requestBody
                = new UserLoginRequestBody().email(email).password(password);
        if (loginInProgress.compareAndSet(false, true)) {
            getUserApi().login(requestBody).enqueue(this.loginCallback);
        }
    }

    @Override
    public void register(String displayName,
                         String email,
                         String password,
                         String lang,
                         Callback<LoginResponse> registerCallback) {

        // Registration shares the login guard, callback set and loginCallback field. Its success
        // path therefore saves tokens and loads the current user exactly as login does.
        addCallback(registerCallback, loginCallbacks);

        if (loginInProgress.compareAndSet(false, true)) {
            getUserApi().register(new UserRegisterRequestBody()
                    .displayName(displayName)
                    .email(email)
                    .password(password)
                    .language(lang))
                    .enqueue(loginCallback);
        }
    }

    /**
     * Fetches the user, stores it with setCurrentUser, then waits for the social-accounts listing
     * before answering with the original user response, whatever that listing returns. A non-2xx
     * response is converted by ErrorMapper.fromResponse and sent to onFailure. Unlike login, a
     * failure here leaves the session intact.
     */
    @Override
    public void loadCurrentUser(final Callback<CurrentUser> callback) {
        UserRepository.Factory.create(this)
                .getCurrentUser2(new Callback<CurrentUser>() {

                    @Override
                    public void onResponse(Call<CurrentUser> call, Response<CurrentUser> response) {
                        if (response.isSuccessful()) {
                            setCurrentUser(response.body());
                            respondAfterFetchingSocialAccounts(callback, call, response);
                        } else {
                            onFailure(call,ErrorMapper.fromResponse(response));
                        }
                    }

                    @Override
                    public void onFailure(Call<CurrentUser> call, Throwable t) {
                        callback.onFailure(call,t);
                    }

                });
    }

    /**
     * On success, the caller gets an empty successful response that carries the raw HTTP response
     * of the user fetch. Both outcomes pass a null Call.
     */
    @Override
    public void refreshUser(final Callback<Void> callback) {
        loadCurrentUser(new Callback<CurrentUser>() {
            @Override
            public void onResponse(Call<CurrentUser> call, Response<CurrentUser> response) {
                callback.onResponse(null, Response.success((Void) null, response.raw()));
            }

            @Override
            public void onFailure(Call<CurrentUser> call, Throwable t) {
                callback.onFailure(null, t);
            }
        });
    }

    /**
     * The field is set even when the user is null. A subscribed observer receives the user, or an
     * error when the user is null.
     */
    private void setCurrentUser(CurrentUser currentUser) {
        this.currentUser = currentUser;
        if (userSubject.hasObservers()) {
            if (currentUser != null)
                userSubject.onNext(currentUser);
            else
                userSubject.onError(new NullPointerException("CurrentUser is null"));
        }
    }

    /**
     * Sends the stored refresh token to the server through UserRepository.logout2. Every outcome
     * reaches the logoutCallback field, which notifies registered callers and clears the session.
     */
    @Override
    public void revokeRefreshToken(final Callback<Void> refreshTokenCallback) {
        addCallback(refreshTokenCallback, logoutCallbacks);

        if (logoutInProgress.compareAndSet(false, true)) {
            final RefreshTokenRequestBody requestBody
                    = new RefreshTokenRequestBody().refreshToken(getRefreshToken());
            UserRepository.Factory.create(this).logout2(requestBody, logoutCallback);
        }
    }

    /**
     * Sends no logout request. It only schedules the logoutCallback field with an empty successful
     * response after 100 ms, which notifies callers and clears the local session. The calling
     * thread then blocks in shutdownExecutor, normally until that task has run.
     */
    @Override
    public void logout(final Callback<Void> logoutCallback) {
        addCallback(logoutCallback, logoutCallbacks);

        if (!logoutInProgress.get()) {
            logoutInProgress.set(true);

            // Serve the callback with an empty successful response after a short delay
            final Call<Void> call = new FixedCall<>(null);
            final Response<Void> response = Response.success(null);

            ScheduledExecutorService executor
                    = Executors.newSingleThreadScheduledExecutor();
            executor.schedule(new Runnable() {

                @Override
                public void run() {
                    runLogoutCallback(call, response);
                }
            }, 100, TimeUnit.MILLISECONDS);

            // wait small delay and shutdown executor
            shutdownExecutor(executor, 200, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Routes through the shared field, so the flag reset and clearSession happen exactly as for a
     * server logout.
     */
    private void runLogoutCallback(Call<Void> call, Response<Void> response) {
        this.logoutCallback.onResponse(call, response);
    }

    /**
     * Calling shutdown first does not cancel the scheduled logout task, because a
     * ScheduledThreadPoolExecutor runs delayed tasks already queued at shutdown by default. Each
     * wait lasts at most the given timeout, so the caller blocks for up to two timeouts in total.
     */
    private static void shutdownExecutor(ExecutorService pool, long timeout, TimeUnit unit) {
        // Disable new tasks from being submitted
        pool.shutdown();
        try {
            // Wait a while for existing tasks to terminate
            if (!pool.awaitTermination(timeout, unit)) {
                pool.shutdownNow(); // Cancel currently executing tasks
                // Wait a while for tasks to respond to being cancelled
                if (!pool.awaitTermination(timeout, unit))
                    System.err.println("Pool did not terminate");
            }
        } catch (InterruptedException ie) {
            // (Re-)Cancel if current thread also interrupted
            pool.shutdownNow();
        }
    }

    /**
     * Both requests start one after the other on the same UserRepository2, each reporting to its
     * own callback.
     */
    @Override
    public void loadFullLists(PagedRepository.ResultCallback<Collection<Long>> userIdsCallback,
                              PagedRepository.ResultCallback<Collection<BlacklistRelation>> blacklistCallback) throws NullPointerException {
        if (getUserId() != null) {
            UserRepository2 userRepository = UserRepository2.Factory.create(this);

            userRepository.fetchUserIds(getUserId(),userIdsCallback);


            userRepository.getBlacklist(getUserId(), blacklistCallback);
        } else {
            throw new NullPointerException("loadFullLists: userId can't be null");
        }
    }

    @Override
    public UserSocialAccountRepository getUserRepository() {
        if (userRepository == null) {
            userRepository = UserSocialAccountRepository.Factory.create(this);
        }
        return userRepository;
    }

    /**
     * BaseTokenCache catches its own IOException, clears the tokens and returns null when
     * refreshing fails.
     */
    @Override
    public JWT refreshAccessToken() throws IOException {
        return tokenStore.refreshAccessToken();
    }

    /**
     * The playback token is not required, so a response without one still counts as a complete
     * login.
     */
    private boolean hasTokens(LoginResponse loginResponse) {
        return loginResponse.getAccessToken() != null
                && loginResponse.getRefreshToken() != null;
    }

    /**
     * Delivers to every callback that is still reachable and prunes collected ones. Entries are
     * never removed after delivery, so a caller that keeps its callback is also told about later
     * logins.
     */
    private void notifyLoginResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
        Iterator<WeakReference<Callback<LoginResponse>>> iterator = loginCallbacks.iterator();
        while (iterator.hasNext()) {
            Callback<LoginResponse> next = iterator.next().get();
            if (next != null) {
                next.onResponse(call, response);
            } else {
                iterator.remove();
            }
        }
    }

    private void notifyLoginFailure(Call<LoginResponse> call, Throwable t) {
        Iterator<WeakReference<Callback<LoginResponse>>> iterator = loginCallbacks.iterator();
        while (iterator.hasNext()) {
            Callback<LoginResponse> next = iterator.next().get();
            if (next != null) {
                next.onFailure(call, t);
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * The flag is cleared before anything else, so a caller reacting to the outcome can start
     * another login. A non-2xx response is converted into an error and handled as a failure.
     */
    private final Callback<LoginResponse> loginCallback = new Callback<LoginResponse>() {

        @Override
        public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
            loginInProgress.set(false);
            if (response.isSuccessful()) {
                handleLoginResponse(call, response);
            } else {
                handleLoginError(call, response);
            }
        }

        @Override
        public void onFailure(Call<LoginResponse> call, Throwable t) {
            loginInProgress.set(false);
            handleLoginFailure(call, t);
        }
    };

    /**
     * Success requires a body with both an access and a refresh token, and a store that accepts
     * them. Anything else becomes a failure from ErrorMapper.loginResponseException, and the
     * session is cleared. On success only the user fetch starts here; callers hear nothing until
     * it finishes.
     */
    private void handleLoginResponse(final Call<LoginResponse> call,
                                     final Response<LoginResponse> response) {
        final LoginResponse loginResponse = response.body();
        if (loginResponse != null
                && hasTokens(loginResponse)) {

            if (tokenStore.save(loginResponse.getAccessToken(),
                    loginResponse.getRefreshToken(),
                    loginResponse.getPrivatePlaybackToken())) {

                UserRepository.Factory.create(this)
                        .getCurrentUser2(createCurrentUserCallback(call, response));
                return;
            }
        }

        handleLoginFailure(call, ErrorMapper.loginResponseException(call, response));
    }

    /**
     * Continues the login chain. A loaded user is stored and the original login call and response
     * are passed on. A non-2xx user response or a transport error turns the whole login into a
     * failure, which clears the tokens just saved.
     */
    private Callback<CurrentUser> createCurrentUserCallback(final Call<LoginResponse> call,
                                                            final Response<LoginResponse> response) {

        return new Callback<CurrentUser>() {

            @Override
            public void onResponse(Call<CurrentUser> userCall, Response<CurrentUser> userResponse) {
                if (userResponse.isSuccessful()) {
                    setCurrentUser(userResponse.body());
                    fetchSocialAccountsThenRespond(call, response);
                } else {
                    handleLoginFailure(call, ErrorMapper.currentUserResponseException(userCall, userResponse));
                }
            }

            @Override
            public void onFailure(Call<CurrentUser> userCall, Throwable t) {
                ErrorMapper.logError(t);
                handleLoginFailure(call, ErrorMapper.currentUserFailure(userCall, t));
            }
        };
    }

    /**
     * Waits for the social-accounts listing before notifying. Its success, its failure, and a user
     * without an id all end in notifyLoginResponse with the login's own call and response.
     */
    private void fetchSocialAccountsThenRespond(final Call<LoginResponse> call,
                                                final Response<LoginResponse> response) {
        final Long userId = (currentUser != null) ? currentUser.getId() : null;
        if (userId != null) {
            getUserRepository().listSocialAccounts(
                    userId,
                    new Callback<UserSocialAccountListResponse>() {

                        @Override
                        public void onResponse(Call<UserSocialAccountListResponse> listCall,
                                               Response<UserSocialAccountListResponse> listResponse) {
                            notifyLoginResponse(call, response);
                        }

                        @Override
                        public void onFailure(Call<UserSocialAccountListResponse> listCall,
                                              Throwable t) {
                            notifyLoginResponse(call, response);
                        }
                    });
        } else {
            notifyLoginResponse(call, response);
        }
    }

    /**
     * Single-callback counterpart of fetchSocialAccountsThenRespond, used by loadCurrentUser, with
     * the same rule that the listing's result never changes the answer.
     */
    private <T> void respondAfterFetchingSocialAccounts(final Callback<T> callback,
                                                        final Call<T> call,
                                                        final Response<T> response) {
        final Long userId = (currentUser != null) ? currentUser.getId() : null;
        if (userId != null) {
            getUserRepository().listSocialAccounts(
                    userId,
                    new Callback<UserSocialAccountListResponse>() {

                        @Override
                        public void onResponse(Call<UserSocialAccountListResponse> listCall,
                                               Response<UserSocialAccountListResponse> listResponse) {
                            callback.onResponse(call, response);
                        }

                        @Override
                        public void onFailure(Call<UserSocialAccountListResponse> listCall,
                                              Throwable t) {
                            callback.onResponse(call, response);
                        }
                    });
        } else {
            callback.onResponse(call, response);
        }
    }

    private void handleLoginError(final Call<LoginResponse> call,
                                  final Response<LoginResponse> response) {
        Throwable error = ErrorMapper.fromResponse(response);
        handleLoginFailure(call, error);
    }

    /**
     * Callers are notified before clearSession runs, so during onFailure the tokens and user are
     * still present.
     */
    private void handleLoginFailure(final Call<LoginResponse> call,
                                    final Throwable t) {
        notifyLoginFailure(call, t);
        clearSession();
    }

    /**
     * A failed logout still clears the local session, after callers have been told.
     */
    private void handleLogoutFailure(final Call<Void> call,
                                     final Throwable t) {
        notifyLogoutFailure(call, t);
        clearSession();
    }

    private void notifyLogoutFailure(Call<Void> call, Throwable t) {
        Iterator<WeakReference<Callback<Void>>> iterator = logoutCallbacks.iterator();
        while (iterator.hasNext()) {
            Callback<Void> next = iterator.next().get();
            if (next != null) {
                next.onFailure(call, t);
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Shared by revokeRefreshToken's server request and logout's scheduled local response. Every
     * outcome resets the flag and ends in clearSession.
     */
    private final Callback<Void> logoutCallback = new Callback<Void>() {

        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            logoutInProgress.set(false);
            if (response.isSuccessful()) {
                handleLogoutResponse(call, response);
            } else {
                handleLogoutError(call, response);
            }
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            logoutInProgress.set(false);
            handleLogoutFailure(call, t);
        }
    };

    private void handleLogoutResponse(final Call<Void> call,
                                      final Response<Void> response) {
        notifyLogoutResponse(call, response);
        clearSession();
    }

    /**
     * The repository clears its social accounts before it is dropped, and getUserRepository
     * creates one first if none exists. currentUser is nulled directly rather than through
     * setCurrentUser, so userSubject observers get no event.
     */
    public void clearSession() {
        getUserRepository().clearSocialAccounts();
        tokenStore.clear();
        currentUser = null;
        userRepository = null;
    }

    @Override
    public void fetchUser(Long userId, String version, Callback<UserByUserIdResponseBody> callback) {
        UserRepository2.Factory.create(this).resetPassword(userId, version, callback);
    }

    @Override
    public void fetchUserDetails(Long userId, String oldPass, String nePass, Callback<UserByUserIdResponseBody> callback) {
        UserRepository2.Factory.create(this).changePassword(userId, oldPass, nePass, callback);
    }

    /**
     * Same pruning delivery as notifyLoginResponse, for logout callers, who also stay registered
     * afterwards.
     */
    private void notifyLogoutResponse(Call<Void> call, Response<Void> response) {
        Iterator<WeakReference<Callback<Void>>> iterator = logoutCallbacks.iterator();
        while (iterator.hasNext()) {
            Callback<Void> next = iterator.next().get();
            if (next != null) {
                next.onResponse(call, response);
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * ErrorMapper.fromResponse converts the non-2xx response into a Throwable, which then takes
     * the failure path.
     */
    private void handleLogoutError(final Call<Void> call,
                                   final Response<Void> response) {
        Throwable error = ErrorMapper.fromResponse(response);
        handleLogoutFailure(call, error);
    }
}
