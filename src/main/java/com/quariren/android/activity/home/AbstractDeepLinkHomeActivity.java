/*
 * Routes incoming deep links to screens of the home activity. handleLaunch shows progress, and
 * when ensureLoggedIn returns false it tries the launch intent through handleViewIntent. If that
 * also returns false, it asks the Facebook SDK once per process for a deferred app link and checks
 * for a notification card. Every link source ends in handleUri, which splits a URI into scheme,
 * host and path segments and dispatches on them. It calls private openers or the abstract tab,
 * privacy, progress and user-data hooks that a subclass supplies. Each handled branch must hide
 * the progress indicator itself, either at once or when its asynchronous work finishes.
 */
package com.quariren.android.activity.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.facebook.applinks.AppLinkData;
import com.facebook.notifications.NotificationsManager;
import com.quariren.android.R;
import com.quariren.android.activity.AbstractFacebookBaseActivity;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.StoryEvent;
import com.quariren.android.configuration.ConfigurationManager;
import com.quariren.android.configuration.model.AppConfig;
import com.quariren.android.configuration.model.ServiceUrls;
import com.quariren.android.intent.IntentLauncher;
import com.quariren.android.invite.InviteHelper;
import com.quariren.android.invite.InviteSheet;
import com.quariren.android.network.ShareLinkResolver;
import com.quariren.android.network.ShareLinkResolver.ShareLinkCallback;
import com.quariren.android.session.UserSession;
import com.quariren.android.utils.Logger2;
import com.quariren.android.utils.StreamNavigator;
import com.quariren.domain.repository.StoryRepository;
import com.quariren.sdk.model.Story;
import com.quariren.sdk.model.StoryItem;

