/*
 * Tests the profile and social screens as a freshly signed-up app user, with Peers standing in for
 * other users. The static helpers are shared with ProfileRulesTest: they reach profiles through
 * launch, search and the profile tab, click views, buttons or menu items, settle the main looper,
 * and return the latest dialog or activity. Results are checked on screen and, through the
 * server's API, from both sides of each relation. The helpers expect a signed-up session, because
 * me and myToken read the app's session.
 */
package com.quariren.android.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quariren.android.AppRun;
import com.quariren.android.R;
import com.quariren.android.activity.AuthenticatedWebViewActivity;
import com.quariren.android.activity.BlacklistListActivity;
import com.quariren.android.activity.FollowersListActivity;
import com.quariren.android.activity.FollowingsListActivity;
import com.quariren.android.activity.UserDetailActivity;
import com.quariren.android.activity.home.HomeActivity;
import com.quariren.android.engagement.blacklist.BlacklistCache;
import com.quariren.android.preference.QuarirenBlacklistPreference;
import com.quariren.android.session.UserSession;
import com.quariren.sdk.model.StoryItem;
import com.quariren.sdk.model.StreamEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile and social graph, run from the launcher through the screens a user takes. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    static String email() {
        // nanoTime keeps every test's account distinct.
        return "profile-" + System.nanoTime() + "@example.com";
    }

    /** Home → search → the peer's row → their profile. */
    static Activity openProfile(Peer peer) {
        Activity home = AppRun.launch();
        assertTrue(home instanceof HomeActivity);
        // Types the peer's name in search, moves the clock 300 ms so delayed work queued by the
        // text change runs, settles, then opens the first result row; the nanoTime in peer names
        // makes that row the peer.
        home.findViewById(R.id.homeSearch).performClick();
        Activity search = AppRun.follow(home);
        ((EditText) search.findViewById(R.id.search_src_text)).setText(peer.name);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        AppRun.settle();
        tall(search, R.id.userSearchRecyclerView).getChildAt(0).performClick();
        Activity profile = AppRun.follow(search);
        assertTrue(profile instanceof UserDetailActivity);
        return profile;
    }

    /** Lays the list out tall enough for all its rows, so that each row is bound and shown. */
    static RecyclerView tall(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // Measures and lays out at exactly 1080 by 20000 px, so the list binds every row it holds
        // and getChildAt reaches them all, e.g. 100 rows of 200 px.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** Launch → the profile tab: my own profile inside the home screen. */
    static Activity ownProfile() {
        Activity home = AppRun.launch();
        // The fourth bottom navigation item is the profile tab.
        home.findViewById(R.id.bottomNavigationFourthItem).performClick();
        AppRun.settle();
        tall(home, R.id.app_recyclerView);
        return home;
    }

    static Dialog click(View view) {
        view.performClick();
        AppRun.settle();
        // Returns the most recent dialog even when the click showed none, which may be an older
        // one; deleteMyStreamAndStoryItem compares against the earlier dialog for that reason.
        return ShadowDialog.getLatestDialog();
    }

    static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        AppRun.settle();
    }

    static Dialog menu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        AppRun.settle();
        return ShadowDialog.getLatestDialog();
    }

    static String action(Activity profile) {
        return ((TextView) profile.findViewById(R.id.profileActionButton)).getText().toString();
    }

    static String count(Activity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** The ids of the users listed by the server under one of a user's follow lists (followers or followed). */
    static List<Long> follows(long user, String type, String token) {
        List<Long> ids = new ArrayList<>();
        // Keeps the ids in the order of the server's data array, so the tests compare with ordered
        // lists.
        Peer.call("GET", "user-api/users/" + user + "/follows?type=" + type, token, null).getAsJsonObject()
                .getAsJsonArray("data").forEach(e -> ids.add(e.getAsJsonObject().get("id").getAsLong()));
        return ids;
    }

    static String myToken() {
        return UserSession.getGraph().getAccessToken().toString();
    }

    static long me() {
        return UserSession.getGraph().getUserId();
    }

    /** The profile grid's tile whose tag is of the given type. */
    static View tile(Activity activity, Class<?> tagType) {
        RecyclerView list = tall(activity, R.id.app_recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A StreamEntity looks in each row's stream content view, and any other type in the
            // story content view; the first view whose tag matches is returned, or null.
            View v = list.getChildAt(i).findViewById(tagType == StreamEntity.class ? R.id.streamItemProfileContent : R.id.storyItemProfileContent);
            if (v != null && tagType.isInstance(v.getTag())) return v;
        }
        return null;
    }

    @Test
    public void anotherUsersProfileShowsNameCountsAndStreams() {
        Peer peer = new Peer("Pia " + System.nanoTime());
        peer.storedStream("Pia replay");
        AppRun.signUp("Viewer", email(), "secret123");
        Activity profile = openProfile(peer);
        tall(profile, R.id.app_recyclerView);
        List<String> texts = AppRun.texts(profile);
        assertTrue(texts.toString(), texts.contains(peer.name) && texts.contains("Pia replay"));
        assertEquals("1", count(profile, R.id.profileStreamCount));
        assertEquals("Follow", action(profile));
    }

    @Test
    public void followRaisesTheCountAndUnfollowAfterTheDialogUndoesIt() {
        Peer peer = new Peer("Fay " + System.nanoTime());
        AppRun.signUp("Follower", email(), "secret123");
        Activity profile = openProfile(peer);
        // The follower count must go from 0 to 1 after one tap, and both sides of the relation are
        // checked, each with its owner's token.
        assertEquals("0", count(profile, R.id.profileFollowerCount));
        click(profile.findViewById(R.id.profileActionButton));
        assertEquals("1", count(profile, R.id.profileFollowerCount));
        assertEquals("Unfollow", action(profile));
        assertEquals(List.of(me()), follows(peer.id, "followers", peer.token));
        assertEquals(List.of(peer.id), follows(me(), "followed", myToken()));

        // A second tap, now on Unfollow, asks for confirmation with the peer's name.
        Dialog confirm = click(profile.findViewById(R.id.profileActionButton));
        assertEquals("Unfollow " + peer.name + "?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", count(profile, R.id.profileFollowerCount));
        assertEquals("Follow", action(profile));
        assertTrue(follows(me(), "followed", myToken()).isEmpty());
    }

    @Test
    public void followersAndFollowingsListsOpenProfiles() {
        Peer ann = new Peer("Ann " + System.nanoTime()), bob = new Peer("Bob " + System.nanoTime());
        // Bob and Ann follow each other, so Bob is both Ann's only follower and the only user she
        // follows.
        Peer.call("PUT", "user-api/users/" + bob.id + "/follows/" + ann.id, bob.token, null);
        Peer.call("PUT", "user-api/users/" + ann.id + "/follows/" + bob.id, ann.token, null);
        AppRun.signUp("Lister", email(), "secret123");
        Activity profile = openProfile(ann);
        profile.findViewById(R.id.profileFollowersContainer).performClick();
        Activity followers = AppRun.follow(profile);
        assertTrue(followers instanceof FollowersListActivity);
        assertTrue(AppRun.texts(followers).toString(), AppRun.texts(followers).contains(bob.name));
        ListView list = followers.findViewById(android.R.id.list);
        // The first and only row is Bob, so the tap must open his profile.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity bobs = AppRun.follow(followers);
        assertTrue(bobs instanceof UserDetailActivity);
        assertTrue(AppRun.texts(bobs).contains(bob.name));

        // Goes back to Ann's profile activity to open her following list.
        profile.findViewById(R.id.profileFollowingContainer).performClick();
        Activity followings = AppRun.follow(profile);
        assertTrue(followings instanceof FollowingsListActivity);
        assertTrue(AppRun.texts(followings).toString(), AppRun.texts(followings).contains(bob.name));
    }

    @Test
    public void blockHidesThemAndTheBlockedListUnblocks() {
        Peer peer = new Peer("Max " + System.nanoTime());
        AppRun.signUp("Blocker", email(), "secret123");
        Activity profile = openProfile(peer);
        press(menu(profile, R.id.app_action_block_user), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Unblock", action(profile));
        assertTrue(BlacklistCache.getInstance().isBlocked(peer.id));
        assertTrue(Peer.call("GET", "user-api/users/" + me() + "/blacklist-relations?type=blacklisted", myToken(), null).toString().contains(peer.name));

        AppRun.cameras();
        Activity home = ownProfile();
        home.findViewById(R.id.profileSettings).performClick();
        PreferenceActivity settings = (PreferenceActivity) AppRun.follow(home);
        ListView prefs = settings.getListView();
        // Finds the blacklist preference by its type and clicks it by position, with no row view.
        for (int i = 0; i < prefs.getAdapter().getCount(); i++) {
            if (prefs.getAdapter().getItem(i) instanceof QuarirenBlacklistPreference) prefs.performItemClick(null, i, i);
        }
        Activity blocked = AppRun.follow(settings);
        assertTrue(blocked instanceof BlacklistListActivity);
        assertTrue(AppRun.texts(blocked).toString(), AppRun.texts(blocked).contains(peer.name));
        ListView list = blocked.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppRun.settle();
        assertEquals(0, list.getAdapter().getCount());
        // After unblocking, the local cache and the server's blacklist must both have dropped the
        // peer.
        assertFalse(BlacklistCache.getInstance().isHidden(peer.id));
        assertFalse(Peer.call("GET", "user-api/users/" + me() + "/blacklist-relations?type=blacklisted", myToken(), null).toString().contains(peer.name));
    }

    @Test
    public void shareSendsTheProfileLink() {
        Peer peer = new Peer("Sue " + System.nanoTime());
        AppRun.signUp("Sharer", email(), "secret123");
        Activity profile = openProfile(peer);
        // Cleared first, so the next started activity is the share chooser and not an earlier
        // launch.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        menu(profile, R.id.app_action_share);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Check out " + peer.name + " on Quariren: " + AppRun.server().baseUrl() + "/pages/user-" + peer.id,
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deleteMyStreamAndStoryItem() {
        AppRun.signUp("Deleter", email(), "secret123");
        String stream = Peer.call("POST", "stream-api/streams", myToken(), "{\"title\":\"Old show\"}").getAsJsonObject().get("streamId").getAsString();
        AppRun.post("stub-admin/streams/" + stream, "{\"state\":\"stored\"}");
        String item = Peer.storyItem(myToken());
        Activity home = ownProfile();
        assertTrue(AppRun.texts(home).toString(), AppRun.texts(home).contains("Old show"));

        // The latest dialog is remembered before the long click, to prove the long click opened a
        // new one.
        Dialog confirm = ShadowDialog.getLatestDialog();
        tile(home, StreamEntity.class).performLongClick();
        assertTrue(ShadowDialog.getLatestDialog() != confirm);
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(tile(home, StreamEntity.class));
        assertFalse(AppRun.texts(home).contains("Old show"));
        // Deletion is confirmed on the server too: the user's stream search must no longer list
        // the id.
        assertFalse(Peer.call("GET", "stream-api/streams?search[userId][]=" + me(), myToken(), null).toString().contains(stream));

        // The story tile is deleted the same way, and the user's stories must no longer hold the
        // item.
        tile(home, StoryItem.class).performLongClick();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(tile(home, StoryItem.class));
        assertFalse(Peer.call("GET", "story-api/stories/" + me(), myToken(), null).toString().contains(item));
    }

    @Test
    public void earningsOpenTheConfiguredPageWithMyToken() {
        AppRun.signUp("Earner", email(), "secret123");
        // Marks the user as a paid broadcaster through the stub hook, so the earnings entry is
        // shown.
        AppRun.post("stub-admin/users/" + me(), "{\"isPaidBroadcaster\":true}");
        Activity home = ownProfile();
        home.findViewById(R.id.profileEarnings).performClick();
        Activity web = AppRun.follow(home);
        assertTrue(web instanceof AuthenticatedWebViewActivity);
        AppRun.settle();
        ShadowWebView shadow = shadowOf((WebView) web.findViewById(R.id.webView));
        // The web view must load the earnings page with the session token as a Bearer header.
        assertEquals(AppRun.server().baseUrl() + "/pages/earnings", shadow.getLastLoadedUrl());
        assertEquals("Bearer " + myToken(), shadow.getLastAdditionalHttpHeaders().get("Authorization"));
    }
}
