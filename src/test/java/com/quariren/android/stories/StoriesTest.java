/*
 * Drives the story flow from home's stories bar. It creates an item from the camera or a gallery
 * pick, previews it, publishes it through StoryItemProcessor, saves it to the gallery, retries a
 * failed upload, and plays another user's story. Before each test, device() mounts storage,
 * registers MIME types, grants permissions, cancels the processor and signs up a new user. Work
 * that finishes on other threads or through delayed handlers is awaited with waitFor, which
 * advances the main looper's clock step by step. The processor's states are recorded through
 * watch(), which must subscribe before the action that produces them. The static helpers are also
 * used by StoryRulesTest.
 */
package com.quariren.android.stories;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.quariren.android.AppRun;
import com.quariren.android.R;
import com.quariren.android.activity.StoryActivity;
import com.quariren.android.features.mystory.create.preview.view.StoryItemPreviewActivity;
import com.quariren.android.features.mystory.create.recorder.view.StoryItemCreateActivity;
import com.quariren.android.home.Remote;
import com.quariren.android.session.UserSession;
import com.quariren.android.story.StoryManager;
import com.quariren.android.story.processor.StoryItemProcessingStatus;
import com.quariren.android.story.processor.StoryItemProcessor;
import com.quariren.sdk.model.Story;
import com.quariren.sdk.model.StoryItem;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Create, save, retry or discard, and view story items, from the home screen's stories bar. */
@RunWith(RobolectricTestRunner.class)
public class StoriesTest {

    @BeforeClass
    public static void server() {
        // Started once for the class; every test here shares it.
        AppRun.server();
    }

    @Before
    public void device() {
        // Reports external storage as mounted, so the picked file and the saved copy can live in
        // public directories.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The jpg and txt extensions are registered by hand. The txt mapping lets StoryRulesTest
        // offer a file that is neither photo nor video.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        // Camera, audio and storage permissions are granted up front, so no flow stops at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // INSTANCE outlives a single test, so it is cancelled first to drop any work a previous
        // test left behind.
        StoryItemProcessor.INSTANCE.cancel();
        // A new user per test keeps story lists apart; myItems relies on this user's story being
        // the first in the list.
        AppRun.signUp("Story Maker", "story-" + System.nanoTime() + "@example.com", "secret123");
    }

    /** A photo in the device's gallery (Pictures), or another file there. */
    static File galleryFile(String extension) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Creates the Pictures folder if it is missing; if it already exists, the call does
        // nothing and its result is ignored.
        dir.mkdirs();
        File f = new File(dir, "pick" + System.nanoTime() + "." + extension);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The content is always a 64x48 JPEG, whatever the extension, so a .txt file holds
            // image bytes and differs only in name and MIME type.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Home's stories bar: the current user's "add" button opens the story creator. */
    static StoryItemCreateActivity openCreator(Activity home) {
        // performClick returns true only when a click listener ran, so an add button with no
        // listener fails here.
        assertTrue(home.findViewById(R.id.list_item_story_home_button_add).performClick());
        return (StoryItemCreateActivity) AppRun.follow(home);
    }

    /** The creator's gallery button, the picker answered with the file, and the screen that follows. */
    static Activity pick(StoryItemCreateActivity creator, File file) {
        creator.findViewById(R.id.activity_story_item_create_gallery_button).performClick();
        AppRun.settle();
        // The picker is started for a result on the creator. The application-level copy of that
        // start is removed next, so the wait below sees only the screen that follows the pick.
        Intent picker = shadowOf(creator).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The gallery button must ask for a document to open.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The pick is answered with a file URI, as a picker would return it.
        shadowOf(creator).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Either a new activity starts or a toast refuses the pick. Waiting on both ends the wait
        // in either case, and follow then returns the new screen, or the creator itself when
        // nothing started.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return AppRun.follow(creator);
    }

