/*
 * Goes live from the home screen through Recorder.goLive. The test then checks that DuringFragment
 * fills the container, that the server reports the stream live, and that another user's listing of
 * live streams includes it.
 */
package com.quariren.android.recorder;

import com.google.gson.JsonObject;
import com.quariren.android.AppRun;
import com.quariren.android.R;
import com.quariren.android.activity.recorder.StreamRecorderActivity;
import com.quariren.android.fragment.recorder.DuringFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** From home, a broadcaster goes live; the stream is created, set live and broadcast through the Zixi SDK. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowCaptureSession.class)
public class GoLiveTest {

    @BeforeClass
    public static void server() {
        // Starts the shared server once for the class.
        AppRun.server();
    }

    @Test
    public void goLiveCreatesALiveStreamViewersSee() {
        StreamRecorderActivity rec = Recorder.goLive("Caster");
        assertTrue(rec.getSupportFragmentManager().getFragments() + " " + AppRun.texts(rec),
                rec.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DuringFragment);
        String id = rec.getCreateStreamEntity().getStreamId();
        JsonObject stream = Recorder.api("GET", "stream-api/streams/" + id, null);
        assertEquals("live", stream.get("state").getAsString());
        String viewer = Recorder.viewer("Watcher");
        // The list is read with a separate viewer's token. %5B and %5D encode [ and ], so the
        // query is search[state][]=live, and limit 500 keeps the new stream within one page.
        String list = Recorder.api("GET", "stream-api/streams?search%5Bstate%5D%5B%5D=live&limit=500", null, viewer).toString();
        assertTrue(list.contains(id));
    }
}
