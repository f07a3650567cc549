/*
 * Signs up a fresh account, starts the app and checks that it lands on the home screen rather than
 * on the login screen.
 */
package com.quariren.android;

import android.app.Activity;

import com.quariren.android.activity.home.HomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** A logged-in start goes on to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void loggedInStartLandsOnHome() {
        // The nanoTime suffix gives each run its own email, so sign-up never collides with an
        // account left by an earlier run.
        AppRun.signUp("Home Tester", "home-" + System.nanoTime() + "@example.com", "secret123");
        Activity landed = AppRun.launch();
        System.out.println("Landed on " + landed.getClass().getName() + " showing " + AppRun.texts(landed));
        assertTrue(landed instanceof HomeActivity);
    }
}
