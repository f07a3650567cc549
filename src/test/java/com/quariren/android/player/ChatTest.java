/*
 * Robolectric tests for the player's live room. Each test pairs a PlayerActivity opened through
 * Live.watch with a broadcaster, and sometimes a second user, on their own socket.io connections.
 * Every assertion on something sent over a socket polls with AppRun.settle() up to a fixed count,
 * because delivery runs outside the main looper. Stream titles carry nanoTime so that streams on
 * the shared server do not collide.
 */
package com.quariren.android.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quariren.android.AppRun;
import com.quariren.android.R;
import com.quariren.android.activity.player.PlayerActivity;
import com.quariren.android.session.UserSession;
import com.quariren.android.socket_io.QuarirenSocketIOClient;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Chat, candies and viewers: the player's socket room against a second socket.io client. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void chatGoesBothWays() {
        Live b = Live.broadcaster("Chatter " + System.nanoTime());
        PlayerActivity player = Live.watch(b.streamId);
        // Waits until the player has joined the room; otherwise the first message could reach it
        // before the viewer is present.
        b.awaitViewer();
        send(player, "hello from the app");
        assertTrue(waitFor(b, "hello from the app"));
        assertTrue(AppRun.texts(player).contains("hello from the app"));
        b.say("hello from the broadcaster");
        // Up to 20 settles for the broadcaster's message to reach the player; the check after the
        // loop fails if it never arrives.
        for (int i = 0; i < 20 && !AppRun.texts(player).contains("hello from the broadcaster"); i++) AppRun.settle();
        assertTrue(AppRun.texts(player).contains("hello from the broadcaster"));
        // One comment from each side gives 2.
        assertEquals(2, b.stream().getAsJsonObject("statistics").get("totalComments").getAsInt());
        b.close();
    }

    /** A socket still trying an old address is replaced when the app starts with the server's settings, so the viewer joins the room. */
    @Test
    public void aSocketStillConnectingTakesTheNewSettings() throws Exception {
        int closedPort;
        // Binding to port 0 takes a free port; closing the socket leaves that port with nothing
        // listening, so the client's connection attempts keep failing.
        try (ServerSocket unused = new ServerSocket(0)) {
            closedPort = unused.getLocalPort();
        }
        QuarirenSocketIOClient.getInstance().configure("localhost", "/old", "http", closedPort);
        // Starts connecting to the dead address, so the client is still trying when the player
        // opens.
        QuarirenSocketIOClient.getInstance().connect(false);
        Live b = Live.broadcaster("Moved " + System.nanoTime());
        Live.watch(b.streamId);
        // The check is that awaitViewer returns: the viewer reached the room despite the old
        // settings.
        b.awaitViewer();
        b.close();
    }

    @Test
    public void candiesAnimateAndAreCounted() {
        Live b = Live.broadcaster("Candy " + System.nanoTime());
        PlayerActivity player = Live.watch(b.streamId);
        b.awaitViewer();
        ViewGroup content = player.findViewById(android.R.id.content);
        player.findViewById(R.id.playerCandy).performClick();
        ViewGroup panel = player.findViewById(R.id.app_select_candy_container);
        // The child at index 2 of the candy panel is sent as candyindex 1, as asserted below.
        panel.getChildAt(2).performClick();
        Live.idleFor(400);
        int[] flown = new int[1];
        // Registered only after the selection, so that each view added to the content root from
        // here on counts as one flying candy.
        content.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override public void onChildViewAdded(View parent, View child) { flown[0]++; }
            @Override public void onChildViewRemoved(View parent, View child) { }
        });
        // The tap on the player page is what sends the selected candy and starts its flight.
        Live.touch(player.findViewById(R.id.app_player_ui_page), 50, 50, 50);
        assertEquals("a tapped candy flies", 1, flown[0]);
        for (int i = 0; i < 20 && b.actions.isEmpty(); i++) AppRun.settle();
        JSONObject candy = b.actions.get(0);
        assertEquals("candy", candy.optString("type"));
        assertEquals(1, candy.optJSONObject("data").optInt("candyindex"));
        assertEquals(1, b.stream().getAsJsonObject("statistics").get("totalLikes").getAsInt());
        int likes = player.getStream().getStatistics().getTotalLikes();
        // A candy from the broadcaster should raise the player's like count by one and fly a
        // second view.
        b.socket.emit("action", Live.json("room", b.streamId, "type", "candy", "data", Live.json("candyindex", 2)));
        for (int i = 0; i < 20 && player.getStream().getStatistics().getTotalLikes() == likes; i++) AppRun.settle();
        assertEquals(likes + 1, (int) player.getStream().getStatistics().getTotalLikes());
        AppRun.settle();
        assertEquals("a received candy flies", 2, flown[0]);
        b.close();
    }

    @Test
    public void viewersListTheRoomAndOpenACard() {
        Live b = Live.broadcaster("Host " + System.nanoTime());
        Live fan = Live.user("Fan " + System.nanoTime());
        PlayerActivity player = Live.watch(b.streamId);
        b.awaitViewer();
        fan.join(b.streamId, false);
        // Ten settles for the fan's join to reach the player before the viewers sheet is opened.
        for (int i = 0; i < 10; i++) AppRun.settle();
        player.findViewById(R.id.playerViewersCount).performClick();
        AppRun.settle();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        java.util.List<String> names = texts(sheet);
        assertTrue(names.toString(), names.contains(fan.name));
        // The sheet lists the other people in the room, not the current user.
        assertFalse("the sheet leaves the viewer out", names.contains(UserSession.getGraph().getCurrentUser().getDisplayName()));
        ShadowDialog.getLatestDialog().dismiss();
        android.support.v7.widget.RecyclerView strip = player.findViewById(R.id.playerConcurrentViewers);
        android.support.v7.util.SortedList<com.quariren.android.model.chat.TimedChatUser> viewers = player.getViewersController().getViewersAdapter().getViewers();
        int at = -1;
        // Finds the fan in the strip's SortedList by user id; at stays -1 if the fan is absent.
        for (int i = 0; i < viewers.size(); i++) if (Long.valueOf(fan.id).equals(viewers.get(i).getUserId())) at = i;
        assertTrue("fan in the avatar strip", at >= 0);
        // findViewHolderForAdapterPosition returns null for positions with no bound view, so the
        // strip is scrolled there and settled first.
        strip.scrollToPosition(at);
        AppRun.settle();
        strip.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.app_user_avatar_iv).performClick();
        AppRun.settle();
        View card = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(card).toString(), texts(card).contains(fan.name));
        fan.close();
        b.close();
    }

    @Test
    public void muteDisablesTheComposerAndABlockKicksOut() {
        Live b = Live.broadcaster("Moderator " + System.nanoTime());
        PlayerActivity player = Live.watch(b.streamId);
        b.awaitViewer();
        long viewer = UserSession.getGraph().getUserId();
        EditText compose = player.findViewById(R.id.playerComposeMessage);
        // The broadcaster's token makes the mute the broadcaster's own; the player should disable
        // its composer.
        Live.call("PUT", "user-api/users/" + b.id + "/mute-relations/" + viewer, b.token, null);
        for (int i = 0; i < 20 && compose.isEnabled(); i++) AppRun.settle();
        assertFalse("muted", compose.isEnabled());
        Live.call("DELETE", "user-api/users/" + b.id + "/mute-relations/" + viewer, b.token, null);
        for (int i = 0; i < 20 && !compose.isEnabled(); i++) AppRun.settle();
        assertTrue("unmuted", compose.isEnabled());
        Live.call("PUT", "user-api/users/" + b.id + "/block-relations/" + viewer, b.token, null);
        // A block should finish the player and show the kicked toast.
        for (int i = 0; i < 20 && !player.isFinishing(); i++) AppRun.settle();
        assertTrue("kicked", player.isFinishing());
        assertEquals(player.getString(R.string.app_player_user_kicked_message), ShadowToast.getTextOfLatestToast());
        b.close();
    }

    static void send(PlayerActivity player, String text) {
        ((EditText) player.findViewById(R.id.playerComposeMessage)).setText(text);
        player.findViewById(R.id.playerComposeMessageSend).performClick();
        AppRun.settle();
    }

    static boolean waitFor(Live b, String text) {
        for (int i = 0; i < 20; i++) {
            // Checks before settling, so a message that has already arrived returns at once; after
            // 20 rounds without it the result is false.
            for (JSONObject m : b.messages) if (text.equals(m.optString("message"))) return true;
            AppRun.settle();
        }
        return false;
    }

    static java.util.List<String> texts(View root) {
        java.util.List<String> l = new java.util.ArrayList<>();
        // Collects the view texts under root through Live.collect, for assertions on sheets and
        // cards.
        Live.collect(root, l);
        return l;
    }
}
