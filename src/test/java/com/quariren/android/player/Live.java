/*
 * Acts as a second party against the test server, over its HTTP API and a socket.io chat socket,
 * so app tests can watch a stream that someone other than the app broadcasts. Construction
 * registers a user and reads back its id. broadcaster then creates a stream, joins its room and
 * polls until the server reports it live. join opens a fresh socket whose message, action and
 * join2 listeners fill the three lists, which awaitViewer and the tests read while the app runs.
 * The static helpers drive the app's views under Robolectric, and close should be called to drop
 * the socket.
 */
package com.quariren.android.player;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quariren.android.AppRun;
import com.quariren.android.activity.player.PlayerActivity;
import com.quariren.android.activity.home.HomeActivity;
import com.quariren.android.socket_io.QuarirenSocketIOClient;
import com.quariren.android.session.UserSession;
import com.quariren.sdk.model.StreamEntity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import io.socket.client.Socket;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;

import static org.junit.Assert.assertTrue;

/** A broadcaster outside the app: a user made through the server's API, a stream, and a socket in its room. */
final class Live {

    /**
     * id and token come from the server during construction and never change afterwards.
     */
    final long id;
    final String token, name;
    /**
     * Set only by broadcaster and stays null for user(...); say, stream and admin build their room
     * or request path from it.
     */
    String streamId;
    Socket socket;
    /**
     * Copy-on-write lists because the socket's listeners add to them from the socket's own thread
     * while the test thread iterates them, as awaitViewer does.
     */
    final List<JSONObject> messages = new CopyOnWriteArrayList<>(), actions = new CopyOnWriteArrayList<>(), joins = new CopyOnWriteArrayList<>();

    /**
     * Registration answers with the access token only, so the id needs a second request made with
     * that token; the nanoTime email keeps every run's account distinct.
     */
    private Live(String name) {
        this.name = name;
        JsonObject login = call("POST", "user-api/users", null,
                "{\"displayName\":\"" + name + "\",\"email\":\"" + System.nanoTime() + "@live.example\",\"password\":\"secret123\",\"language\":\"en\"}").getAsJsonObject();
        token = login.get("accessToken").getAsString();
        id = call("GET", "user-api/users/current", token, null).getAsJsonObject().get("id").getAsLong();
    }

    /** A new user of the server (not the app's session). */
    static Live user(String name) {
        return new Live(name);
    }

    /** A new user whose stream is live: it is created with a channel tag and its owner joins its room as broadcaster. */
    static Live broadcaster(String name) {
        Live l = new Live(name);
        l.streamId = call("POST", "stream-api/streams", l.token, "{\"title\":\"" + name + " live\",\"tags\":[\"music\"]}")
                .getAsJsonObject().get("streamId").getAsString();
        // The join must come before the poll below, which waits on the stream's state.
        l.join(l.streamId, true);
        // Polls at most 100 times with 50 ms between tries, about five seconds, and the assertion
        // after it fails the test if the state never became "live".
        for (int i = 0; i < 100 && !"live".equals(l.stream().get("state").getAsString()); i++) sleep(50);
        assertTrue("stream went live", "live".equals(l.stream().get("state").getAsString()));
        return l;
    }