    /** Settles until the condition holds, moving the main looper's clock on for delayed work (Picasso's batches). */
    static void waitFor(BooleanSupplier condition) {
        // At most 600 rounds, each with 100 ms of looper time and a 50 ms real sleep, which is
        // about 30 s of wall time before the final check.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            // Advancing the looper clock runs delayed main-thread tasks; the real sleep gives
            // background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and carries on; the final check still decides the
                // outcome.
                Thread.currentThread().interrupt();
            }
        }
        // Checked once more, so a timeout fails with a plain message.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    static List<StoryItemProcessingStatus.State> watch() {
        List<StoryItemProcessingStatus.State> states = new ArrayList<>();
        // The subscription stays open for the rest of the test and keeps only each status's state,
        // so the returned list keeps filling as the processor emits.
        StoryItemProcessor.INSTANCE.observe().subscribe(s -> states.add(s.state));
        return states;
    }

    static List<StoryItem> myItems() {
        // The list is refreshed and settled before reading. Index 0 is taken as this user's story,
        // and a null item list counts as empty.
        StoryManager.INSTANCE.refreshStoryList();
        AppRun.settle();
        Story mine = StoryManager.INSTANCE.getStoryList().get(0);
        return mine.getItems() == null ? new ArrayList<>() : mine.getItems();
    }

    @Test
    public void publishesACapturedPhotoThroughTheWorkers() throws Exception {
        Activity home = AppRun.launch();
        StoryItemCreateActivity creator = openCreator(home);
        // The capture button: the wait below ends when the preview starts or when a toast reports
        // a failure.
        creator.findViewById(R.id.progressButtonLayoutButton).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        StoryItemPreviewActivity preview = (StoryItemPreviewActivity) AppRun.follow(creator);
        // The captured photo reaches the preview as a file URI.
        assertEquals("file", preview.getIntent().getData().getScheme());
        // Subscribed before publishing, so the first recorded state must be STARTED.
        List<StoryItemProcessingStatus.State> states = watch();
        preview.findViewById(R.id.activity_story_item_preview_controls_add_button).performClick();
        // Publishing closes the preview at once, while the upload continues in the processor.
        assertTrue(preview.isFinishing());
        waitFor(() -> states.contains(StoryItemProcessingStatus.State.FINISHED));
        assertEquals(StoryItemProcessingStatus.State.STARTED, states.get(0));
        List<StoryItem> items = myItems();
        assertEquals(1, items.size());
        assertEquals("image", items.get(0).getType().toString().toLowerCase());
        // The captured file no longer exists once publishing has finished.
        assertFalse(new File(preview.getIntent().getData().getPath()).exists());
    }

    @Test
    public void savesThePreviewedPhotoToTheGallery() throws Exception {
        Activity home = AppRun.launch();
        StoryItemPreviewActivity preview = (StoryItemPreviewActivity) pick(openCreator(home), galleryFile("jpg"));
        View save = preview.findViewById(R.id.activity_story_item_preview_controls_save_button);
        // Waits until the preview shows its save control.
        waitFor(save::isShown);
        save.performClick();
        TextView status = preview.findViewById(R.id.activity_story_item_preview_progress_text_view);
        // The status text changing to the saved string marks the end of the save.
        waitFor(() -> preview.getString(R.string.activity_story_item_preview_progress_text_view_saved).equals(status.getText().toString()));
        // The save button is disabled after one save.
        assertFalse(preview.findViewById(R.id.activity_story_item_preview_controls_save_button).isEnabled());
        // The latest media-scanner broadcast carries the saved copy's path; the reduce keeps the
        // last of them.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).reduce((a, b) -> b).get();
        File saved = new File(scan.getData().getPath());
        assertTrue(saved.exists());
        // The copy must sit in a Quariren folder directly inside DCIM.
        assertEquals("Quariren", saved.getParentFile().getName());
        assertEquals(Environment.DIRECTORY_DCIM, saved.getParentFile().getParentFile().getName());
    }

    /** Publishes a gallery photo from home while the server is down; returns the processor's states seen since. */
    static List<StoryItemProcessingStatus.State> publishWhileServerDown(Activity home) throws Exception {
        StoryItemPreviewActivity preview = (StoryItemPreviewActivity) pick(openCreator(home), galleryFile("jpg"));
        // Watching starts before the outage, so FAILED and every later state are recorded.
        List<StoryItemProcessingStatus.State> states = watch();
        // Switches the server's outage on through its admin endpoint.
        AppRun.post("stub-admin/outage", "{\"down\": true}");
        try {
            preview.findViewById(R.id.activity_story_item_preview_controls_add_button).performClick();
            waitFor(() -> states.contains(StoryItemProcessingStatus.State.FAILED));
        } finally {
            AppRun.post("stub-admin/outage", "{\"down\": false}");
        }
        // Home shows the upload-error marker on the stories bar once the failure is known.
        waitFor(() -> home.findViewById(R.id.list_item_story_home_button_upload_error).getVisibility() == View.VISIBLE);
        return states;
    }

    @Test
    public void aFailedUploadIsRetriedOnceTheServerIsBack() throws Exception {
        Activity home = AppRun.launch();
        List<StoryItemProcessingStatus.State> states = publishWhileServerDown(home);
        StoryItemCreateActivity creator = openCreator(home);
        // The reopened creator reports the earlier failure in a snackbar whose text starts with
        // the could-not-upload message.
        TextView bar = snackbarText(creator);
        assertTrue(bar.getText().toString().startsWith(creator.getString(R.string.notification_could_not_upload_tv)));
        retry(bar);
        waitFor(() -> states.contains(StoryItemProcessingStatus.State.FINISHED));
        // The retry published exactly one item.
        assertEquals(1, myItems().size());
        // On success the snackbar goes away and home's error marker becomes GONE.
        assertFalse(bar.isShown());
        waitFor(() -> home.findViewById(R.id.list_item_story_home_button_upload_error).getVisibility() == View.GONE);
    }

    /** Taps the snackbar's inline "try again" link. */
    static void retry(TextView bar) {
        ((Spanned) bar.getText()).getSpans(0, bar.length(), ClickableSpan.class)[0].onClick(bar);
    }

    /** Another user, followed by the app's user, with two photo story items; returns its id. */
    static long followedTeller(String name) throws Exception {
        // A second account at the server, made with language "en".
        Remote teller = new Remote(name, "en");
        // galleryFile is used here only for its JPEG bytes.
        byte[] jpeg = Files.readAllBytes(galleryFile("jpg").toPath());
        for (int i = 0; i < 2; i++) {
            // Two items are posted straight to the story API as multipart data in the story_file
            // field, with the teller's token.
            AppRun.send(new Request.Builder().url(AppRun.server().baseUrl() + "/story-api/story-items").post(new MultipartBody.Builder()
                    .setType(MultipartBody.FORM).addFormDataPart("story_file", "a.jpg", RequestBody.create(MediaType.get("image/jpeg"), jpeg))
                    .build()), teller.token);
        }
        // The app's user follows the teller, so its story can appear in home's bar.
        teller.followedByApp();
        return teller.id;
    }

    @Test
    public void playsTheStoryTappedInTheStoriesBar() throws Exception {
        // Two tellers, so the test must pick the second one and not just the first shown.
        followedTeller("First Teller");
        long second = followedTeller("Second Teller");
        Activity home = AppRun.launch();
        View label = null;
        // Up to 40 settles for the bar to load and show the name.
        for (int i = 0; i < 40 && label == null; i++) {
            AppRun.settle();
            label = AppRun.find(home.getWindow().getDecorView(), "Second Teller");
        }
        assertNotNull("second story in the bar", label);
        while (!(label.getParent() instanceof android.support.v7.widget.RecyclerView)) label = (View) label.getParent();
        // Having climbed from the label to the row that sits directly in the bar's RecyclerView,
        // the test clicks that row's avatar.
        label.findViewById(R.id.list_item_story_home_image_avatar).performClick();
        Activity viewer = AppRun.follow(home);
        assertTrue(viewer instanceof StoryActivity);
        String path = "story-api/stories/" + second, token = UserSession.getGraph().getAccessToken().toString();
        // Viewing is confirmed at the server: the first item's viewedByUser flag for this user
        // must turn true.
        waitFor(() -> AppRun.call("GET", path, token, null).getAsJsonObject().getAsJsonArray("items").get(0)
                .getAsJsonObject().get("viewedByUser").getAsBoolean());
        assertTrue(AppRun.texts(viewer).toString(), AppRun.texts(viewer).contains("Second Teller"));
    }

    /** The upload-error snackbar's message, once shown on the activity. */
    static TextView snackbarText(Activity activity) {
        // Waits until the design library's snackbar text view both exists and is shown.
        waitFor(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null
                && activity.findViewById(android.support.design.R.id.snackbar_text).isShown());
        return activity.findViewById(android.support.design.R.id.snackbar_text);
    }

    /** The texts a dialog shows. */
    static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Walks the tree depth first and adds every TextView's text, including hidden and empty
        // ones.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Chooses an entry of the dialog the snackbar's overflow button opens. */
    static void chooseOverflow(Activity activity, int position) {
        // The snackbar's action button opens a list dialog, and the entry is then clicked by its
        // index.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        AppRun.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getListView().performItemClick(null, position, position);
        // Lets the chosen entry's work run before the caller checks its effects.
        AppRun.settle();
    }
}
