/*
 * Sets the process-wide static instance, then does start-up in order. An optional server override
 * is applied first, then the Facebook SDK and helper singletons are set up with this context.
 * Last, the shared socket client is given a listener that turns stream events into local
 * broadcasts.
 */
package com.quariren.android.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.FacebookSdk;
import com.quariren.android.api.LanguageApi;
import com.quariren.android.avatar.PicassoHolder;
import com.quariren.android.facebook.FacebookManager;
import com.quariren.android.intent.SocketEventIntent;
import com.quariren.android.network.NetworkHelper;
import com.quariren.android.socket_io.QuarirenSocketIOClient;
import com.quariren.android.socket_io.SocketIOEvents;
import com.quariren.sdk.client.ApiClient;

/**
 * The application: the process-wide context, and the start-up every screen relies on. The system
 * property "quariren.server" (e.g. http://127.0.0.1:8080/), read once here, points the API at
 * another server; the configuration document is read from the same server (ConfigFactory).
 */
public class QuarirenSocialAppDelegate extends Application {

    /**
     * Both fields hold the same object, and both are null until onCreate runs.
     */
    public static QuarirenSocialAppDelegate instance;
    public static QuarirenSocialAppDelegate app;

    public static QuarirenSocialAppDelegate getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /** Broadcasts saved after going live stay watchable as replays. */
    public static boolean isVodEnabled() {
        // Always true here, so every saved broadcast can be replayed.
        return true;
    }

    /** Stream lists keep ended (saved) streams as replays instead of dropping them. */
    public static boolean keepsEndedStreams() {
        // Follows isVodEnabled, so both answers stay tied to that one switch.
        return isVodEnabled();
    }

    /** Passes the socket's stream events on as the local broadcasts (SocketEventIntent) the lists listen for. */
    private static final SocketIOEvents.StreamEventListener streamEvents = new SocketIOEvents.StreamEventListener() {
        @Override public void onStreamStop(Object[] args) { send(SocketEventIntent.closedLiveIntent(payload(args))); }
        @Override public void onStreamDeleted(Object[] args) { send(SocketEventIntent.deletedStreamIntent(payload(args))); }
        @Override public void onStreamLive(Object[] args) { send(SocketEventIntent.goingLiveIntent(payload(args))); }
        @Override public void onStreamSaved(Object[] args) { send(SocketEventIntent.savedLiveIntent(payload(args))); }
        @Override public void onAllRoomCounters(Object[] args) { send(SocketEventIntent.allRoomCountersIntent(payload(args))); }
        @Override public void onUserBanned(Object[] args) { send(SocketEventIntent.userBannedIntent(payload(args))); }

        private String payload(Object[] args) {
            // The first argument as text; for null, empty, or a null first argument it gives null.
            return args != null && args.length > 0 && args[0] != null ? args[0].toString() : null;
        }

        private void send(Intent intent) {
            // Goes through the application context, so the listener holds no screen.
            LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = app = this;

        String server = System.getProperty("quariren.server");
        // When the property is unset, ApiClient's base URL is left as it is.
        if (server != null) {
            ApiClient.setBaseUrl(server);
        }

        // as Facebook's init provider does where the system runs it
        FacebookSdk.sdkInitialize(this);
        FacebookManager.initialize(this);
        // The results are dropped; these calls run for what they set up with this context.
        PicassoHolder.getPicasso(this);
        NetworkHelper.getInstance(this);
        LanguageApi.getLocaleReceiver(this);
        // Registered once, since the application is created once per process.
        QuarirenSocketIOClient.getInstance().addListener(streamEvents);
    }
}
