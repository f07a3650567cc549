/*
 * Drives the app from a signed-up start through push delivery, token registration and broadcast
 * handling. The home helper signs up a fresh user and launches to HomeActivity. Push tests then
 * deliver messages and follow the notification's PendingIntent into the player. The logout test
 * walks the settings screen and checks that the server and the local token both change. The
 * remaining tests send system broadcasts: install referrer, connectivity and locale. Before the
 * last one, restartApp clears two statics by reflection so the Application's onCreate registers
 * fresh receivers.
 */
package com.quariren.android.push;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.quariren.android.AppRun;
import com.quariren.android.R;
import com.quariren.android.activity.login.LoginActivity;
import com.quariren.android.activity.home.HomeActivity;
import com.quariren.android.activity.player.PlayerActivity;
import com.quariren.android.api.LanguageApi;
import com.quariren.android.network.NetworkHelper;
import com.quariren.android.session.UserSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push, device registration, install referrer, connectivity and locale, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    private static Activity home(String name) {
        // Cameras come first, then a user with a unique email; the launch must land on
        // HomeActivity.
        AppRun.cameras();
        AppRun.signUp(name, "push-" + System.nanoTime() + "@example.com", "secret123");
        Activity home = AppRun.launch();
        assertTrue(home instanceof HomeActivity);
        return home;
    }

    @Test
    public void livePushShowsNotificationWhoseTapOpensTheStream() throws Exception {
        Activity home = home("Push Watcher");
        String stream = Push.liveStream();
        Push.deliver("stream_started_42", "type", "LIVE", "sendername", "Pusher", "streamid", stream);
        List<Notification> shown = Push.shown();
        assertEquals(1, shown.size());
        assertEquals("quarirenapp://stream/show/" + stream, shadowOf(shown.get(0).contentIntent).getSavedIntent().getDataString());
        assertTrue(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Pusher"));

        // Sending the PendingIntent only records a started activity. The test resolves it against
        // the package, asserts MainActivity receives it, and starts it itself with
        // FLAG_ACTIVITY_NEW_TASK, as a start from outside an activity needs.
        shown.get(0).contentIntent.send();
        Application app = RuntimeEnvironment.getApplication();
        Intent tap = shadowOf(app).getNextStartedActivity();
        ComponentName target = tap.resolveActivity(app.getPackageManager());
        assertEquals("com.quariren.android.activity.MainActivity", target.getClassName());
        app.startActivity(tap.setComponent(target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Following from home must end on PlayerActivity, with the stream id inside EXTRA_STREAM.
        Activity landed = AppRun.follow(home);
        assertTrue(landed.getClass().getName(), landed instanceof PlayerActivity);
        assertTrue(landed.getIntent().getStringExtra("com.quariren.android.EXTRA_STREAM").contains(stream));
    }

    @Test
    public void pushTypeIsReadWhateverTheDeviceLanguage() {
        home("Push Turk");
        // Under the Turkish default locale, case mapping of i differs from English, so the
        // lowercase type live must still be recognised while the push is handled.
        Locale.setDefault(new Locale("tr"));
        try {
            Push.deliver("stream_started_43", "type", "live", "sendername", "Pusher", "streamid", Push.liveStream());
        } finally {
            // The default is restored even if delivery throws, so later tests run under Locale.US.
            Locale.setDefault(Locale.US);
        }
        assertEquals(1, Push.shown().size());
    }

    @Test
    public void serverHoldsTheDeviceTokenAfterLoginAndNotAfterLogout() {
        Activity home = home("Push Device");
        long me = UserSession.getGraph().getUserId();
        // Signing up must already have registered the current Firebase token with the server.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(Push.devices(me).contains(token));

        home.findViewById(R.id.bottomNavigationFourthItem).performClick();
        AppRun.settle();
        home.findViewById(R.id.profileSettings).performClick();
        PreferenceActivity settings = (PreferenceActivity) AppRun.follow(home);
        android.widget.ListView list = settings.getListView();
        // Preference rows are views the list adapter builds, so the loop finds the logout
        // preference's row and clicks the button inside that view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == settings.findPreference("pref_key_preference_logout")) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.quariren_logout_button).performClick();
            }
        }
        AppRun.settle();
        // The confirmation may be a framework or a support AlertDialog; getButton(-1) is
        // DialogInterface.BUTTON_POSITIVE in both.
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        (confirm instanceof android.app.AlertDialog ? ((android.app.AlertDialog) confirm).getButton(-1)
                : ((android.support.v7.app.AlertDialog) confirm).getButton(-1)).performClick();
        AppRun.settle();
        assertTrue(AppRun.follow(settings) instanceof LoginActivity);
        // After logout the server no longer lists the token, and the device holds a different one.
        assertFalse(Push.devices(me).contains(token));
        assertFalse(token.equals(FirebaseInstanceId.getInstance().getToken()));
    }

    /**
     * Stands in for another app's receiver of the install-referrer broadcast. got is static
     * because the receiver instance is created by the framework, so the test clears it before
     * sending.
     */
    public static class OtherReferrerReceiver extends BroadcastReceiver {
        static final List<String> got = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            got.add(intent.getStringExtra("referrer"));
        }
    }

    @Test
    public void installReferrerIsPassedOnToTheOtherReceivers() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName other = new ComponentName(app, OtherReferrerReceiver.class);
        // Registers the receiver and its action with the shadow package manager, as a manifest
        // entry would.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(other);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(other, new IntentFilter("com.android.vending.INSTALL_REFERRER"));
        OtherReferrerReceiver.got.clear();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", "utm_source=test"));
        AppRun.settle();
        // Exactly one entry with the unchanged referrer means the extra reached the other receiver
        // once.
        assertEquals(List.of("utm_source=test"), OtherReferrerReceiver.got);
    }

    /** The Application creates both receivers at start (statics of an earlier test's Application are dropped first). */
    private static Application restartApp() throws Exception {
        // Nulls NetworkHelper.instance and LanguageApi.localeReceiver by reflection, so onCreate
        // creates both anew for this test's Application.
        for (Object[] f : new Object[][]{{NetworkHelper.class, "instance"}, {LanguageApi.class, "localeReceiver"}}) {
            java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        app.onCreate();
        return app;
    }

    @Test
    public void connectivityAndLocaleChangesReachTheirListeners() throws Exception {
        Application app = restartApp();
        List<Intent> events = new ArrayList<>();
        // The app reports state changes as local broadcasts on ACTION_STATE_EVENT; events records
        // them in arrival order.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, new IntentFilter("com.quariren.android.ACTION_STATE_EVENT"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi and mobile are both marked DISCONNECTED, so no network is left for the app to
        // report.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.settle();
        // One connectivity broadcast must yield two events in order: connection unavailable first,
        // then socket invalidate.
        assertEquals(2, events.size());
        assertFalse(events.get(0).getBooleanExtra("com.quariren.android.EXTRA_NETWORK_CONNECTION_AVAILABLE", true));
        assertTrue(events.get(1).getBooleanExtra("com.quariren.android.EXTRA_NETWORK_SOCKET_INVALIDATE", false));
        assertFalse(NetworkHelper.getInstance(app).isConnected());

        // Reads the language once before any change, so each assertion in the loop checks a value
        // read again after a change.
        LanguageApi.getDeviceLanguage();
        try {
            for (Locale locale : new Locale[]{Locale.GERMAN, Locale.FRENCH}) {
                // Each pass copies the configuration, sets the locale there and as the JVM
                // default, and broadcasts ACTION_LOCALE_CHANGED. getDeviceLanguage must then
                // return de, then fr.
                Configuration c = new Configuration(app.getResources().getConfiguration());
                c.setLocale(locale);
                Locale.setDefault(locale);
                app.getResources().updateConfiguration(c, app.getResources().getDisplayMetrics());
                app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
                AppRun.settle();
                assertEquals(locale.getLanguage(), LanguageApi.getDeviceLanguage());
            }
        } finally {
            // Restores Locale.US even when an assertion fails, so later tests don't inherit German
            // or French.
            Locale.setDefault(Locale.US);
        }
    }
}
