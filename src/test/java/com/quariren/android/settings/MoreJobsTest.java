/*
 * Runs three launcher journeys, each for a new user with a unique email. The first opens the
 * booster game from home's third page and checks that the rules page opens only on the first
 * visit. The second taps the rating row in settings and expects the server's download page. The
 * third shares the invite text from the profile tab's sheet. Intents are read from Robolectric's
 * record of started activities, and the target screens are built from them by hand.
 */
package com.quariren.android.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.quariren.android.AppRun;
import com.quariren.android.R;
import com.quariren.android.activity.WebViewActivity;
import com.quariren.android.booster.BoosterGameActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The booster game, rating and inviting, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    static String email() {
        // nanoTime keeps every sign-up's email distinct across tests.
        return "more-" + System.nanoTime() + "@example.com";
    }

    /** Home's third page (shown because the server has a game) → its banner → the game screen. */
    static Intent boosterBannerTap(Activity home) {
        ((ViewPager) home.findViewById(R.id.homeViewPager)).setCurrentItem(2, false);
        AppRun.settle();
        RecyclerView games = (RecyclerView) home.findViewById(R.id.fragment_booster_landing_recycler_ongoing_items);
        // The list is measured and laid out by hand at 480×800. A RecyclerView has no child views
        // before a layout, so getChildAt(0) would otherwise be null.
        games.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        games.layout(0, 0, 480, 800);
        games.getChildAt(0).performClick();
        // Returns the started intent instead of running it, so callers build the game screen
        // themselves.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void boosterGameShowsItsRoundAndRulesOnce() {
        AppRun.signUp("Booster Tester", email(), "secret123");
        Intent open = boosterBannerTap(AppRun.launch());
        assertEquals(BoosterGameActivity.class.getName(), open.getComponent().getClassName());
        Activity game = Robolectric.buildActivity(BoosterGameActivity.class, open).setup().get();
        AppRun.settle();
        // The game title must be on screen and the progress bar gone, showing the round has
        // loaded.
        assertTrue(AppRun.texts(game).toString(), AppRun.texts(game).contains(game.getString(R.string.nl_title_booster_game)));
        assertEquals(View.GONE, game.findViewById(R.id.progressBar).getVisibility());

        // On the first opening, the game starts WebViewActivity with the server's rules page URL.
        Intent rules = shadowOf(game).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals(AppRun.server().baseUrl() + "/pages/booster-rules", rules.getStringExtra("url"));

        Activity again = Robolectric.buildActivity(BoosterGameActivity.class, open).setup().get();
        // A second screen built from the same intent starts nothing, so the rules show only once.
        // This relies on state kept between the two instances.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void rateOpensTheConfiguredStorePage() {
        android.preference.PreferenceActivity settings = Settings.open("Rate Tester", email(), "secret123");
        Settings.tap(settings, Settings.pref(settings, "pref_key_preference_review"));
        Intent store = Settings.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page the rating row opens is the server's download page, not a fixed address.
        assertEquals(AppRun.server().baseUrl() + "/pages/download", store.getDataString());
    }

    @Test
    public void inviteSheetSharesTheInviteText() {
        AppRun.signUp("Invite Tester", email(), "secret123");
        Activity home = AppRun.launch();
        // The fourth bottom item is the profile tab, whose menu holds the invite action.
        home.findViewById(R.id.bottomNavigationFourthItem).performClick();
        AppRun.settle();
        shadowOf(home).clickMenuItem(R.id.app_action_invite);
        AppRun.settle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        GridView targets = (GridView) sheet.findViewById(R.id.gridView);
        // No Facebook, Messenger or WhatsApp on this device: Google and "more" stay.
        assertEquals(2, targets.getAdapter().getCount());
        // Position 1 is the second target, the "more" entry, which opens the system chooser.
        targets.performItemClick(null, 1, 1);
        // Read from the application's record of started activities.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share must carry some non-empty invite text.
        assertFalse(share.getStringExtra(Intent.EXTRA_TEXT).isEmpty());
    }
}
