/*
 * Plays the viewer's side of live and stored streams, from the home list into PlayerActivity. Each
 * test creates its broadcasters through Live and opens the stream with Live.watch, which signs up
 * a fresh viewer. It then checks the player, the shared PlaybackManager and what Robolectric
 * recorded. The server is started once before all tests.
 */
package com.quariren.android.player;

import android.app.Activity;
import android.content.Intent;

import com.quariren.android.AppRun;
import com.quariren.android.R;
import com.quariren.android.activity.player.PlayerActivity;
import com.quariren.android.eos.PlayerEndOfLiveActivity;
import com.quariren.android.widget.player.PlaybackManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Watching and swiping, sharing, the end of live: from the home list into the player. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void liveStreamOpensFromHomeAndSwipesToTheNext() {
        // A second live stream gives the swipe a neighbour to move to; the test checks only that
        // the stream changes, not which one it becomes.
        Live other = Live.broadcaster("Other " + System.nanoTime());
        Live b = Live.broadcaster("Caster " + System.nanoTime());
        PlayerActivity player = Live.watch(b.streamId);
        AppRun.settle();
        assertEquals(b.streamId, player.getStream().getId());
        assertTrue("live playback connected", PlaybackManager.INSTANCE.isPlaying());
        assertTrue(AppRun.texts(player).contains(b.name));
        // Upward swipe (400 to 100) leaves b's stream; the downward swipe after it must bring b
        // back.
        swipe(player, 400, 100);
        assertNotEquals(b.streamId, player.getStream().getId());
        swipe(player, 100, 400);
        assertEquals(b.streamId, player.getStream().getId());
        // After swiping back, the viewer's socket must have joined b's room.
        b.awaitViewer();
        other.close();
        b.close();
    }

    @Test
    public void replayPlaysWithItsControls() {
        Live b = Live.broadcaster("Replay " + System.nanoTime());
        // Marked to keep before close, so ending the broadcast leaves a stream that this test then
        // expects to be STORED.
        Live.call("PATCH", "stream-api/streams/" + b.streamId, b.token, "{\"keep\":true}");
        b.close();
        PlayerActivity player = Live.watch(b.streamId);
        AppRun.settle();
        assertEquals(com.quariren.sdk.model.StreamEntity.StateEnum.STORED, player.getStream().getState());
        // A replay hides the candy and message-compose views that a live stream shows.
        assertEquals(android.view.View.GONE, player.findViewById(R.id.playerCandy).getVisibility());
        assertEquals(android.view.View.GONE, player.findViewById(R.id.playerComposeMessage).getVisibility());
        assertTrue(!player.isFinishing());
        // Replay playback starts asynchronously, so the looper is settled up to 20 times before
        // asserting.
        for (int i = 0; i < 20 && !PlaybackManager.INSTANCE.isPlaying(); i++) AppRun.settle();
        assertTrue("replay plays", PlaybackManager.INSTANCE.isPlaying());
        // The same button toggles between pause and play.
        player.findViewById(R.id.playerPlayPauseButton).performClick();
        assertTrue("paused", PlaybackManager.INSTANCE.isPaused());
        player.findViewById(R.id.playerPlayPauseButton).performClick();
        assertTrue("resumed", PlaybackManager.INSTANCE.isPlaying());
    }

    @Test
    public void shareSendsTheStreamLink() {
        Live b = Live.broadcaster("Sharer " + System.nanoTime());
        PlayerActivity player = Live.watch(b.streamId);
        player.findViewById(R.id.playerShare).performClick();
        // Share starts a chooser for a result; the wrapped send intent must carry b's /vlink/
        // link.
        Intent chooser = shadowOf(player).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/vlink/" + b.streamId));
        b.close();
    }

    @Test
    public void endOfLiveShowsWhenTheBroadcasterStops() {
        Live b = Live.broadcaster("Ender " + System.nanoTime());
        PlayerActivity player = Live.watch(b.streamId);
        // Waits until the viewer is in the room before the broadcaster's socket closes.
        b.awaitViewer();
        b.close();
        Activity end = null;
        // Follows started activities up to 20 times until the end-of-live screen appears.
        for (int i = 0; i < 20 && !(end instanceof PlayerEndOfLiveActivity); i++) end = AppRun.follow(player);
        assertTrue("end of live: " + end, end instanceof PlayerEndOfLiveActivity);
        assertTrue(player.isFinishing());
        assertTrue(AppRun.texts(end).contains(b.name));
        assertFalse("no error on a normal end", ShadowToast.showedToast(player.getString(R.string.an_error_occurred)));
    }

    static void swipe(Activity player, float fromY, float toY) {
        // Every swipe is sent to the player page view at x = 100.
        Live.touch(player.findViewById(R.id.app_player_ui_page), 100, fromY, toY);
    }
}
