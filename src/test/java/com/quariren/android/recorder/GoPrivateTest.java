/*
 * Goes live privately with an invited follower. The test turns the private-stream flag on through
 * the stub-admin config, drops the cached ConfigurationManager so the next open reads it, and
 * resets both afterwards. A second user follows the broadcaster, is picked on the invite screen,
 * and after going live must appear in the stream's whitelisted users.
 */
package com.quariren.android.recorder;

import com.quariren.android.AppRun;
import com.quariren.android.R;
import com.quariren.android.activity.recorder.StreamRecorderActivity;
import com.quariren.android.configuration.ConfigurationManager;
import com.quariren.android.fragment.recorder.DuringFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A broadcaster goes live privately, inviting a follower picked from the list; the server whitelists the follower. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowCaptureSession.class)
public class GoPrivateTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void goLivePrivatelyWhitelistsTheInvitedFollower() {
        // The configuration is fetched once per process: a new one is read with the private-stream flag on.
        Recorder.api("POST", "stub-admin/config", "{\"featureFlags\":{\"inAppPurchaseText\":\"\",\"loginWarningText\":\"\",\"donationEnabled\":true,\"privateStreamEnabled\":true}}", null);
        StreamRecorderActivity rec;
        try {
            // Dropping the instance before open makes the app fetch the flagged configuration
            // instead of one cached earlier.
            ConfigurationManager.destroyInstance();
            rec = Recorder.open("Hoster", true);
        } finally {
            // The reset runs even if open fails, posting an empty config and dropping the instance
            // again so later tests read the default.
            Recorder.api("POST", "stub-admin/config", "{}", null);
            ConfigurationManager.destroyInstance();
        }
        String me = Recorder.api("GET", "user-api/users/current", null).get("id").getAsString();
        String token = Recorder.viewer("Invitee");
        String viewer = Recorder.api("GET", "user-api/users/current", null, token).get("id").getAsString();
        // The invitee follows the broadcaster, so the invite list can offer them.
        Recorder.api("PUT", "user-api/users/" + viewer + "/follows/" + me, "{}", token);
        Recorder.click(rec, "#music");
        rec.findViewById(R.id.before_fragment_invite_bt).performClick();
        AppRun.settle();
        Recorder.click(rec, "Invitee");
        rec.findViewById(R.id.private_fragment_go_live_bt).performClick();
        AppRun.settle();
        // Three seconds of looper time cover the countdown before the live screen.
        Recorder.pass(3);
        assertTrue(AppRun.texts(rec).toString(), rec.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DuringFragment);
        String id = rec.getCreateStreamEntity().getStreamId();
        assertEquals("live", Recorder.api("GET", "stream-api/streams/" + id, null).get("state").getAsString());
        assertTrue(Recorder.api("GET", "stream-api/streams/" + id + "/whitelisted-users", null).toString().contains(viewer));
    }
}
