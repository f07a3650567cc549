/*
 * Covers the rules and error paths behind the profile flows. Each test creates Peers and a fresh
 * app user, sets up block, follow or mute relations directly on the server, then drives the app
 * with ProfileTest's static helpers. It checks both what the screen shows and what the server then
 * holds. The server is started once before all tests.
 */
package com.quariren.android.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.quariren.android.AppRun;
import com.quariren.android.R;
import com.quariren.android.activity.BlacklistListActivity;
import com.quariren.sdk.model.StoryItem;
import com.quariren.sdk.model.StreamEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.quariren.android.profile.ProfileTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths the profile jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void aUserWhoBlockedMeClosesTheirProfileWithTheKickedMessage() {
        Peer peer = new Peer("Zoe " + System.nanoTime());
        AppRun.signUp("Unwanted", email(), "secret123");
        // The peer blocks the app user on the server before the profile opens, so the profile must
        // close itself right away and show the kicked toast.
        Peer.call("PUT", "user-api/users/" + peer.id + "/block-relations/" + me(), peer.token, null);
        Activity profile = openProfile(peer);
        assertTrue(profile.isFinishing());
        assertEquals(profile.getString(R.string.app_player_user_kicked_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storyItemsShowOnlyToFollowers() {
        Peer followed = new Peer("Ida " + System.nanoTime()), other = new Peer("Ola " + System.nanoTime());
        // Both peers post a story item, but the app user follows only one of them; only that
        // profile's grid may show a story tile.
        Peer.storyItem(followed.token);
        Peer.storyItem(other.token);
        AppRun.signUp("Fan", email(), "secret123");
        Peer.call("PUT", "user-api/users/" + me() + "/follows/" + followed.id, myToken(), null);
        assertNotNull(tile(openProfile(followed), StoryItem.class));
        assertNull(tile(openProfile(other), StoryItem.class));
    }

    @Test
    public void onlyMyOwnProfileOffersDeletionCoinsAndNoBlocking() {
        Peer other = new Peer("Ola " + System.nanoTime());
        other.storedStream("Ola replay");
        AppRun.signUp("Owner", email(), "secret123");
        Activity others = openProfile(other);
        // performLongClick returns false when nothing handled the long press, so another user's
        // stream tile offers no deletion.
        assertFalse(tile(others, StreamEntity.class).performLongClick());
        assertEquals(View.GONE, others.findViewById(R.id.profileCoins).getVisibility());
        assertTrue(shadowOf(others).getOptionsMenu().findItem(R.id.app_action_block_user).isVisible());

        // My own profile is the home screen's profile tab, where coins show, earnings stay hidden
        // for a user not marked as paid, and the block item is hidden.
        Activity home = ownProfile();
        assertEquals(View.VISIBLE, home.findViewById(R.id.profileCoins).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.profileEarnings).getVisibility());
        assertEquals("My wallet", action(home));
        assertFalse(shadowOf(home).getOptionsMenu().findItem(R.id.app_action_block_user).isVisible());
    }

    @Test
    public void cancellingTheUnfollowDialogKeepsFollowing() {
        Peer peer = new Peer("Kim " + System.nanoTime());
        AppRun.signUp("Loyal", email(), "secret123");
        Peer.call("PUT", "user-api/users/" + me() + "/follows/" + peer.id, myToken(), null);
        Activity profile = openProfile(peer);
        assertEquals("Unfollow", action(profile));
        // The negative button cancels: the label, the follower count of 1 and the server's follow
        // list must all stay as they were.
        press(click(profile.findViewById(R.id.profileActionButton)), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Unfollow", action(profile));
        assertEquals("1", count(profile, R.id.profileFollowerCount));
        assertEquals(List.of(peer.id), follows(me(), "followed", myToken()));
    }

    @Test
    public void deletingAStreamTheServerNoLongerHasShowsAnErrorAndKeepsIt() {
        AppRun.signUp("Late", email(), "secret123");
        String stream = Peer.call("POST", "stream-api/streams", myToken(), "{\"title\":\"Gone show\"}").getAsJsonObject().get("streamId").getAsString();
        AppRun.post("stub-admin/streams/" + stream, "{\"state\":\"stored\"}");
        Activity home = ownProfile();
        // The stream is deleted on the server after the grid has loaded, so the tile is stale;
        // confirming the delete in the app must then fail with the error toast and leave the tile
        // in place.
        Peer.call("DELETE", "stream-api/streams/" + stream, myToken(), null);
        tile(home, StreamEntity.class).performLongClick();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(home.getString(R.string.an_error_occurred), ShadowToast.getTextOfLatestToast());
        assertNotNull(tile(home, StreamEntity.class));
    }

    @Test
    public void theBlockedListUnmutesMutedUsers() {
        Peer peer = new Peer("Mo " + System.nanoTime());
        AppRun.signUp("Muter", email(), "secret123");
        Peer.call("PUT", "user-api/users/" + me() + "/mute-relations/" + peer.id, myToken(), null);
        // The blocked list is started directly; a muted user appears in it, and tapping the row
        // unmutes them.
        Activity blocked = Robolectric.buildActivity(BlacklistListActivity.class).setup().get();
        AppRun.settle();
        assertTrue(AppRun.texts(blocked).contains(peer.name));
        ListView list = blocked.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppRun.settle();
        assertEquals(0, list.getAdapter().getCount());
        // The server's mute list must come back as an empty data array.
        assertEquals("[]", Peer.call("GET", "user-api/users/" + me() + "/mute-relations", myToken(), null).getAsJsonObject().get("data").toString());
    }
}
