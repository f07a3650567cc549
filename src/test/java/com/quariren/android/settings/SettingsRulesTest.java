/*
 * Checks what the settings forms refuse: a blank name, each password error raised by the form or
 * the server, and the "No" answer to the log-out question. Each test makes a new account through
 * Settings.open on the shared server. The password test reuses one open dialog across its steps,
 * so each step retypes only the fields it changes and the other values carry over. Errors are read
 * from the TextInputLayout that wraps a field and compared with the app's string resources, so the
 * checks follow the resource wording and not literal text.
 */
package com.quariren.android.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceActivity;
import android.support.design.widget.TextInputLayout;

import com.quariren.android.AppRun;
import com.quariren.android.R;
import com.quariren.android.session.UserSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rules the settings jobs rest on: what the forms refuse, what the server refuses, and what "No" keeps. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /**
     * The same fresh-address scheme as the jobs test, with its own prefix.
     */
    static String email() {
        return "rules-" + System.nanoTime() + "@example.com";
    }

    /**
     * The error is set on the TextInputLayout wrapper, not on the field, so callers pass the
     * wrapper's id.
     */
    static CharSequence error(Dialog dialog, int wrapper) {
        return ((TextInputLayout) dialog.findViewById(wrapper)).getError();
    }

    @Test
    public void blankNameKeepsTheEditorOpenAndTheName() {
        PreferenceActivity settings = Settings.open("Kept Name", email(), "secret123");
        Dialog name = Settings.tap(settings, Settings.pref(settings, "pref_key_preference_account"));
        // Only spaces, which leave an empty name once trimmed.
        Settings.type(name, R.id.emojiconEditText, "   ");
        Settings.press(name, DialogInterface.BUTTON_POSITIVE);
        // The refusal shows as the editor staying open; the dialog was not dismissed.
        assertTrue(name.isShowing());
        // The name field's wrapper has no id here, so it is reached two parents up; a layout that
        // adds or drops a level between them breaks this lookup.
        assertEquals(settings.getString(R.string.signup_username_error), ((TextInputLayout) name.findViewById(R.id.emojiconEditText).getParent().getParent()).getError());
        // The session's user still carries the old name, so the blank one never reached the
        // profile.
        assertEquals("Kept Name", UserSession.getGraph().getCurrentUser().getDisplayName());
    }

    @Test
    public void passwordFormRefusesBeforeAndAfterTheServer() {
        String email = email();
        PreferenceActivity settings = Settings.open("Pw Rules", email, "secret123");
        Dialog form = Settings.tap(settings, Settings.pref(settings, "pref_key_preference_change_password"));
        // The same password twice: refused by the form, nothing sent.
        Settings.type(form, R.id.dialogCurrentPassword, "secret123");
        // The new password equals the current one, so the form refuses it on the new-password
        // field before any request is sent.
        Settings.type(form, R.id.dialogNewPassword, "secret123");
        Settings.type(form, R.id.dialogConfirmPassword, "secret123");
        Settings.press(form, DialogInterface.BUTTON_POSITIVE);
        assertEquals(settings.getString(R.string.new_current_password_are_equals_message), error(form, R.id.dialogNewPasswordWrapper));
        // A confirmation that differs.
        Settings.type(form, R.id.dialogNewPassword, "newsecret1");
        // The current password stays secret123 from the step above; only the confirmation now
        // differs from the new password.
        Settings.type(form, R.id.dialogConfirmPassword, "newsecret2");
        Settings.press(form, DialogInterface.BUTTON_POSITIVE);
        assertEquals(settings.getString(R.string.confirm_does_not_match), error(form, R.id.dialogConfirmPasswordWrapper));
        // A wrong current password: the server refuses it and the form says so.
        Settings.type(form, R.id.dialogCurrentPassword, "wrongpass");
        // The new password newsecret1 is kept from the last step and the confirmation now matches
        // it, so the only fault left is the wrong current password, which goes to the server.
        Settings.type(form, R.id.dialogConfirmPassword, "newsecret1");
        Settings.press(form, DialogInterface.BUTTON_POSITIVE);
        // On the server's refusal the form stays open and puts the message on the current-password
        // field.
        assertTrue(form.isShowing());
        assertEquals(settings.getString(R.string.current_password_invalid_message), error(form, R.id.dialogCurrentPasswordWrapper));
        // Too short for the server.
        Settings.type(form, R.id.dialogCurrentPassword, "secret123");
        Settings.type(form, R.id.dialogNewPassword, "abc");
        // Three matching letters, different from the current password, pass the form's own checks;
        // the server's six-character minimum then refuses them.
        Settings.type(form, R.id.dialogConfirmPassword, "abc");
        Settings.press(form, DialogInterface.BUTTON_POSITIVE);
        assertEquals(settings.getString(R.string.password_min_6_character_message), error(form, R.id.dialogNewPasswordWrapper));
        // After all four refusals the original password still works at the server, so none of them
        // changed it.
        assertTrue(Settings.serverTakes(email, "secret123"));
    }

    @Test
    public void answeringNoKeepsTheUserLoggedIn() {
        PreferenceActivity settings = Settings.open("Stay Tester", email(), "secret123");
        // The same log-out button as in the jobs test; settling lets the confirmation dialog come
        // up.
        Settings.row(settings, Settings.pref(settings, "pref_key_preference_logout")).findViewById(R.id.quariren_logout_button).performClick();
        AppRun.settle();
        // The negative answer has to leave everything as it was.
        Settings.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // The user id stays set and settings is not finishing, so "No" kept both the session and
        // the screen.
        assertNotNull(UserSession.getGraph().getUserId());
        assertFalse(settings.isFinishing());
    }
}
