/*
 * Covers what happens after a broadcaster ends a live stream. Each test goes live through
 * Recorder, taps Stop, confirms, and lets two virtual seconds pass so the after screen replaces
 * the live one. It then taps save or delete and checks the stream's state on the server and that
 * the recorder activity finishes.
 */
package com.quariren.android.recorder;

import com.google.gson.JsonObject;
import com.quariren.android.AppRun;
import com.quariren.android.R;
import com.quariren.android.activity.recorder.StreamRecorderActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.quariren.android.fragment.recorder.AfterFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Stopping a live shows the after screen; keep stores the broadcast, delete removes it. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowCaptureSession.class)
public class AfterLiveTest {

    @BeforeClass
    public static void server() {
        // Starts the shared server before the tests create users and streams on it.
        AppRun.server();
    }

    @Test
    public void stopShowsAfterScreenAndKeepStoresTheBroadcast() {
        StreamRecorderActivity rec = Recorder.goLive("Keeper");
        String id = rec.getCreateStreamEntity().getStreamId();
        // Stop asks for confirmation; the positive button accepts, and two seconds of looper time
        // let AfterFragment take over the container.
        Recorder.click(rec, "Stop");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Recorder.pass(2);
        assertTrue(rec.getSupportFragmentManager().getFragments() + " " + AppRun.texts(rec),
                rec.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AfterFragment);
        // Save must move the server's stream to state stored and finish the recorder.
        rec.findViewById(R.id.fragment_after_save_bt).performClick();
        Recorder.pass(2);
        JsonObject stream = Recorder.api("GET", "stream-api/streams/" + id, null);
        assertEquals("stored", stream.get("state").getAsString());
        assertTrue(rec.isFinishing());
    }

    @Test
    public void deleteRemovesTheBroadcast() {
        StreamRecorderActivity rec = Recorder.goLive("Deleter");
        String id = rec.getCreateStreamEntity().getStreamId();
        Recorder.click(rec, "Stop");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Recorder.pass(2);
        rec.findViewById(R.id.fragment_after_delete_bt).performClick();
        Recorder.pass(2);
        // After delete, fetching the stream by id returns nothing that mentions the id.
        assertFalse(Recorder.api("GET", "stream-api/streams/" + id, null).toString().contains(id));
        assertTrue(rec.isFinishing());
    }
}
