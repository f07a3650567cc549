/*
 * Tests the limits around failed story uploads and gallery picks, using StoriesTest's static
 * helpers and its per-test setup. Each upload test forces a failure with the server's outage
 * switch and then acts on the creator's snackbar. The overflow list saves or deletes the item, and
 * the retry link is used until the creator gives up. A gallery pick of a text file must be
 * refused. pending() subscribes and disposes at once, so it returns only the statuses the
 * processor still holds; an empty list means nothing is left to retry.
 */
package com.quariren.android.stories;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.quariren.android.AppRun;
import com.quariren.android.R;
import com.quariren.android.features.mystory.create.recorder.view.StoryItemCreateActivity;
import com.quariren.android.story.processor.StoryItemProcessingStatus;
import com.quariren.android.story.processor.StoryItemProcessor;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the story jobs: the failed upload's overflow (save, delete), the retry limit, unsupported gallery picks. */
@RunWith(RobolectricTestRunner.class)
public class StoryRulesTest {

    /**
     * An instance only for calling StoriesTest's setup; the helpers it provides are static.
     */
    private final StoriesTest device = new StoriesTest();

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Before
    public void device() {
        // The same storage, MIME, permission, processor reset and new-user setup as StoriesTest.
        device.device();
    }

    /** The statuses the processor still keeps (replayed at once to a new observer). */
    static List<StoryItemProcessingStatus> pending() {
        List<StoryItemProcessingStatus> kept = new java.util.ArrayList<>();
        // The subscription takes what the processor replays at once and is then disposed, so later
        // emissions stay out of the list.
        StoryItemProcessor.INSTANCE.observe().subscribe(kept::add).dispose();
        return kept;
    }

    @Test
    public void overflowSavesAFailedUploadToTheGalleryThenDeletesIt() throws Exception {
        Activity home = AppRun.launch();
        StoriesTest.publishWhileServerDown(home);
        StoryItemCreateActivity creator = StoriesTest.openCreator(home);
        StoriesTest.snackbarText(creator);
        // The broadcast count before saving, so the new scan is the one at index scans.
        int scans = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();

        // Overflow entry 1 saves the failed item to the gallery, and the creator stays open.
        StoriesTest.chooseOverflow(creator, 1);
        StoriesTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() > scans);
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(scans);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(new File(scan.getData().getPath()).exists());
        assertFalse(creator.isFinishing());

        // Entry 0 deletes it: the creator closes, the processor holds no status, home's marker
        // hides and the server has no item.
        StoriesTest.chooseOverflow(creator, 0);
        assertTrue(creator.isFinishing());
        assertTrue(pending().isEmpty());
        StoriesTest.waitFor(() -> home.findViewById(R.id.list_item_story_home_button_upload_error).getVisibility() == View.GONE);
        assertTrue(StoriesTest.myItems().isEmpty());
    }

    @Test
    public void afterFiveFailedRetriesTheCreatorGivesUp() throws Exception {
        Activity home = AppRun.launch();
        List<StoryItemProcessingStatus.State> states = StoriesTest.publishWhileServerDown(home);
        StoryItemCreateActivity creator = StoriesTest.openCreator(home);
        // The outage is switched on again, so every retry fails too.
        AppRun.post("stub-admin/outage", "{\"down\": true}");
        try {
            // Five retries. The states are cleared before each one, so each FAILED must come from
            // that retry.
            for (int i = 1; i <= 5; i++) {
                TextView bar = StoriesTest.snackbarText(creator);
                states.clear();
                StoriesTest.retry(bar);
                StoriesTest.waitFor(() -> states.contains(StoryItemProcessingStatus.State.FAILED));
            }
            // Waits for the creator to react to the fifth failure before the outage ends.
            StoriesTest.snackbarText(creator);
        } finally {
            AppRun.post("stub-admin/outage", "{\"down\": false}");
        }
        // The latest dialog tells the user to try later; its positive button closes the creator
        // and leaves nothing pending.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(StoriesTest.texts(dialog).contains(creator.getString(R.string.please_try_again_later)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        assertTrue(creator.isFinishing());
        assertTrue(pending().isEmpty());
    }

    @Test
    public void aGalleryPickThatIsNeitherPhotoNorVideoIsRefused() throws Exception {
        StoryItemCreateActivity creator = StoriesTest.openCreator(AppRun.launch());
        // A refused pick starts no screen, so follow returns the creator itself, and the toast is
        // the only sign of the refusal.
        assertSame(creator, StoriesTest.pick(creator, StoriesTest.galleryFile("txt")));
        assertEquals(creator.getString(R.string.story_create_unexpected_video_process_error_message), ShadowToast.getTextOfLatestToast());
    }
}
