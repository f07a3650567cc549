/*
 * A Robolectric test in which a live broadcaster moderates a viewer who chats over a raw socket.io
 * client. The viewer's socket logs in, joins the room and sends a line; the test then polls until
 * the recorder shows the join and the message. moderate() then runs once per action in order:
 * mute, unmute, block, unblock. Each run opens the viewer's card from that chat line, confirms the
 * action and polls the broadcaster's relation list on the server until the viewer's presence there
 * matches the expected state.
 */
package com.quariren.android.recorder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.quariren.android.AppRun;
import com.quariren.android.R;
import com.quariren.android.activity.recorder.StreamRecorderActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import io.socket.client.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The broadcaster taps a viewer's chat line and mutes, unmutes, blocks and unblocks the viewer. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowCaptureSession.class)
public class ModerateTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void muteUnmuteBlockAndUnblockAViewerWhoChats() throws Exception {
        StreamRecorderActivity rec = Recorder.goLive("Moderator");
        String room = rec.getCreateStreamEntity().getStreamId();
        // The broadcaster's own id, which forms the relation paths below.
        String me = Recorder.api("GET", "user-api/users/current", null).get("id").getAsString();
        String token = Recorder.viewer("Chatty");
        long viewer = Recorder.api("GET", "user-api/users/current", null, token).get("id").getAsLong();
        IO.Options o = new IO.Options();
        // forceNew gives this client its own connection instead of sharing one; with reconnection
        // off, a failed connection does not keep retrying during the test.
        o.forceNew = true;
        o.reconnection = false;
        Socket socket = IO.socket(AppRun.server().baseUrl() + "/chat", o);
        CountDownLatch in = new CountDownLatch(1);
        JSONObject login = new JSONObject().put("userAccessToken", token);
        // Joining is only sent after the login ack counts the latch down, so the room sees an
        // authenticated user.
        socket.on(Socket.EVENT_CONNECT, a -> socket.emit("login", new Object[]{login}, ack -> in.countDown()));
        socket.connect();
        try {
            assertTrue("socket login", in.await(10, TimeUnit.SECONDS));
            socket.emit("join", new JSONObject().put("room", room).put("userId", viewer).put("nickname", "Chatty").put("broadcaster", false));
            // Each round idles the main looper by 100 ms, then sleeps 50 ms of real time so socket
            // threads can deliver; the loop gives up after 100 rounds.
            for (int i = 0; i < 100 && !AppRun.texts(rec).contains("joined the live"); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            socket.emit("message", new JSONObject().put("room", room).put("userId", viewer).put("nickname", "Chatty").put("message", "hi there").put("type", "chat"));
            for (int i = 0; i < 100 && !AppRun.texts(rec).contains("hi there"); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            String muted = "user-api/users/" + me + "/mute-relations", blocked = "user-api/users/" + me + "/block-relations";
            moderate(rec, R.id.userDetailMuteButton, muted, viewer, true);
            // Unmuting is done through the card's control with the userDetailUnblockButton id,
            // checked against the mute list.
            moderate(rec, R.id.userDetailUnblockButton, muted, viewer, false);
            moderate(rec, R.id.userDetailBlockButton, blocked, viewer, true);
            moderate(rec, R.id.userDetailUnblockButton, blocked, viewer, false);
        } finally {
            // Closes the viewer's socket even when an assertion fails.
            socket.close();
        }
    }

    /** Opens the viewer's card from the chat line, takes the button, confirms, and waits until the server lists the viewer so. */
    private static void moderate(StreamRecorderActivity rec, int button, String relations, long viewer, boolean listed) throws Exception {
        // Tapping the chat line opens the viewer's card as the latest dialog.
        Recorder.click(rec, "hi there");
        Dialog card = ShadowDialog.getLatestDialog();
        View b = card.findViewById(button);
        // Fails with the view named if the card lacks the button or hides it.
        assertTrue(b + " shown", b != null && b.isShown());
        b.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 100 times until the viewer's "id" entry is present in the relation list
        // exactly when listed is true.
        for (int i = 0; i < 100 && listed != Recorder.api("GET", relations, null).toString().contains("\"id\":" + viewer); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(listed, Recorder.api("GET", relations, null).toString().contains("\"id\":" + viewer));
        // Dismissed so that the next call's tap opens a new card, which then becomes the latest
        // dialog.
        card.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