    /** Connects this user's socket, logs in and joins the room. */
    Live join(String room, boolean broadcaster) {
        try {
            IO.Options o = new IO.Options();
            // forceNew gives every Live its own connection instead of a shared one to the same
            // URL; with reconnection off, a closed socket stays closed, so close ends this user's
            // presence in the room.
            o.forceNew = true;
            o.reconnection = false;
            socket = IO.socket(AppRun.server().baseUrl() + "/chat", o);
            // Listeners are registered before connect so no event arriving right after the
            // connection is lost.
            socket.on("message", a -> messages.add((JSONObject) a[0]));
            socket.on("action", a -> actions.add((JSONObject) a[0]));
            socket.on("join2", a -> joins.add((JSONObject) a[0]));
            CountDownLatch in = new CountDownLatch(1);
            // Login is sent once connected, and the latch drops only on the server's
            // acknowledgement, so the join below is never sent before the token was accepted.
            socket.on(Socket.EVENT_CONNECT, a -> socket.emit("login", new Object[]{json("userAccessToken", token)}, ack -> in.countDown()));
            socket.connect();
            assertTrue("socket login", in.await(10, TimeUnit.SECONDS));
            // The join has no acknowledgement, so a fixed 200 ms pause gives the server time to
            // handle it before the caller goes on.
            socket.emit("join", json("room", room, "userId", id, "nickname", name, "broadcaster", broadcaster));
            sleep(200);
            return this;
        } catch (Exception e) {
            // Checked failures from building the socket or awaiting the latch become unchecked so
            // callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    void say(String text) {
        // Always sent to this user's own streamId room, even if join was called with another room.
        socket.emit("message", json("room", streamId, "userId", id, "nickname", name, "message", text, "type", "chat"));
    }

    void close() {
        // Does nothing when join was never called.
        if (socket != null) socket.close();
    }

    JsonObject stream() {
        return call("GET", "stream-api/streams/" + streamId, token, null).getAsJsonObject();
    }

    JsonObject wallet(long user) {
        // Folds the data array into one object keyed by currency, e.g. entries
        // {"currency":"A","amount":5} and {"currency":"B","amount":0} give {"A":5,"B":0}; a
        // repeated currency replaces the earlier amount.
        JsonObject w = new JsonObject();
        for (JsonElement e : call("GET", "payment-api/users/" + user + "/wallets", token, null).getAsJsonObject().getAsJsonArray("data"))
            w.add(e.getAsJsonObject().get("currency").getAsString(), e.getAsJsonObject().get("amount"));
        return w;
    }

    static JsonElement call(String method, String path, String token, String body) {
        // A PUT with no body is sent with "{}" in its place; every other method passes null
        // through unchanged.
        return AppRun.call(method, path, token, body == null && method.equals("PUT") ? "{}" : body);
    }

    static JSONObject json(Object... kv) {
        try {
            JSONObject o = new JSONObject();
            // Reads the arguments as key, value pairs: json("room", "r", "userId", 7) gives
            // {"room":"r","userId":7}. An odd count or a non-String key throws, wrapped as
            // IllegalStateException.
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            return o;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it; the sleep then simply ends
            // early.
            Thread.currentThread().interrupt();
        }
    }

    /** Signs a new viewer up, launches the app and taps the stream's tile on the home screen; returns the player. */
    static PlayerActivity watch(String streamId) {
        // Drops the app's socket connection from any earlier test before a new viewer signs up.
        QuarirenSocketIOClient.getInstance().disconnect();
        AppRun.signUp("Viewer", "viewer-" + System.nanoTime() + "@example.com", "secret123");
        Activity home = AppRun.launch();
        assertTrue("home: " + home, home instanceof HomeActivity);
        View tile = null;
        // Retries up to 40 settle rounds, because the home list fills asynchronously after launch.
        for (int i = 0; i < 40 && tile == null; i++) {
            AppRun.settle();
            tile = tile(home.getWindow().getDecorView(), streamId);
        }
        assertTrue("tile of " + streamId + " on home", tile != null);
        tile.performClick();
        Activity player = AppRun.follow(home);
        assertTrue("player: " + player, player instanceof PlayerActivity);
        return (PlayerActivity) player;
    }

    /** Waits (running the app's main looper) until the viewer's socket has joined this broadcaster's room. */
    void awaitViewer() {
        // Matches join2 events on the viewer's user id, settling the looper between up to 30
        // checks; optLong gives 0 when an event carries no userId.
        long viewer = UserSession.getGraph().getUserId();
        for (int i = 0; i < 30; i++) {
            for (JSONObject j : joins) if (j.optLong("userId") == viewer) return;
            AppRun.settle();
        }
        throw new AssertionError("viewer " + viewer + " never joined " + streamId);
    }

    /** A touch on the view as its own touch listener (the player's swipe and tap handler) gets it. */
    static void touch(View v, float x, float fromY, float toY) {
        // Calls the listener directly with a down and an up event 100 ms apart and no move events,
        // so only the start and end points count, e.g. fromY 400 to toY 100 is a 300 px upward
        // swipe.
        View.OnTouchListener l = org.robolectric.Shadows.shadowOf(v).getOnTouchListener();
        long t = android.os.SystemClock.uptimeMillis();
        l.onTouch(v, android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, fromY, 0));
        l.onTouch(v, android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x, toY, 0));
        AppRun.settle();
    }

    /** Runs the main looper with its clock moved on, so that delayed tasks run. */
    static void idleFor(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    static void collect(View v, List<String> texts) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // entirely; texts are gathered depth first and empty ones are left out.
        if (!v.isShown()) return;
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0) texts.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }

    /** The server's view of the stream, with its report count (a test hook). */
    JsonObject admin() {
        // Sent without a token.
        return call("GET", "stub-admin/streams/" + streamId, null, null).getAsJsonObject();
    }

    static View tile(View v, String streamId) {
        // Depth-first search that returns the first view tagged with a StreamEntity of this id, or
        // null when none matches.
        if (v.getTag() instanceof StreamEntity && streamId.equals(((StreamEntity) v.getTag()).getId())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = tile(((ViewGroup) v).getChildAt(i), streamId);
                if (t != null) return t;
            }
        }
        return null;
    }
}
