/*
 * Robolectric tests that drive the login screen, its e-mail sheets and UserSession's graph against
 * a local server, which is started once per class. Each test sets up accounts or configuration
 * over HTTP, acts through the Screens helpers, and then checks field errors, the latest dialog,
 * the next started intent and whether the session is logged in.
 */
package com.quariren.android.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;

import com.quariren.android.AppRun;
import com.quariren.android.R;
import com.quariren.android.activity.home.HomeActivity;
import com.quariren.android.activity.login.LoginActivity;
import com.quariren.android.bottomsheets.recover.RecoverDialog;
import com.quariren.android.bottomsheets.signin.SignInWithEmailDialog;
import com.quariren.android.bottomsheets.signup.SignUpWithEmailDialog;
import com.quariren.android.configuration.ConfigurationManager;
import com.quariren.android.session.UserSession;
import com.quariren.android.utils.FeedbackHelper;
import com.quariren.sdk.model.LoginResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.quariren.android.login.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths the login jobs rest on: validation, the server's refusals and the dialogs they lead to. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    @BeforeClass
    public static void server() {
        // The server outlives each test, so tests create their own accounts through email(...)
        // with distinct tags, and any configuration change is reset afterwards.
        AppRun.server();
    }

    private static CharSequence error(Dialog sheet, int wrapper) {
        // getError() is null when the field has no error, and the sign-up check below relies on
        // that.
        return ((TextInputLayout) sheet.findViewById(wrapper)).getError();
    }

    /** Invalid input shows the fields' errors and sends nothing; the sign-up sheet also wants a user name. */
    @Test
    public void invalidInputStaysOnTheSheet() {
        LoginActivity login = loginScreen();
        Dialog sheet = signInSheet(login);
        // The address has no valid form and the password has five characters, so both the e-mail
        // rule and the six-character minimum fail.
        signIn(sheet, "not-an-email", "12345");
        assertEquals(string(R.string.email_not_valid), error(sheet, R.id.dialogLoginWithEmailEmailWrapper).toString());
        assertEquals(string(R.string.password_min_6_character_message), error(sheet, R.id.dialogLoginWithEmailPasswordWrapper).toString());

        Dialog signUp = click(sheet.findViewById(R.id.dialogLoginWithEmailSignup));
        // A name of only spaces counts as empty, while the valid e-mail and password produce no
        // errors of their own.
        type(signUp, R.id.dialogSignUpWithEmailUsername, "  ");
        type(signUp, R.id.dialogSignUpWithEmailEmail, email("valid"));
        type(signUp, R.id.dialogSignUpWithEmailPassword, "secret123");
        click(signUp.findViewById(R.id.dialogSignUpWithEmailSignup));
        assertEquals(string(R.string.signup_username_error), error(signUp, R.id.dialogSignUpWithEmailUsernameWrapper).toString());
        assertNull(error(signUp, R.id.dialogSignUpWithEmailEmailWrapper));
        // The sign-up sheet is still the latest dialog and no activity was started, so nothing was
        // sent and no screen changed.
        assertSame(signUp, ShadowDialog.getLatestDialog());
        assertNull(nextStarted());
        assertFalse(UserSession.getGraph().isLoggedIn());
    }

    /** A wrong password gives the invalid-credentials dialog, whose second button opens the recovery sheet; an unknown address stays there with an error. */
    @Test
    public void wrongPasswordOffersRecovery() {
        String email = email("wrong");
        userMadeAndLoggedOut(email, "secret123");
        LoginActivity login = loginScreen();
        // The account exists with "secret123", so this attempt fails on the password alone.
        signIn(signInSheet(login), email, "secret999");
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.nl_invalid_credentials_message), message(failed).toString());

        // The negative button leads to recovery, not a retry.
        Dialog recover = clickButton(failed, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(recover instanceof RecoverDialog);
        // An address that was never registered keeps the recovery sheet open and puts the error on
        // its field.
        type(recover, R.id.dialogRecoverPasswordEmail, email("nobody"));
        click(recover.findViewById(R.id.dialogRecoverPasswordSendLink));
        assertTrue(recover.isShowing());
        assertEquals(string(R.string.email_not_valid), error(recover, R.id.dialogRecoverPasswordEmailWrapper).toString());
        assertFalse(UserSession.getGraph().isLoggedIn());
    }

    /** Signing up with an address in use offers to log in with it instead. */
    /** A sign-in callback may sign in again from its failure: the retry is sent while the others are still told, and it logs in. */
    @Test
    public void aFailedSignInMayBeRetriedFromItsCallback() {
        String email = email("retry");
        userMadeAndLoggedOut(email, "secret123");
        List<Callback<LoginResponse>> held = new ArrayList<>();
        // Both wrong-password logins are sent before AppRun.settle(), so they are pending at the
        // same time; each failure then sends one more login from its own onFailure.
        for (int i = 0; i < 2; i++) {
            Callback<LoginResponse> retrying = new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    Callback<LoginResponse> again = new Callback<LoginResponse>() {
                        @Override
                        public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                        }

                        @Override
                        public void onFailure(Call<LoginResponse> call, Throwable t) {
                        }
                    };
                    held.add(again);
                    // The retry uses the password the account was created with, so it can succeed
                    // even while the other failure is still being delivered.
                    UserSession.getGraph().login(email, "secret123", again);
                }
            };
            held.add(retrying);
            UserSession.getGraph().login(email, "secret999", retrying);
        }
        // Delivers the pending responses, and the retries they start, before the session is
        // checked.
        AppRun.settle();
        assertTrue(UserSession.getGraph().isLoggedIn());
    }

    @Test
    public void emailInUseOffersLogin() {
        String email = email("taken");
        userMadeAndLoggedOut(email, "secret123");
        LoginActivity login = loginScreen();
        // The sign-up link on the sign-in sheet opens the sign-up sheet.
        Dialog signUp = click(signInSheet(login).findViewById(R.id.dialogLoginWithEmailSignup));
        assertTrue(signUp instanceof SignUpWithEmailDialog);
        type(signUp, R.id.dialogSignUpWithEmailUsername, "Second");
        type(signUp, R.id.dialogSignUpWithEmailEmail, email);
        type(signUp, R.id.dialogSignUpWithEmailPassword, "secret123");
        // This address was registered just above, so the server refuses the sign-up and a dialog
        // replaces the sheet.
        Dialog inUse = click(signUp.findViewById(R.id.dialogSignUpWithEmailSignup));
        assertEquals(string(R.string.nl_login_email_already_used_description_message), message(inUse).toString());
        assertTrue(clickButton(inUse, DialogInterface.BUTTON_POSITIVE) instanceof SignInWithEmailDialog);
    }

    /** An inactive account gets its own dialog; "Contact support" opens the support form. */
    @Test
    public void inactiveAccountContactsSupport() {
        String email = email("inactive");
        long id = userMadeAndLoggedOut(email, "secret123");
        // Marks the new account inactive through the stub admin endpoint, so that a correct
        // password still gets a refusal.
        AppRun.post("stub-admin/users/" + id, "{\"status\":\"inactive\"}");
        LoginActivity login = loginScreen();
        signIn(signInSheet(login), email, "secret123");
        Dialog inactive = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.nl_login_email_already_exists_description_message), message(inactive).toString());
        // The positive button contacts support; with a support website configured, this starts an
        // ACTION_VIEW intent for that address.
        clickButton(inactive, DialogInterface.BUTTON_POSITIVE);
        Intent support = nextStarted();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals("http://support.example/customer/portal/emails/new", support.getDataString());
    }

    /** Without a support website in the configuration, contacting support writes an e-mail to the configured address. */
    @Test
    public void supportFallsBackToEmail() {
        try {
            // The configuration has only an e-mail contact. destroyInstance drops the
            // ConfigurationManager instance, so the next use does not keep the configuration it
            // held before this post.
            AppRun.post("stub-admin/config", "{\"supportContact\":{\"emailAddress\":\"help@localhost\",\"emailSubject\":\"Help\"}}");
            ConfigurationManager.destroyInstance();
            FeedbackHelper.openContactUs(loginScreen());
            Intent chooser = nextStarted();
            // The chooser carries the e-mail intent in EXTRA_INTENT; the scheme-specific part of
            // its data is the bare address.
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals("help@localhost", mail.getData().getSchemeSpecificPart());
            assertEquals("Help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        } finally {
            // Runs even when an assertion fails, so later tests do not see the e-mail-only support
            // contact.
            AppRun.post("stub-admin/config", "{}");
            ConfigurationManager.destroyInstance();
        }
    }

    /** A Facebook user whose account exists goes straight in, with no e-mail sheet. */
    @Test
    public void knownFacebookUserGoesStraightIn() throws Exception {
        // nanoTime keeps the Facebook user different from run to run, so the account below is new
        // on the shared server.
        String facebookUser = "fb" + System.nanoTime();
        AppRun.signOut();
        // Creates the account for this Facebook user on the server first; this is what makes the
        // later sign-in a known user.
        AppRun.post("user-api/login/facebook", "{\"shortLivedAccessToken\":\"" + facebookUser + ".first\",\"email\":\"" + email("fbknown") + "\"}");
        LoginActivity login = loginScreen();
        login.findViewById(R.id.onBoardingLoginWithFacebookButton).performClick();
        Intent request = nextStarted();
        // Feeds back the result that the Facebook login activity would return, built from the
        // captured request.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, LoginJobsTest.facebookAnswer(request, facebookUser));
        // Follows the activity that the login screen starts; landing on HomeActivity means no
        // e-mail sheet came in between.
        Activity landed = AppRun.follow(login);
        assertTrue(landed instanceof HomeActivity);
        assertTrue(UserSession.getGraph().isLoggedIn());
    }
}
