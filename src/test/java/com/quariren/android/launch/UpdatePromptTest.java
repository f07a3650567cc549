/*
 * Drives the app's start against a server whose configuration each test rewrites, and checks the
 * update prompt the start screen shows and where each of its buttons leads. versions posts the
 * version limits and drops the cached ConfigurationManager, so the next launch reads them. prompt
 * checks which prompt is showing. choose presses a button and collects every activity and address
 * the app started. The After hook posts an empty configuration and drops the manager again, so no
 * test inherits another's version limits.
 */
package com.quariren.android.launch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.quariren.android.AppRun;
import com.quariren.android.R;
import com.quariren.android.activity.MainActivity;
import com.quariren.android.activity.home.HomeActivity;
import com.quariren.android.activity.login.LoginActivity;
import com.quariren.android.configuration.ConfigurationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update prompt at start, from the configuration document the server hands out. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

    @BeforeClass
    public static void server() {
        // Called before any test, so the server exists before the first launch; download calls it
        // again only to read its base address.
        AppRun.server();
    }

    @After
    public void restore() {
        // Post the empty document first, then drop the cached manager, so the next read sees the
        // empty document and no longer prompts.
        AppRun.post("stub-admin/config", "{}");
        ConfigurationManager.destroyInstance();
    }

    /** Latest 600 over a minimum of 500 makes an optional update, a minimum of 600 a mandatory one (the app is at 540). */
    private static void versions(int latest, int minimum) {
        // Built by concatenation. For versions(600, 500), latest.code is 600 and mandatory.code is
        // 500. Both names are 6.0.0, checkInterval is fixed at 86400, and download points at this
        // server's download page.
        AppRun.post("stub-admin/config", "{\"versionInfo\":{\"latest\":{\"code\":" + latest + ",\"name\":\"6.0.0\",\"checkInterval\":86400},"
                + "\"mandatory\":{\"code\":" + minimum + ",\"name\":\"6.0.0\"},\"download\":\"" + download() + "\"}}");
        // Without this the manager would keep the document it already read, and the new limits
        // would not reach the next launch.
        ConfigurationManager.destroyInstance();
    }

    private static String download() {
        // Built from the same base as the posted configuration, so it matches the data string of
        // the view intent exactly.
        return AppRun.server().baseUrl() + "/pages/download";
    }

    private static AlertDialog prompt(Activity main, int title) {
        // The prompt must appear over MainActivity itself, before the app routes anywhere else.
        assertTrue(main instanceof MainActivity);
        // Robolectric's latest dialog. If no prompt was shown, the cast or the isShowing check
        // fails the test.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Both prompts carry the same version name, so only the appcompat alert title tells
        // optional from mandatory.
        assertEquals(RuntimeEnvironment.getApplication().getString(title), ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        return dialog;
    }

    /** Presses the button; what the app starts then, in order: each activity's class or each view's address. */
    private static List<String> choose(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppRun.settle();
        List<String> started = new ArrayList<>();
        // Drains the started intents until getNextStartedActivity returns null, which leaves none
        // for the next check. Each intent goes to the front of the list, reversing the order in
        // which they are handed back. An intent with a component contributes its class name; one
        // without contributes its data string.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(0, i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString());
        }
        return started;
    }

    @Test
    public void optionalAndMandatoryPrompts() {
        // Signed out, so routing after the prompt ends on the login screen.
        AppRun.signOut();
        versions(600, 500);
        AlertDialog optional = prompt(AppRun.launch(), R.string.app_new_version_dialog_optional_title);
        assertTrue(((TextView) optional.findViewById(android.R.id.message)).getText().toString().contains("6.0.0"));
        // Update on the optional prompt does both: it goes on to login and opens the download
        // page.
        assertEquals(Arrays.asList(LoginActivity.class.getName(), download()), choose(optional, DialogInterface.BUTTON_POSITIVE));

        Activity start = AppRun.launch();
        // Cancelling the optional prompt still lets the start screen route onward.
        prompt(start, R.string.app_new_version_dialog_optional_title).cancel();
        assertTrue(AppRun.follow(start) instanceof LoginActivity);

        AlertDialog again = prompt(AppRun.launch(), R.string.app_new_version_dialog_optional_title);
        // Later only routes onward and opens nothing else.
        assertEquals(Arrays.asList(LoginActivity.class.getName()), choose(again, DialogInterface.BUTTON_NEGATIVE));
        // This relies on the posted checkInterval not having passed since Later was pressed.
        assertTrue("later: no prompt until the interval ends", AppRun.launch() instanceof LoginActivity);

        // A minimum equal to the latest version makes the update mandatory.
        versions(600, 600);
        Activity main = AppRun.launch();
        AlertDialog mandatory = prompt(main, R.string.app_new_version_dialog_mandatory_title);
        // The mandatory prompt's negative button starts nothing; instead the process is killed and
        // MainActivity finishes.
        assertTrue(choose(mandatory, DialogInterface.BUTTON_NEGATIVE).isEmpty());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(main.isFinishing());
    }

    /** A logged-in start: "Later" on the optional prompt goes on to the home screen; the mandatory "Update" opens the store and exits. */
    @Test
    public void loggedInPromptsRouteToHomeOrExit() {
        // nanoTime makes the address unique, so repeated runs against the same server do not hit
        // an existing account.
        AppRun.signUp("Update Tester", "update-" + System.nanoTime() + "@example.com", "secret123");
        versions(600, 500);
        Activity main = AppRun.launch();
        assertEquals(Arrays.asList(HomeActivity.class.getName()),
                choose(prompt(main, R.string.app_new_version_dialog_optional_title), DialogInterface.BUTTON_NEGATIVE));

        // Both 700 and 650 exceed the app's 540, so this prompt is mandatory.
        versions(700, 650);
        // Clears kills recorded earlier in this test, so the wasKilled check below can only pass
        // because of this launch.
        ShadowProcess.clearKilledProcesses();
        main = AppRun.launch();
        assertEquals(Arrays.asList(download()), choose(prompt(main, R.string.app_new_version_dialog_mandatory_title), DialogInterface.BUTTON_POSITIVE));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(main.isFinishing());
    }
}
