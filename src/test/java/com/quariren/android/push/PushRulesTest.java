/*
 * Checks the rules behind push handling through the helpers in Push against the shared test
 * server. One test sends a sequence of data messages and counts and inspects the notifications
 * posted, including replacement under one collapse key. The other forces a new Firebase token and
 * polls the server until it holds it.
 */
package com.quariren.android.push;

import android.app.Notification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.quariren.android.AppRun;
import com.quariren.android.FCMIDService;
import com.quariren.android.session.UserSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules under push and device registration: which pushes show, what they open, replacement by collapse key; token refresh. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    @BeforeClass
    public static void server() {
        // Starts the shared server once before any test of the class calls it.
        AppRun.server();
    }

    @Test
    public void pushTypesDecideWhatShowsAndOpens() {
        // Under collapse key a, an unknown type, a missing type and a GENERIC with no text each
        // post nothing, so the count stays 0.
        Push.deliver("a", "type", "nonsense", "text", "x");
        Push.deliver("a", "text", "no type");
        Push.deliver("a", "type", "GENERIC");
        assertEquals(0, Push.shown().size());

        Push.deliver("r", "type", "BAN", "actionurl", "");
        Push.deliver("g", "type", "GENERIC", "text", "first", "actionurl", "quariren://section/top");
        Push.deliver("g", "type", "GENERIC", "text", "second", "actionurl", "quariren://section/top");
        assertEquals(2, Push.shown().size());
        for (Notification n : Push.shown()) {
            String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
            String link = shadowOf(n.contentIntent).getSavedIntent().getDataString();
            if (link.equals("quariren://section/top")) assertEquals("second", text);
            else assertEquals("quarirenapp://", link);
        }
    }

    @Test
    public void tokenRefreshSendsTheNewTokenToTheServer() throws Exception {
        AppRun.signUp("Refresh Tester", "refresh-" + System.nanoTime() + "@example.com", "secret123");
        long me = UserSession.getGraph().getUserId();
        // Deleting the instance id makes getToken hand out a new token, which onTokenRefresh must
        // pass on.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        Robolectric.setupService(FCMIDService.class).onTokenRefresh();
        // Registration reaches the server asynchronously, so this polls for up to 20 settles until
        // the device list holds the current token.
        for (int i = 0; i < 20 && !Push.devices(me).contains(FirebaseInstanceId.getInstance().getToken()); i++) AppRun.settle();
        assertTrue(Push.devices(me).contains(FirebaseInstanceId.getInstance().getToken()));
    }
}
