/*
 * Drives the settings screen end to end against the shared test server. Each test makes a new
 * account and opens settings with Settings.open. It then acts on a preference row or the dialog
 * that row opens. Finally it checks the row, the profile screen, the server or a fresh launch.
 * AppRun.settle runs pending work so that server calls and view updates finish before anything is
 * read. The restart tests launch the app again and reopen settings through Settings.fromHome, so
 * the values they check must come from stored state and not from the activity still in memory.
 */
package com.quariren.android.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.quariren.android.AppRun;
import com.quariren.android.R;
import com.quariren.android.activity.LegalActivity;
import com.quariren.android.activity.SettingsActivity;
import com.quariren.android.activity.login.LoginActivity;
import com.quariren.android.activity.recorder.StreamSettings;
import com.quariren.android.recorder.VideoQualityHelper;
import com.quariren.android.session.UserSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings jobs, each from the launcher through the profile tab's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Runs once before the class's tests, so every test here talks to the same server.
     */
    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /**
     * The nanosecond clock gives a new address on every call, so sign-ups in one server run never
     * clash on a duplicate email.
     */
    static String email() {
        return "settings-" + System.nanoTime() + "@example.com";
    }

    @Test
    public void settingsOpenFromTheProfile() {
        // Opened with a new account built from these credentials; the instanceof check pins the
        // concrete activity the settings button starts.
        PreferenceActivity settings = Settings.open("Hub Tester", email(), "secret123");
        assertTrue(settings instanceof SettingsActivity);
        List<String> texts = AppRun.texts(settings);
        // The collected texts serve as the failure message, so a failing run shows everything on
        // screen; both the user's name and the password row must be present.
        assertTrue(texts.toString(), texts.contains("Hub Tester") && texts.contains("Change password"));
        // Each key must resolve to a preference; the key itself is the assertion message, so a
        // missing row is named directly.
        for (String key : new String[]{"pref_key_preference_facebook", "pref_key_preference_twitter", "pref_key_preference_stream_language",
                "pref_key_preference_selected_video_preset_index", "pref_key_preference_legal", "pref_key_preference_review", "pref_key_preference_logout"}) {
            assertTrue(key, Settings.pref(settings, key) != null);
        }
    }

    @Test
    public void newNameAndBioShowOnTheProfile() {
        PreferenceActivity settings = Settings.open("Old Name", email(), "secret123");
        // Tap returns the dialog the row opens; the same dialog object is then typed into and
        // confirmed.
        Dialog name = Settings.tap(settings, Settings.pref(settings, "pref_key_preference_account"));
        // Spaces on both sides check that the name is trimmed, since the title below must read
        // exactly "New Name".
        Settings.type(name, R.id.emojiconEditText, "  New Name ");
        Settings.press(name, DialogInterface.BUTTON_POSITIVE);
        Dialog bio = Settings.tap(settings, Settings.pref(settings, "pref_key_preference_bio"));
        Settings.type(bio, R.id.emojiconEditText, "I sing at night");
        Settings.press(bio, DialogInterface.BUTTON_POSITIVE);
        // Title and summary are read back after both dialogs closed, so they show what the screen
        // kept rather than what was typed.
        assertEquals("New Name", Settings.pref(settings, "pref_key_preference_account").getTitle());
        assertEquals("I sing at night", Settings.pref(settings, "pref_key_preference_bio").getSummary());

        // Back on the profile, which reloads after the settings screen (request 835).
        Intent request = shadowOf(Settings.home).getNextStartedActivityForResult().intent;
        // The intent that started settings for a result is answered with RESULT_CANCELED, the code
        // a back press gives, so the profile must refresh even without RESULT_OK.
        shadowOf(Settings.home).receiveResult(request, Activity.RESULT_CANCELED, null);
        // Lets the profile's reload and view binding finish before its texts are collected.
        AppRun.settle();
        List<String> profile = AppRun.texts(Settings.home);
        assertTrue(profile.toString(), profile.contains("New Name") && profile.contains("I sing at night"));
    }

    @Test
    public void newPasswordIsTakenAndTheOldRefused() {
        String email = email();
        PreferenceActivity settings = Settings.open("Pw Tester", email, "secret123");
        Dialog form = Settings.tap(settings, Settings.pref(settings, "pref_key_preference_change_password"));
        Settings.type(form, R.id.dialogCurrentPassword, "secret123");
        Settings.type(form, R.id.dialogNewPassword, "newsecret1");
        Settings.type(form, R.id.dialogConfirmPassword, "newsecret1");
        Settings.press(form, DialogInterface.BUTTON_POSITIVE);
        // A closed dialog means the form's checks passed and the change went through.
        assertFalse(form.isShowing());
        // Both passwords are tried at the server: the new one must be accepted and the old one
        // must now fail.
        assertTrue(Settings.serverTakes(email, "newsecret1"));
        assertFalse(Settings.serverTakes(email, "secret123"));
    }

    @Test
    public void languageIsKeptAcrossARestart() {
        PreferenceActivity settings = Settings.open("Lang Tester", email(), "secret123");
        // Selects the entry whose value is "de"; the summary then shows that entry's label,
        // "Deutsch".
        Settings.choose(settings, (ListPreference) Settings.pref(settings, "pref_key_preference_stream_language"), "de");
        assertEquals("Deutsch", Settings.pref(settings, "pref_key_preference_stream_language").getSummary());

        // A fresh launch rebuilds every screen, so the language must come back from stored state.
        PreferenceActivity again = Settings.fromHome(AppRun.launch());
        // The choice is kept in the current user's profile on the session graph, not only in the
        // preference.
        assertEquals("de", UserSession.getGraph().getCurrentUser().getProfile().getLanguage());
        assertEquals("Deutsch", Settings.pref(again, "pref_key_preference_stream_language").getSummary());
    }

    @Test
    public void qualityIsKeptAcrossARestart() {
        PreferenceActivity settings = Settings.open("Quality Tester", email(), "secret123");
        ListPreference quality = (ListPreference) Settings.pref(settings, "pref_key_preference_selected_video_preset_index");
        // A new user starts on "Medium"; the value "2" selected below shows as "High".
        assertEquals("Medium", quality.getSummary());
        Settings.choose(settings, quality, "2");

        PreferenceActivity again = Settings.fromHome(AppRun.launch());
        assertEquals("High", Settings.pref(again, "pref_key_preference_selected_video_preset_index").getSummary());
        // VideoQualityHelper reads the stored choice back as an enum, which must agree with the
        // summary after the restart.
        assertEquals(StreamSettings.Quality.HIGH, VideoQualityHelper.getSelectedQuality(again));
    }

    @Test
    public void logOutReturnsToLoginAndARestartStaysThere() {
        PreferenceActivity settings = Settings.open("Bye Tester", email(), "secret123");
        Preference logout = Settings.pref(settings, "pref_key_preference_logout");
        // The log-out control is a button inside the row's own view, so the click goes to that
        // button and not to the preference.
        Settings.row(settings, logout).findViewById(R.id.quariren_logout_button).performClick();
        AppRun.settle();
        // The latest dialog is the confirmation the button raised; the positive answer goes ahead
        // with logging out.
        Settings.press(org.robolectric.shadows.ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The screen started after settings must be the login activity.
        assertTrue(AppRun.follow(settings) instanceof LoginActivity);
        // A null user id shows the session was cleared, so a new launch must land on login instead
        // of home.
        assertNull(UserSession.getGraph().getUserId());
        assertTrue(AppRun.launch() instanceof LoginActivity);
    }

    @Test
    public void legalScreenOpensEachConfiguredDocument() {
        PreferenceActivity settings = Settings.open("Legal Tester", email(), "secret123");
        Settings.tap(settings, Settings.pref(settings, "pref_key_preference_legal"));
        Activity legal = AppRun.follow(settings);
        assertTrue(legal instanceof LegalActivity);
        // The legal documents are a preference fragment placed in the app_content container.
        PreferenceFragment documents = (PreferenceFragment) legal.getFragmentManager().findFragmentById(R.id.app_content);
        // The server serves the web documents under /pages/, so the expected links are built from
        // its base URL.
        String web = AppRun.server().baseUrl() + "/pages/";
        List<String> opened = new ArrayList<>();
        for (int key : new int[]{R.string.pref_key_preference_terms_conditions, R.string.pref_key_preference_privacy_policy,
                R.string.pref_key_preference_privacy_rights, R.string.pref_key_preference_attribution}) {
            // Each row is tapped through the fragment's view, and the intent it starts is taken
            // next, in tap order.
            Settings.tap(documents.getView(), documents.findPreference(legal.getString(key)));
            Intent intent = Settings.nextStarted();
            // Web documents start an intent with a data URI, while the licenses entry names an
            // activity class, so its class name is recorded instead.
            opened.add(intent.getData() != null ? intent.getData().toString() : intent.getComponent().getClassName());
        }
        // The expected privacy-rights link ends with the signed-in user's id.
        assertEquals(List.of(web + "terms", web + "privacy", web + "privacy-rights-" + UserSession.getGraph().getUserId(),
                OssLicensesMenuActivity.class.getName()), opened);
    }
}
