/*
 * Signs out, starts the app the way a user would and checks that it lands on the login screen.
 */
package com.quariren.android;

import android.app.Activity;

import com.quariren.android.activity.login.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The app's start, as the README's start command runs it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void freshInstallLandsOnLogin() {
        // Signing out first puts the app in the state of a fresh install, whatever an earlier
        // sign-up left behind.
        AppRun.signOut();
        Activity landed = AppRun.launch();
        System.out.println("Landed on " + landed.getClass().getName() + " showing " + AppRun.texts(landed));
        assertTrue(landed instanceof LoginActivity);
    }
}
