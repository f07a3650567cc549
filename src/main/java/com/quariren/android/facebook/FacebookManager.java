/*
 * Wraps the Facebook SDK behind a process-wide singleton and exposes its work as RxJava Singles
 * and Completables. These cover place search through the Graph API, log-in and log-out through the
 * shared LoginManager, and restoring a session from a stored social account. initialize() must run
 * before getInstance() returns anything but null, and release() drops the instance again. A
 * successful log-in and a social-account log-in both refresh the current Profile from the user
 * data of the current AccessToken. The static helpers parse search responses into Place objects
 * and test token expiry without needing the instance.
 */
package com.quariren.android.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.Utility;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.quariren.android.R;
import com.quariren.android.model.places.Place;
import com.quariren.android.utils.FacebookProfileUtils;
import com.quariren.sdk.model.UserSocialAccount;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {

    /**
     * Native app log-in that can fall back to other methods; used whenever useWeb is false.
     */
    public static final LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private static final LoginBehavior webLoginBehavior = LoginBehavior.WEB_VIEW_ONLY;
    public static final DefaultAudience defaultAudience = DefaultAudience.EVERYONE;

    public static final List<String> readPermissions = Arrays.asList("public_profile", "email");
    /**
     * One shared instance is emitted for every cancellation, so callers test it with
     * CancelledLoginResult.isCancelled instead of handling an error.
     */
    private static final LoginResult cancelledResult = new CancelledLoginResult();

    private static FacebookManager instance;

    public static FacebookManager getInstance() {
        return instance;
    }

    /**
     * Initialise the {@link FacebookManager} instance.
     *
     * @param application The base application instance.
     * @return An initialised facebook manager instance.
     */
    public static FacebookManager initialize(Application application) {
        // Only the first call creates the manager; later calls return the existing one and ignore
        // their argument.
        if (instance == null) {
            instance = new FacebookManager(application);
        }
        return instance;
    }

    public static void release() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Shared between searches: each new search cancels the previous task if it is still running,
     * so only the latest query is in flight.
     */
    private GraphRequestAsyncTask searchTask;

    private FacebookManager(@javax.annotation.Nonnull Application application) {
        // Runs once per manager: it starts app event logging, keeps SDK debug output off and asks
        // the SDK to limit event and data usage.
        AppEventsLogger.activateApp(application);
        FacebookSdk.setIsDebugEnabled(false);
        FacebookSdk.setLimitEventAndDataUsage(application.getApplicationContext(), true);
    }

    /**
     * Returns the objects in the top-level data array. Malformed JSON or a missing data key gives
     * an empty list, and an entry that is not an object is skipped, so a partly bad response still
     * yields its good entries.
     */
    private static List<JSONObject> parseDataObjects(String response) {
        JSONArray data = null;
        try {
            final JSONObject json = new JSONObject(response);
            data = json.getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final List<JSONObject> jsonObjects = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                try {
                    jsonObjects.add(data.getJSONObject(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObjects;
    }

    public static List<Place> parsePlaces(String response) {
        final List<Place> places = new ArrayList<>();
        final List<JSONObject> objects = parseDataObjects(response);
        for (JSONObject json : objects) {
            // Entries that Place.fromJson cannot turn into a place come back as null and are left
            // out of the result.
            Place place = Place.fromJson(json);
            if (place != null) {
                places.add(place);
            }
        }
        return places;
    }

    public static boolean isTokenExpired(AccessToken token) {
        return token == null || token.isExpired();
    }

    public Single<GraphResponse> searchPlaces(final Location location, final String query) {
        // The request is sent when the Single is subscribed, not when this method is called, and
        // the raw GraphResponse is emitted for the caller to parse.
        return Single.create((SingleOnSubscribe<GraphResponse>) emitter -> executeSearch(query, location, emitter));
    }

    private void executeSearch(String query, Location location, SingleEmitter emitter) throws Exception {
        GraphRequest.Callback requestCallback = emitter::onSuccess;
        if (searchTask != null && !searchTask.isCancelled()) {
            try {
                searchTask.cancel(true);
            } catch (Exception e) {
                com.crashlytics.android.Crashlytics.logException(e);
            }
        }
        searchTask = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "search",
                buildSearchParams(query, location),
                HttpMethod.GET,
                requestCallback)
                .executeAsync();
    }

    private Bundle buildSearchParams(String query, Location location) {
        Bundle parameters = new Bundle();
        parameters.putString("type", "place");
        // A text query takes precedence, and the location is used only when the query is null or
        // empty; with neither, only type and fields are sent.
        if (!Utility.isNullOrEmpty(query)) {
            parameters.putString("q", query);
        } else if (location != null) {
            // Locale.US keeps a dot as the decimal separator whatever the device locale, so
            // latitude 52.52 and longitude 13.405 become 52.520000,13.405000.
            parameters.putString("center", String.format(Locale.US,
                    "%f,%f", location.getLatitude(), location.getLongitude()));
            // Together with center, these limit the search to 10000 around the point and to at
            // most 100 results.
            parameters.putInt("distance", 10000);
            parameters.putInt("limit", 100);
        }

        // A HashSet has no fixed order, so the joined string, such as id,name,picture.type(large),
        // may list the fields in any order.
        Set<String> fields = new HashSet<>();
        fields.add("id");
        fields.add("name");
        fields.add("picture.type(large)");
        parameters.putString("fields", TextUtils.join(",", fields));
        return parameters;
    }


    public void logOut() {
        // Configuring first also resets the shared LoginManager to the native behavior, which an
        // earlier web log-in may have changed.
        final LoginManager loginManager = configureLoginManager(false);
        loginManager.logOut();
    }

    /**
     * Log in to facebook using the default read permissions.
     *
     * @param activity  The current activity.
     * @param callbacks Any callbacks associated with this session.
     * @param useWeb If true, force to use web, if available
     * @see FacebookManager#readPermissions
     */
    public Single<LoginResult> logIn(Activity activity, CallbackManager callbacks, boolean useWeb) {
        return logInWithPermissions(activity, callbacks, readPermissions, useWeb);
    }

    private Single<LoginResult> logInWithPermissions(Activity activity, CallbackManager callbacks,
                                                List<String> permissions, boolean useWeb) {
        // Nothing starts until subscription; each subscription registers its own callback and
        // launches a log-in.
        return Single.create((SingleOnSubscribe<LoginResult>) emitter -> performLogin(useWeb, activity, permissions, callbacks, emitter));
    }

    private void performLogin(boolean useWeb, Activity activity, List permissions,
                              CallbackManager callbackManager, SingleEmitter emitter) throws Exception {
        final LoginManager loginManager = configureLoginManager(useWeb);
        // Wrapped in a Runnable so the error handler can start the same log-in again with the same
        // manager, activity and permissions.
        final Runnable retry = () -> startLogin(loginManager, activity, permissions);
        // The callback is registered on callbackManager before the log-in starts, so the result
        // cannot arrive unheard.
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                handleResult(result);
            }

            private void handleResult(LoginResult result) {
                // Unregistering before emitting keeps a later log-in on the shared LoginManager
                // from reaching this finished emitter.
                loginManager.unregisterCallback(callbackManager);
                emitter.onSuccess(result);
                if (result != null) {
                    // The profile refresh runs after the result is already emitted, and both its
                    // completion and any error are ignored.
                    refreshProfile().subscribe(() -> { }, throwable -> { });
                }
            }

            @Override
            public void onCancel() {
                loginManager.unregisterCallback(callbackManager);
                // Cancellation is reported as success carrying the marker result, not as an error.
                emitter.onSuccess(cancelledResult);
            }

            @Override
            public void onError(@javax.annotation.Nonnull FacebookException error) {
                // A stale session breaks authorization: log out and try once more
                if (error instanceof FacebookAuthorizationException
                        && AccessToken.getCurrentAccessToken() != null) {
                    com.crashlytics.android.Crashlytics.logException(error);
                    // logOut clears the current token, so if the retry fails the same way the else
                    // branch ends the Single with that error.
                    logOut();
                    // The callback stays registered across the retry, so the second attempt's
                    // outcome reaches the same emitter.
                    retry.run();
                } else {
                    loginManager.unregisterCallback(callbackManager);
                    emitter.onError(error);
                }
            }
        });

        retry.run();
    }

    private static void startLogin(LoginManager loginManager, Activity activity, List permissions) {
        loginManager.logInWithReadPermissions(activity, permissions);
    }

    private static LoginManager configureLoginManager(boolean useWeb) {
        // LoginManager is a shared singleton, so these settings stay in effect for every later use
        // until changed again.
        final LoginManager loginManager = LoginManager.getInstance();
        loginManager.setDefaultAudience(defaultAudience);
        loginManager.setLoginBehavior(useWeb ? webLoginBehavior : loginBehavior);
        return loginManager;
    }

    public Completable loginWithSocialAccount(Context context, UserSocialAccount account) {
        final String appID = context.getResources().getString(R.string.facebook_app_id);
        // The access token is installed first and only then is the profile refreshed, since
        // refreshProfile reads the current token.
        return createAccessTokenCompletable(account.getSocialAccessToken(), appID, account.getSocialId()).andThen(refreshProfile());
    }

    /**
     * Create {@link AccessToken} completable.
     *
     * @param accessToken Access token.
     * @param appId Facebook APP id.
     * @param userId Facebook user id.
     */
    private Completable createAccessTokenCompletable(String accessToken, String appId, String userId) {
        return Completable.create((CompletableOnSubscribe) emitter -> applyAccessToken(accessToken, appId, userId, emitter));
    }

    /**
     * Set the current {@link AccessToken} and complete.
     *
     * @param accessToken Access token.
     * @param appId Facebook APP id.
     * @param userId Facebook user id.
     */
    private static void applyAccessToken(
            String accessToken, String appId, String userId, CompletableEmitter emitter) throws Exception {

        // Only the token string, app id and user id come from the account; the remaining five
        // constructor arguments are null.
        final AccessToken token = new AccessToken(
                accessToken, appId, userId, null, null, null, null, null);

        // This becomes the SDK-wide current token, which later Graph requests and refreshProfile
        // read.
        AccessToken.setCurrentAccessToken(token);
        emitter.onComplete();
    }

    /**
     * Update the facebook session profile
     */
    public Completable refreshProfile() {
        // Every outcome completes normally, including no token, an answer without an id and a
        // failed request, so chaining this with andThen never turns a profile problem into an
        // error.
        return Completable.create((CompletableOnSubscribe) emitter -> fetchProfile(emitter));
    }

    private void fetchProfile(CompletableEmitter emitter) throws Exception {

        final AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken == null) {
            emitter.onComplete();
            return;
        }
        Utility.getGraphMeRequestWithCacheAsync(accessToken.getToken(), new Utility.GraphMeRequestWithCacheCallback() {
            @Override
            public void onSuccess(JSONObject userInfo) {
                if (userInfo != null) {
                    // The profile is replaced only when the response carries an id; otherwise the
                    // existing current profile is kept.
                    if (FacebookProfileUtils.getStringId(userInfo) != null) {
                        final Profile profile = FacebookProfileUtils.parseProfile(userInfo);
                        Profile.setCurrentProfile(profile);
                        emitter.onComplete();
                    } else {
                        emitter.onComplete();
                    }
                } else {
                    emitter.onComplete();
                }
            }

            @Override
            public void onFailure(FacebookException error) {
                emitter.onComplete();
            }
        });
    }
}
