/*
 * Runs four settings journeys, each for a fresh user that Settings.open signs up with a unique
 * email. The journeys are a gallery pick through uCrop to an uploaded profile picture, a camera
 * photo across a recreated screen, linking and unlinking Facebook, and a refused Twitter sign-in.
 * Outcomes are checked on the server by logging in again over HTTP through currentUser and
 * facebookOwner, not only through what the screens show. Other apps' activities are never run.
 * Their launch intents are read from Robolectric, and answers are fed back with receiveResult or
 * callOnActivityResult.
 */
package com.quariren.android.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.quariren.android.AppRun;
import com.quariren.android.R;
import com.quariren.android.activity.AbstractFacebookPreferenceActivity;
import com.quariren.android.login.LoginJobsTest;
import com.quariren.android.social.TwitterManager;
import androidx.test.platform.app.InstrumentationRegistry;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs from the launcher through the profile tab's settings button. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.server();
        // The preview's ImageView reads the crop through a ParcelFileDescriptor, whose close Robolectric
        // mends by reflection on java.io (the pom's argLine opens only java.lang and java.util).
        java.lang.reflect.Method opens = Module.class.getDeclaredMethod("implAddOpens", String.class);
        // implAddOpens is not public, so it needs setAccessible. That reflection itself relies on
        // java.lang being opened.
        opens.setAccessible(true);
        // Opens java.io in java.base to all modules, once for the class before any test.
        opens.invoke(Object.class.getModule(), "java.io");
    }

    static String email() {
        // nanoTime keeps every sign-up's email distinct, so tests never collide on an existing
        // account.
        return "account-" + System.nanoTime() + "@example.com";
    }

    /** The avatar opens the picture screen; a gallery pick goes through uCrop to the preview, whose save uploads it. */
    @Test
    @Config(shadows = FdImageDecoder.class)
    public void chosenPictureIsUploaded() throws Exception {
        String email = email();
        PreferenceActivity settings = Settings.open("Pic Tester", email, "secret123");
        // Read before anything changes, so the avatar can be shown to have started as the default.
        String before = currentUser(email);
        // The account row's icon is the avatar. A row view is built for the preference and its
        // icon clicked, which takes settings to the picture screen.
        Settings.row(settings, Settings.pref(settings, "pref_key_preference_account")).findViewById(android.R.id.icon).performClick();
        Activity change = AppRun.follow(settings);
        assertTrue(change instanceof ChangeProfilePictureActivity);

        change.findViewById(R.id.dialogChangeProfilePictureUploadButton).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(change).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        // The gallery is never run; a real PNG is written to the cache and its file URI returned
        // as the pick.
        File picked = png(new File(change.getCacheDir(), "picked.png"));
        shadowOf(change).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        AppRun.settle();

        // After the pick, the screen must start UCropActivity. Its EXTRA_OUTPUT_URI names where
        // the crop goes, so a PNG is written there as the crop's output.
        ShadowActivity.IntentForResult crop = shadowOf(change).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        png(new File(cropped.getPath()));
        shadowOf(change).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        AppRun.settle();

        ShadowActivity.IntentForResult preview = shadowOf(change).getNextStartedActivityForResult();
        assertEquals(cropped, preview.intent.getData());
        // Built from the very intent the change screen started, so the preview gets the cropped
        // URI. FdImageDecoder lets its ImageView decode that file.
        Activity previewScreen = Robolectric.buildActivity(ProfilePicturePreviewActivity.class, preview.intent).setup().get();
        previewScreen.findViewById(R.id.profilePictureSaveButton).performClick();
        AppRun.settle();
        assertTrue(previewScreen.isFinishing());
        assertEquals(ChangeProfilePictureActivity.UPDATED_OK, shadowOf(previewScreen).getResultCode());
        // UPDATED_OK is both the preview's result code and the answer fed back to the change
        // screen, which must then finish.
        shadowOf(change).receiveResult(preview.intent, ChangeProfilePictureActivity.UPDATED_OK, null);
        assertTrue(change.isFinishing());
        String after = currentUser(email);
        // Server-side check: the user had the default avatar before the save and a different
        // picture after it.
        assertTrue(before, before.contains("default-avatar"));
        assertFalse(after, after.contains("default-avatar"));
    }

    /** The picture by camera: the photo file handed to the camera outlives the screen being recreated meanwhile. */
    @Test
    public void cameraPhotoIsCroppedAfterTheScreenWasRecreated() throws Exception {
        PreferenceActivity settings = Settings.open("Cam Tester", email(), "secret123");
        Settings.row(settings, Settings.pref(settings, "pref_key_preference_account")).findViewById(android.R.id.icon).performClick();
        ChangeProfilePictureActivity change = (ChangeProfilePictureActivity) AppRun.follow(settings);
        // Granted after the screen opened but before the camera button, so the click goes on to
        // the capture intent.
        shadowOf(change.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a device, the public Pictures folder lies under the external storage root that the file provider serves.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        change.findViewById(R.id.dialogChangeProfilePictureCameraButton).performClick();
        AppRun.settle();
        ShadowActivity.IntentForResult camera = shadowOf(change).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        Bundle state = new Bundle();
        // Saves the screen's state and builds a new instance from it, as a device does when it
        // destroys the screen while the camera is in front.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(change, state);
        ChangeProfilePictureActivity again = Robolectric.buildActivity(ChangeProfilePictureActivity.class, change.getIntent()).setup(state).get();
        // The result goes to the new instance with null data. The camera writes to the file it was
        // handed, so the crop can only start if that file came through the saved state.
        shadowOf(again).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        AppRun.settle();
        assertEquals(UCropActivity.class.getName(), shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** Tapping the Facebook row logs in with Facebook and links that account; tapping it again disconnects it. */
    @Test
    public void facebookLinksAndDisconnects() throws Exception {
        PreferenceActivity settings = Settings.open("Fb Tester", email(), "secret123");
        // The signed-in user's server id, compared later with the owner the server reports for the
        // Facebook user.
        Long me = ((AbstractFacebookPreferenceActivity) settings).getCurrentUserId();
        Preference facebook = Settings.pref(settings, "pref_key_preference_facebook");
        Settings.tap(settings, facebook);
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), request.intent.getComponent().getClassName());
        String facebookUser = "fbs" + System.nanoTime();
        // The result intent for the Facebook login screen comes from LoginJobsTest.facebookAnswer,
        // built for this request and this Facebook user.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, LoginJobsTest.facebookAnswer(request.intent, facebookUser));
        AppRun.settle();
        // Linking must make the server map the Facebook user to this account and make the settings
        // delegate hold the social id.
        assertEquals(String.valueOf(me), facebookOwner(facebookUser));
        assertEquals(facebookUser, ((AbstractFacebookPreferenceActivity) settings).getAppCompatDelegate().getSocialId());

        // A second tap on the same row disconnects. The SDK's current token is cleared and the
        // server no longer maps the Facebook user to this account.
        Settings.tap(settings, facebook);
        assertNull(AccessToken.getCurrentAccessToken());
        assertNotEquals(String.valueOf(me), facebookOwner(facebookUser));
    }

    /** The Twitter row starts Twitter's sign-in, which the signed-out stand-in refuses: no session, no screen, not linked. */
    @Test
    public void twitterSignInStopsSignedOut() {
        PreferenceActivity settings = Settings.open("Tw Tester", email(), "secret123");
        Preference twitter = Settings.pref(settings, "pref_key_preference_twitter");
        Settings.tap(settings, twitter);
        assertFalse(TwitterManager.getInstance().isLoggedIn());
        // Nothing was started from the application, so no sign-in screen opened.
        assertNull(Settings.nextStarted());
        assertEquals(settings.getString(R.string.pref_title_twitter), twitter.getTitle().toString());
    }

    static File png(File file) throws Exception {
        // An 8×8 RGB image is enough to be a decodable PNG. The same helper writes both the
        // gallery pick and the crop output.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The server's id of the user a login with this Facebook user's new token reaches ("" when none). */
    static String facebookOwner(String facebookUser) {
        // The token is the Facebook user with .later appended, and each call uses a new email.
        String answer = AppRun.post("user-api/login/facebook", "{\"shortLivedAccessToken\":\"" + facebookUser + ".later\",\"email\":\"x" + System.nanoTime() + "@example.com\"}");
        int at = answer.indexOf("\"accessToken\":\"");
        // With no accessToken in the answer, the empty string is returned and compares unequal to
        // any user id.
        if (at < 0) {
            return "";
        }
        // at + 15 skips the key "accessToken":" (15 characters) to the token's first character.
        // The token's second dot-separated part is base64url-decoded as its payload.
        String payload = new String(Base64.getUrlDecoder().decode(answer.substring(at + 15).split("\\.")[1]), StandardCharsets.UTF_8);
        // Keeps the digits of the sub claim, quoted or not; {"sub":"42",...} yields 42. If nothing
        // matches, the payload is returned unchanged.
        return payload.replaceAll(".*\"sub\":\"?(\\d+).*", "$1");
    }

    /** The user as the server holds it (GET user-api/users/current after a login). */
    static String currentUser(String email) throws Exception {
        String login = AppRun.post("user-api/login", "{\"email\":\"" + email + "\",\"password\":\"secret123\"}");
        // Extracts the token by pattern; when no token is found, the whole answer is kept and sent
        // as the bearer value.
        String token = login.replaceAll(".*\"accessToken\":\"([^\"]+)\".*", "$1");
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(AppRun.server().baseUrl() + "/user-api/users/current").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        // HttpURLConnection's getInputStream throws on an error status, so a failed lookup fails
        // the test instead of returning an error body.
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Robolectric's image decoder lacks the file-descriptor entry that ImageView.setImageURI takes at this SDK; read the stream instead. */
    @Implements(android.graphics.ImageDecoder.class)
    public static class FdImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static android.graphics.ImageDecoder nCreate(java.io.FileDescriptor fd, long length, boolean animated,
                android.graphics.ImageDecoder.Source source) {
            // Wraps the descriptor in a stream and delegates to the stream-based nCreate with a 16
            // KiB buffer.
            return nCreate(new java.io.FileInputStream(fd), new byte[16 * 1024], animated, source);
        }
    }
}
