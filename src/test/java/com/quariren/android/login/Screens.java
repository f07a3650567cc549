/*
 * Helpers for the login tests that act as a user would: start signed out, open sheets by clicking,
 * type into fields, and read back the dialog or intent that results. Every click is followed by
 * AppRun.settle and returns ShadowDialog's latest dialog. Callers therefore chain clicks and treat
 * the last dialog shown as the next screen. email includes nanoTime, so accounts made by different
 * tests stay distinct on the shared server.
 */
package com.quariren.android.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.quariren.android.AppRun;
import com.quariren.android.R;
import com.quariren.android.activity.login.LoginActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** The login screen's sheets and dialogs, as a user reaches them. */
final class Screens {

    private Screens() {
    }

    /** A logged-out start: the launcher leads to the login screen. */
    static LoginActivity loginScreen() {
        AppRun.signOut();
        Activity landed = AppRun.launch();
        // Fails with the activity actually reached, rather than with a ClassCastException later.
        if (!(landed instanceof LoginActivity)) {
            throw new AssertionError("landed on " + landed);
        }
        return (LoginActivity) landed;
    }

    /** The login screen's "Log in with email" button: the sign-in sheet. */
    static Dialog signInSheet(LoginActivity login) {
        return click(login.findViewById(R.id.onBoardingLoginWithEmailButton));
    }

    /** Fills the sign-in sheet and presses its login button. */
    static void signIn(Dialog sheet, String email, String password) {
        type(sheet, R.id.dialogLoginWithEmailEmail, email);
        type(sheet, R.id.dialogLoginWithEmailPassword, password);
        click(sheet.findViewById(R.id.dialogLoginWithEmailLogin));
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Clicks the view, lets the answers arrive and returns the dialog shown last. */
    static Dialog click(android.view.View view) {
        view.performClick();
        AppRun.settle();
        // If the click opened nothing, this is the dialog shown before it;
        // invalidInputStaysOnTheSheet relies on that to prove that nothing new appeared.
        return ShadowDialog.getLatestDialog();
    }

    static Dialog clickButton(Dialog dialog, int which) {
        // Only for AlertDialogs; any other dialog fails the cast.
        return click(((AlertDialog) dialog).getButton(which));
    }

    static CharSequence message(Dialog dialog) {
        // The platform message view inside the dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    static String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** The id of a user made through the app's session, left logged out. */
    static long userMadeAndLoggedOut(String email, String password) {
        AppRun.signUp("Login Tester", email, password);
        // Read while the new user is still logged in, before signOut clears the session.
        long id = com.quariren.android.session.UserSession.getGraph().getUserId();
        AppRun.signOut();
        return id;
    }

    static Intent nextStarted() {
        // Takes the next started intent off the queue; null when none is left, which
        // invalidInputStaysOnTheSheet asserts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String email(String tag) {
        // For example, email("login") gives login-, then the nanoTime, then @example.com.
        return tag + "-" + System.nanoTime() + "@example.com";
    }
}