import java.net.URI;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class AbstractDeepLinkHomeActivity extends AbstractFacebookBaseActivity {
    private static final String TAG = "AbsDeepLinkHomeActivity";

    /**
     * Static, so the deferred-link lookup runs at most once per process, across every instance of
     * this activity and its subclasses.
     */
    private static boolean sDeferredLinkChecked;

    /**
     * Call this only once the views used by the progress and tab hooks exist. The &&
     * short-circuits: handleViewIntent runs only when ensureLoggedIn returns false. The deferred
     * link and the notification card are checked only when neither call returned true. On the
     * handled path progress stays visible here, because the chosen handleUri branch hides it.
     */
    protected void handleLaunch() {
        showProgress();

        if (!ensureLoggedIn() && !handleViewIntent()) {
            hideProgress();
            fetchDeferredLink();
            // Check Facebook Notifications.
            NotificationsManager.presentCardFromNotification(this);
        }
    }

    /**
     * Expands a short link through ShareLinkResolver and feeds the expanded URL back into
     * handleUri. Both callbacks arrive on a worker thread, so each moves to the UI thread before
     * touching views. A handled expansion leaves progress to its branch, an unhandled one just
     * hides progress, and a failure also shows an error toast.
     */
    private void resolveShortLink(final String shortenedUrl) {
        ShareLinkCallback callback = new ShareLinkCallback() {
            @Override
            @WorkerThread public void onSuccess(String expandedUrl) {
                URI expandedUri = URI.create(expandedUrl);
                runOnUiThread(() -> {
                    final boolean handled = handleUri(expandedUri);
                    if (!handled) {
                        finishSuccess();
                    }
                });
            }

            private void finishSuccess() {
                hideProgress();
            }

            @Override
            @WorkerThread public void onFailure() {
                runOnUiThread(() -> finishFailure());
            }

            private void finishFailure() {
                hideProgress();
                showToastWithDuration(R.string.an_error_occurred, Toast.LENGTH_SHORT);
            }
        };
        ShareLinkResolver.resolveShareLink(shortenedUrl, callback);
    }

    /**
     * An empty id is ignored, and progress is not hidden here in either case. Ids from the
     * web-link branches may carry a "p/" prefix, which is passed through as part of the id.
     */
    private void openStream(final String id) {
        if (TextUtils.isEmpty(id)) return;
        Logger2.info(TAG, "streamId: " + id);
        StreamNavigator.startStream(this, getSocialAccounts(), id, "deeplink", "fromPush");
    }

    /**
     * Shows the invite sheet. handleUri's specific invite branches call one of the share helpers
     * below right after it, and each helper hides progress again.
     */
    private void openInvite() {
        Logger2.info(TAG, "openInvite");
        InviteSheet.show(this);
        hideProgress();
    }

    private void openFbInvite() {
        Logger2.info(TAG, "openFbInvite");
        InviteHelper.shareOnFacebook(this);
        hideProgress();
    }

    private void openMessengerInvite() {
        Logger2.info(TAG, "openMessengerInvite");
        InviteHelper.shareOnMessenger(this);
        hideProgress();
    }

    private void openWhatsappInvite() {
        Logger2.info(TAG, "openWhatsappInvite");
        InviteHelper.shareOnWhatsapp(this);
        hideProgress();
    }

    private void openGoogleInvite() {
        Logger2.info(TAG, "openGoogleInvite");
        InviteHelper.shareOnGoogle(this);
        hideProgress();
    }

    private void openMoreInvite() {
        Logger2.info(TAG, "openMoreInvite");
        InviteHelper.shareOnOther(this);
        hideProgress();
    }

    protected abstract void openProfileTab();

    protected abstract void openHomeTab();

    protected abstract void openPopularTab();

    protected abstract void openFriendsTab();

    /**
     * Only a string that Long.parseLong accepts launches the user detail screen. For example, "42"
     * opens user 42, while "abc" or null leaves userId null and nothing is launched. Progress is
     * hidden in both cases.
     */
    public void openProfile(final String userIdString) {
        Logger2.info(TAG, "userIdString: " + userIdString);

        Long userId = null;
        try {
            userId = Long.parseLong(userIdString);
        } catch (NumberFormatException e) {
            // No handling
        }
        if (userId != null) {
            IntentLauncher.startUserDetail(this, userId, "profile-deeplink");
        }
        hideProgress();
    }

    /**
     * Serves the golive-resume deep link by reading the recorder-resume bundle from the launch
     * intent. A missing bundle is only logged, and null is still passed on to
     * IntentLauncher.startRecorderWithNotification.
     */
    public void onRecoverySent() {
        Logger2.info(TAG, "openGoLiveResume");
        final Bundle bundle = getIntent()
                .getBundleExtra("com.quariren.android.EXTRA_RECORDER_RESUME_NOTIFICATION");
        if (bundle == null) {
            Logger2.warn(TAG, "bundle is lost......");
        }

        IntentLauncher.startRecorderWithNotification(this, bundle);
        hideProgress();
    }

    /**
     * Parses the id, then loads the story asynchronously through a StoryRepository built from the
     * session graph. A non-numeric id hides progress at once and returns. Otherwise progress is
     * hidden in whichever callback runs.
     */
    private void openStory(String s) {
        Long storyId;
        try {
            storyId = Long.parseLong(s);
        } catch (NumberFormatException e) {
            hideProgress();
            return;
        }

        Callback<Story> cb = new Callback<Story>() {
            @Override public void onResponse(Call<Story> call, Response<Story> response) {
                // The activity may be finishing when the response arrives. Returning here skips
                // both launching and hiding progress on a screen that is going away.
                if (isFinishing()) return;
                Story story = response.body();
                List<StoryItem> storyItems = story != null ? story.getItems() : null;
                // The story screen opens only when the body exists and has at least one item. A
                // null body, a null list or an empty list just hides progress.
                if (storyItems != null && !storyItems.isEmpty()) {
                    // Orders the items oldest first by createdAt before the story screen is
                    // started.
                    Collections.sort(storyItems, (a, b) ->
                            a.getCreatedAt().compareTo(b.getCreatedAt()));
                    AnalyticsRegistry.INSTANCE.getTracker()
                            .track(new StoryEvent.ViewEvent(StoryEvent.ViewEvent.Screen.PUSH));
                    IntentLauncher.startStory(AbstractDeepLinkHomeActivity.this, story);
                }
                hideProgress();
            }

            @Override public void onFailure(Call<Story> call, Throwable t) {
                hideProgress();
            }
        };

        StoryRepository.Factory.create(UserSession.getGraph()).getStory(storyId, cb);
    }

    /**
     * The flag is set before the asynchronous fetch starts, so another instance created while the
     * fetch is pending won't start a second one. The SDK callback may arrive off the UI thread,
     * hence the runOnUiThread hop before handleUri.
     */
    private void fetchDeferredLink() {
        if (!sDeferredLinkChecked) {
            sDeferredLinkChecked = true;
            final AbstractDeepLinkHomeActivity self = this;
            AppLinkData.fetchDeferredAppLinkData(this,
                    data -> self.runOnUiThread(() -> self.handleAppLinkData(data)));
        }
    }

    /**
     * A null result means there is no deferred link. Any failure converting the target into a
     * java.net.URI, or while handling it, is swallowed, and handleUri's result is ignored.
     */
    private void handleAppLinkData(AppLinkData adata) {
        if (adata == null) return;
        try {
            handleUri(new URI(adata.getTargetUri().toString()));
        } catch (Exception ignore) {
        }
    }

    /**
     * Accepts the launch intent only when it has data and an action that is ACTION_VIEW or starts
     * with "com.facebook.application". Returns handleUri's verdict, or false when the intent
     * doesn't qualify or anything throws.
     */
    private boolean handleViewIntent() {
        try {
            final Intent it = getIntent();
            final String action = it.getAction();
            final String dataString = it.getDataString();

            Logger2.info(TAG, "intent: " + it);
            Logger2.info(TAG, "action: " + action);
            Logger2.info(TAG, "data: " + dataString);

            if (!TextUtils.isEmpty(dataString) && !TextUtils.isEmpty(action) && (
                    Intent.ACTION_VIEW.equals(action)
                 || action.startsWith("com.facebook.application"))) {
                // set data to null to avoid handling it again
                it.setData(null);
                return handleUri(URI.create(dataString));
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return false;
    }

    protected abstract void setPrivacy(boolean isPrivate);

    /**
     * @return True if the URI was handled.
     */
    private boolean handleUri(URI uri) {
        if (uri == null) return false;

        Logger2.info(TAG, "handleDeeplLinkingUri: " + uri);

        try {
            final String scheme = uri.getScheme();
            final String domain = uri.getHost();
            final String[] path = uri.getPath().replaceFirst("/", "").split("/");

            Logger2.info(TAG, "URI scheme: " + scheme);
            Logger2.info(TAG, "URI domain: " + domain);

            for (int i = 0; i < path.length; i++) {
                Logger2.info(TAG, "URI path[" + i + "]: " + path[i]);
            }

            // A null scheme or host throws here or in the branches and ends in the catch with
            // false. Branch order matters: specific invite paths such as "fb" are tested before
            // the bare invite branch, which would otherwise claim them.
            if (scheme.equals(getString(R.string.deep_link_scheme_1)) ||
                scheme.equals(getString(R.string.deep_link_scheme_2))) {
                /*
                 * In case we were launched from an external app with a specific Deep URI
                 * (e.g. scheme://golive) trigger the related operation and return immediately.
                 */
                if (domain.equals("stream") && path.length >= 2 &&
                        path[0].equals("show") && !TextUtils.isEmpty(path[1])) {
                    /* scheme://stream/show/:streamId */
                    openStream(path[1]);
                    return true;
                } else if (domain.equals("a") && path.length >= 2 &&
                        path[0].equals("s") && !TextUtils.isEmpty(path[1])) {
                    /* scheme://a/s/:streamId */
                    openStream(path[1]);
                    return true;
                } else if (domain.equals("stream") && path.length >= 2 &&
                        path[0].equals("manage") && !TextUtils.isEmpty(path[1])) {
                    openStream(path[1]);
                    return true;
                } else if (domain.equals("user") && path.length >= 2 &&
                        path[0].equals("show") && !TextUtils.isEmpty(path[1])) {
                    /* scheme://user/show/:userId */
                    openProfile(path[1]);
                    return true;
                } else if (domain.equals("a") && path.length >= 2 &&
                        path[0].equals("u") && !TextUtils.isEmpty(path[1])) {
                    /* scheme://a/u/:userId */
                    openProfile(path[1]);
                    return true;
                } else if (domain.equals("stream") && path.length >= 1 && path[0].equals("list")) {
                    hideProgress();
                    return true;
                } else if (domain.equals("golive")) {
                    setPrivacy(false);
                    hideProgress();
                    return true;
                } else if (domain.equals("golive-resume")) {
                    onRecoverySent();
                    return true;
                } else if (domain.equals("invite") && path.length >= 1 && path[0].equals("fb")) {
                    openInvite();
                    openFbInvite();
                    return true;
                } else if (domain.equals("invite") && path.length >= 1 && path[0].equals("messenger")) {
                    openInvite();
                    openMessengerInvite();
                    return true;
                } else if (domain.equals("invite") && path.length >= 1 && path[0].equals("whatsapp")) {
                    openInvite();
                    openWhatsappInvite();
                    return true;
                } else if (domain.equals("invite") && path.length >= 1 && path[0].equals("google")) {
                    openInvite();
                    openGoogleInvite();
                    return true;
                } else if (domain.equals("invite") && path.length >= 1 && path[0].equals("more")) {
                    openInvite();
                    openMoreInvite();
                    return true;
                } else if (domain.equals("invite")) {
                    openInvite();
                    return true;
                /* scheme://section/now or scheme://a/now */
                } else if ((domain.equals("section") || domain.equals("a")) &&
                        path.length >= 1 && path[0].equals("now")) {
                    openHomeTab();
                    hideProgress();
                    return true;
                /* scheme://section/top or scheme://a/top */
                } else if ((domain.equals("section") || domain.equals("a")) &&
                        path.length >= 1 && path[0].equals("top")) {
                    openPopularTab();
                    hideProgress();
                    return true;
                /* scheme://section/friends or scheme://a/friends */
                } else if ((domain.equals("section") || domain.equals("a")) &&
                        path.length >= 1 && path[0].equals("friends")) {
                    openFriendsTab();
                    hideProgress();
                    return true;
                } else if (domain.equals("section") && path.length >= 1 && path[0].equals("profile")) {
                  openProfileTab();
                  hideProgress();
                  return true;
                } else if (domain.equals("buy-coins")) {
                    openProfileTab();
                    IntentLauncher.startBuyCoins(this);
                    hideProgress();
                    return true;
                } else if (domain.equals("story") && path.length >= 1 && !TextUtils.isEmpty(path[0])) {
                    openStory(path[0]);
                    return true;
                } else if (isAllowedDomain(domain)) {
                    // The domain matches the configured logout hook.
                    fetchUserData();
                    return true;
                } else {
                    // Unknown hosts under the app schemes throw, so the catch below logs them and
                    // the method returns false.
                    throw new Exception("domain " + domain + " not valid");
                }
            } else if ((scheme.equals("http") || scheme.equals("https")) &&
                    (domain.equals("fb.videoapp.example") ||
                    domain.equals("www.videoapp.example") ||
                    domain.equals("www-dvp.videoapp.example") ||
                    domain.equals("videoapp.example"))) {
                // This "p" variant must be tested before the plain canvas/stream/show check. For
                // /canvas/stream/show/p/abc.html that check would also match, with path[3] "p",
                // and open stream "p". Here it opens "p/abc", keeping only the text before the
                // first dot of the last segment.
                if (path.length >= 5 && !TextUtils.isEmpty(path[4]) &&
                        matchPath(path, "canvas", "stream", "show", "p")) {
                    openStream("p/" + path[4].split("\\.")[0]);
                    return true;
                } else if (path.length >= 4 && !TextUtils.isEmpty(path[3]) &&
                        (matchPath(path, "canvas", "stream", "show") ||
                        matchPath(path, "mobile", "stream", "show"))) {
                    openStream(path[3].split("\\.")[0]);
                    return true;
                } else if (path.length >= 4 && !TextUtils.isEmpty(path[3]) &&
                        matchPath(path, "stream", "show", "p")) {
                    openStream("p/" + path[3].split("\\.")[0]);
                    return true;
                } else if (path.length >= 3 && !TextUtils.isEmpty(path[2]) &&
                        matchPath(path, "stream", "show")) {
                    openStream(path[2].split("\\.")[0]);
                    return true;
                } else if (path.length >= 3 && !TextUtils.isEmpty(path[2]) &&
                        matchPath(path, "stream", "manage")) {
                    openStream(path[2].split("\\.")[0]);
                    return true;
                }
            } else if ((scheme.equals("http") || scheme.equals("https")) &&
                    (domain.equals("videoapp-site.example") ||
                    domain.equals("www.videoapp-site.example"))) {
                if (path.length >= 3 && !TextUtils.isEmpty(path[2]) &&
                        matchPath(path, "a", "s")) {
                    /* /a/s/:streamId */
                    openStream(path[2].split("\\.")[0]);
                    return true;
                } else if (path.length >= 3 && !TextUtils.isEmpty(path[2]) &&
                        matchPath(path, "a", "u")) {
                    /* /a/u/:userId */
                    openProfile(path[2].split("\\.")[0]);
                    return true;
                /* /a/now */
                } else if (path.length >= 2 && matchPath(path, "a", "now")) {
                    openHomeTab();
                    hideProgress();
                    return true;
                /* /a/top */
                } else if (path.length >= 2 && matchPath(path, "a", "top")) {
                    openPopularTab();
                    hideProgress();
                    return true;
                /* /a/friends */
                } else if (path.length >= 2 && matchPath(path, "a", "friends")) {
                    openFriendsTab();
                    hideProgress();
                    return true;
                }
            } else if ((scheme.equals("http") || scheme.equals("https")) &&
                    domain.equals("vlink.example")) {
                // Any non-empty first segment on the short-link host sends the whole URI, query
                // included, for expansion. handleUri then runs again on the expanded URL.
                if (path.length >= 1 && !TextUtils.isEmpty(path[0])) {
                    resolveShortLink(uri.toString());
                    return true;
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        // Reached for an unmatched web path, an unknown scheme or host, or any exception. Callers
        // then treat the URI as unhandled.
        return false;
    }

    /**
     * Compares the host, ignoring case, with the host of the configured logout hook. A missing
     * configuration, missing service URLs or a missing hook gives false.
     */
    private boolean isAllowedDomain(String domain) {
        if (domain == null) return false;
        ConfigurationManager cm = ConfigurationManager.getInstance();
        AppConfig config = cm.getConfiguration();
        ServiceUrls serviceUrls = config != null ? config.getServiceUrls() : null;
        final String logoutUrl = serviceUrls != null ? serviceUrls.getLogoutHook() : null;
        return logoutUrl != null &&
                Uri.parse(logoutUrl)
                        .buildUpon()
                        .build()
                        .getHost()
                        .equalsIgnoreCase(domain);
    }

    /**
     * Checks whether the URI path starts with the expected segments.
     *
     * @param path          the URI paths
     * @param expectedPath  the expected path
     * @return true if matches
     */
    private boolean matchPath(String[] path, String...expectedPath) {
        // Prefix test, case-sensitive. For example, ["a", "s", "123"] matches ("a", "s") but not
        // ("a", "u"), and a path shorter than the expected segments never matches.
        if (path == null || expectedPath == null ||
                path.length < expectedPath.length) return false;
        for (int i = 0; i < expectedPath.length; i++) {
            if (!path[i].equals(expectedPath[i])) return false;
        }
        return true;
    }

    /**
     * Called when a deep-link host under an app scheme matches the configured logout hook.
     */
    protected abstract void fetchUserData();

    /**
     * Must run on the UI thread. handleUri branches call hideProgress once their work is done or
     * handed off.
     */
    @UiThread
    abstract void showProgress();

    @UiThread
    abstract void hideProgress();

    /**
     * The view handed to StreamNavigator.startStream whenever a deep link opens a stream.
     */
    abstract View getSocialAccounts();
}
