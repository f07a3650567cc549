/*
 * Plays the push side for the tests and calls the test server directly. deliver turns string pairs
 * into a RemoteMessage, hands it to a freshly built FCMMessagingService on its own thread, then
 * settles the app. shown then reads back every notification the shadow NotificationManager holds.
 * call sends raw HTTP to the server's base URL, and devices and liveStream build on it: one reads
 * a user's registered device tokens, the other prepares a live stream for a push to point at.
 */
package com.quariren.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.quariren.android.AppRun;
import com.quariren.android.fcm.FCMMessagingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Firebase's part, played by the test: a push delivered to the app's messaging service off the main thread; and server calls. */
final class Push {

    private Push() {
    }

    /** Delivers a data message (key, value, …) with the collapse key, as Firebase does, on a worker thread (bounded wait). */
    static void deliver(String collapseKey, String... keyValues) {
        Bundle b = new Bundle();
        b.putString("collapse_key", collapseKey);
        b.putString("from", "1234");
        // Arguments come in key, value pairs, so keyValues must have even length; an odd count
        // throws at keyValues[i + 1]. A repeated key overwrites its earlier value in the Bundle.
        for (int i = 0; i < keyValues.length; i += 2) b.putString(keyValues[i], keyValues[i + 1]);
        // the system starts the manifest's providers with the process; Robolectric only on demand
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.quariren.android.com.squareup.picasso");
        // Each delivery builds a new service. join waits at most 10,000 ms and returns either way,
        // and then settle gives the app its turn before the caller checks shown().
        FCMMessagingService service = Robolectric.setupService(FCMMessagingService.class);
        Thread t = new Thread(() -> service.onMessageReceived(new RemoteMessage(b)));
        t.start();
        try {
            t.join(10_000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        AppRun.settle();
    }

    static List<Notification> shown() {
        // The shadow manager keeps what was posted, so a notification replaced under the same
        // identity counts once.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Calls the server with an optional bearer token; returns the body. */
    static String call(String method, String path, String token, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppRun.server().baseUrl() + "/" + path).openConnection();
            c.setRequestMethod(method);
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            }
            // A status of 400 or above reads the error stream, so a failed call still returns the
            // server's body; only I/O failures become IllegalStateException.
            try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device tokens the server holds for the user. */
    static String devices(long userId) {
        return call("GET", "stub-admin/users/" + userId + "/devices", null, null);
    }

    /** A live stream of a new user made through the server's API; returns its id. */
    static String liveStream() {
        // nanoTime keeps each email distinct, so every call signs up a separate user within one
        // process.
        String login = AppRun.post("user-api/users", "{\"displayName\":\"Pusher\",\"email\":\"push-" + System.nanoTime()
                + "@example.com\",\"password\":\"secret123\",\"language\":\"en\"}");
        String token = field(login, "accessToken");
        String id = field(call("POST", "stream-api/streams", token, "{\"title\":\"Push show\"}"), "streamId");
        // The stream is set live through the stub-admin path, the state a LIVE push refers to.
        AppRun.post("stub-admin/streams/" + id, "{\"state\":\"live\"}");
        return id;
    }

    static String field(String json, String name) {
        return com.google.gson.JsonParser.parseString(json).getAsJsonObject().get(name).getAsString();
    }
}
