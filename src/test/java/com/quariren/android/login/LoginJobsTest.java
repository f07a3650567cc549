/*
 * Runs each of the login screen's jobs end to end through the Screens helpers. Each test starts
 * from a signed-out launch, opens sheets by clicking, and lets the server's answers arrive with
 * AppRun.settle. Results are checked twice: in the app, by following the login screen to
 * HomeActivity and reading UserSession, and on the server, by posting to its endpoints directly.
 * Addresses from email are unique, so the tests can share one server. The Facebook path runs
 * without Facebook's app: facebookAnswer builds the SDK's own result intent, and receiveResult
 * hands it back to the login activity.
 */
package com.quariren.android.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.quariren.android.AppRun;
import com.quariren.android.R;
import com.quariren.android.activity.home.HomeActivity;
import com.quariren.android.activity.login.LoginActivity;
import com.quariren.android.bottomsheets.recover.RecoverDialog;
import com.quariren.android.bottomsheets.signin.AddEmailDialog;
import com.quariren.android.bottomsheets.signup.SignUpWithEmailDialog;
import com.quariren.android.session.UserSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;

import static com.quariren.android.login.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's jobs, from the launcher, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /** A new user signs up with e-mail and lands on the home screen. */
    @Test
    public void signUpWithEmailLandsOnHome() {
        LoginActivity login = loginScreen();
        // click returns the latest dialog, so pressing sign-up on the sign-in sheet yields the
        // sign-up sheet it opened.
        Dialog sheet = click(signInSheet(login).findViewById(R.id.dialogLoginWithEmailSignup));
        assertTrue(sheet instanceof SignUpWithEmailDialog);
        String email = email("signup");
        type(sheet, R.id.dialogSignUpWithEmailUsername, "Signer");
        type(sheet, R.id.dialogSignUpWithEmailEmail, email);
        type(sheet, R.id.dialogSignUpWithEmailPassword, "secret123");
        click(sheet.findViewById(R.id.dialogSignUpWithEmailSignup));

        // follow yields the activity the login screen went on to; reaching home means the sign-up
        // finished and the session was stored.
        assertTrue(AppRun.follow(login) instanceof HomeActivity);
        assertEquals("Signer", UserSession.getGraph().getCurrentUser().getDisplayName());
        // A direct server login proves the account was saved with this password, apart from
        // anything the app holds.
        assertTrue(AppRun.post("user-api/login", "{\"email\":\"" + email + "\",\"password\":\"secret123\"}").contains("accessToken"));
    }

    /** A known user logs in with e-mail and password and lands on the home screen. */
    @Test
    public void emailLoginLandsOnHome() {
        String email = email("login");
        // The account exists but no session remains, so only the form below can log the user in.
        long id = userMadeAndLoggedOut(email, "secret123");
        LoginActivity login = loginScreen();
        signIn(signInSheet(login), email, "secret123");

        assertTrue(AppRun.follow(login) instanceof HomeActivity);
        // The same id as at sign-up shows that the login reached the existing account rather than
        // a new one.
        assertEquals(id, (long) UserSession.getGraph().getUserId());
    }

    /**
     * The Facebook button starts the SDK's login; the token it hands back (set here, as Facebook's
     * app would) logs in on the server, which asks for an e-mail the account lacks; the sheet sends it.
     */
    @Test
    public void facebookLoginAsksForMissingEmail() throws Exception {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.onBoardingLoginWithFacebookButton).performClick();
        // The SDK's login activity is only requested, never run; its intent carries the request
        // that the answer must match.
        Intent request = nextStarted();
        assertEquals(FacebookActivity.class.getName(), request.getComponent().getClassName());

        String facebookUser = "fb" + System.nanoTime();
        // The built result arrives as that request's answer; settle then lets the server's reply
        // raise the e-mail sheet.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, facebookAnswer(request, facebookUser));
        AppRun.settle();
        Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof AddEmailDialog);

        String email = email("facebook");
        type(sheet, R.id.dialog_login_email_edit_text, email);
        click(sheet.findViewById(R.id.dialog_login_email_button));
        assertTrue(AppRun.follow(login) instanceof HomeActivity);
        assertEquals(email.substring(0, email.indexOf('@')), UserSession.getGraph().getCurrentUser().getDisplayName());
        // A later direct login for the same Facebook user returns an access token, so the account
        // was kept on the server.
        assertTrue(AppRun.post("user-api/login/facebook", "{\"shortLivedAccessToken\":\"" + facebookUser + ".again\"}").contains("accessToken"));
    }

    /** A forgotten password: the sheet sends the recovery request and the screen says the e-mail is sent. */
    @Test
    public void recoveryShowsEmailSent() {
        String email = email("recover");
        userMadeAndLoggedOut(email, "secret123");
        LoginActivity login = loginScreen();
        Dialog sheet = click(signInSheet(login).findViewById(R.id.dialogLoginWithEmailForgotPassword));
        assertTrue(sheet instanceof RecoverDialog);
        type(sheet, R.id.dialogRecoverPasswordEmail, email);
        // The send link's click returns the dialog shown last, which is the confirmation.
        Dialog sent = click(sheet.findViewById(R.id.dialogRecoverPasswordSendLink));

        assertEquals(string(R.string.login_activity_email_sent_message_tv), message(sent).toString());
        // The recovery sheet must have closed once the link was sent.
        assertTrue(!sheet.isShowing());
    }

    /** A banned account gets the banned dialog; its support button opens the configured support page. */
    @Test
    public void bannedAccountOpensSupport() {
        String email = email("banned");
        long id = userMadeAndLoggedOut(email, "secret123");
        // The account is banned through the admin endpoint after it was made, so the correct
        // password is refused because of its status.
        AppRun.post("stub-admin/users/" + id, "{\"status\":\"banned\"}");
        LoginActivity login = loginScreen();
        signIn(signInSheet(login), email, "secret123");
        Dialog banned = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.nl_dialog_banned_user_message), message(banned).toString());

        clickButton(banned, DialogInterface.BUTTON_POSITIVE);
        Intent support = nextStarted();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        // The support page comes from the server's configuration, hence the same base address.
        assertEquals(AppRun.server().baseUrl() + "/pages/support", support.getDataString());
        // A refused login leaves no session behind.
        assertTrue(!UserSession.getGraph().isLoggedIn());
    }

    /** What Facebook's login activity hands back: the SDK's own request with a token for the given Facebook user. */
    public static Intent facebookAnswer(Intent request, String facebookUser) throws Exception {
        // Reads the SDK's own request from the bundle under the key its login fragment uses, so
        // the result answers that very request.
        Parcelable loginRequest = request.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token string starts with the Facebook user, so each test's user is distinct. It
        // carries the app's Facebook id and the public_profile and email permissions, and it
        // expires an hour from now.
        AccessToken token = new AccessToken(facebookUser + ".token", string(R.string.facebook_app_id), facebookUser,
                Arrays.asList("public_profile", "email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                new Date(System.currentTimeMillis() + 3600_000L), new Date());
        // Looked up by reflection with the request's runtime class as parameter type, then made
        // accessible; invoke takes null as the receiver because the method is static.
        Method result = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", loginRequest.getClass(), AccessToken.class);
        result.setAccessible(true);
        // The result goes under the key the SDK reads back from the activity result.
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, loginRequest, token));
    }
}
