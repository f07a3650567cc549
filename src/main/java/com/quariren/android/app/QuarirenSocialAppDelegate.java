package com.quariren.android.app;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.quariren.android.api.LanguageApi;
import com.quariren.android.avatar.PicassoHolder;
import com.quariren.android.facebook.FacebookManager;
import com.quariren.android.network.NetworkHelper;
import com.quariren.sdk.client.ApiClient;

/**
 * The application: the process-wide context, and the start-up every screen relies on. The system
 * property "quariren.server" (e.g. http://127.0.0.1:8080/), read once here, points the API at
 * another server; the configuration document is read from the same server (ConfigFactory).
 */
public class QuarirenSocialAppDelegate extends Application {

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
        return true;
    }

    /** Stream lists keep ended (saved) streams as replays instead of dropping them. */
    public static boolean keepsEndedStreams() {
        return isVodEnabled();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = app = this;

        String server = System.getProperty("quariren.server");
        if (server != null) {
            ApiClient.setBaseUrl(server);
        }

        // as Facebook's init provider does where the system runs it
        FacebookSdk.sdkInitialize(this);
        FacebookManager.initialize(this);
        PicassoHolder.getPicasso(this);
        NetworkHelper.getInstance(this);
        LanguageApi.getLocaleReceiver(this);
    }
}
