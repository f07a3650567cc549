/*
 * Shares a created stream to other apps from the recorder, sends the recorder to the background,
 * and checks that the ongoing notification's content intent brings back StreamRecorderActivity.
 * The resumed activity must carry the same stream id and show BeforeFragment. The stream id is
 * read before backgrounding so it can be compared with what the resumed activity holds. The
 * chooser assertion shows the stream was shared before the app left.
 */
package com.quariren.android.recorder;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quariren.android.AppRun;
import com.quariren.android.R;
import com.quariren.android.activity.recorder.StreamRecorderActivity;
import com.quariren.android.fragment.recorder.BeforeFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A recorder left with a created stream before going live posts an ongoing notification that brings it back. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowCaptureSession.class)
public class ResumeTest {

    /**
     * Runs once for the class, ahead of every test in it.
     */
    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void theOngoingNotificationReturnsToTheRecorderWithItsStream() {
        StreamRecorderActivity rec = Recorder.open("Resumer", false);
        Recorder.otherApp(rec);
        Recorder.click(rec, "#music");
        rec.findViewById(R.id.app_share_more_bt).performClick();
        Recorder.pass(2);
        // Share-more must have launched a chooser. getNextStartedActivity also takes that intent
        // off Robolectric's queue.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(rec).getNextStartedActivity().getAction());
        String id = rec.getCreateStreamEntity().getStreamId();
        AppRun.background(rec);
        NotificationManager nm = (NotificationManager) rec.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looked up by the id 334; assertNotNull fails when backgrounding posted nothing under
        // that id.
        Notification n = shadowOf(nm).getNotification(334);
        assertNotNull(n);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Starts the pending intent's saved intent as a new activity, as a tap on the notification
        // would.
        Activity back = AppRun.start(shadowOf(n.contentIntent).getSavedIntent());
        assertTrue(String.valueOf(back), back instanceof StreamRecorderActivity);
        StreamRecorderActivity resumed = (StreamRecorderActivity) back;
        // A matching stream id shows the resumed screen got the stream created before
        // backgrounding, not a new one.
        assertEquals(id, resumed.getCreateStreamEntity().getStreamId());
        assertTrue(resumed.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof BeforeFragment);
    }
}
