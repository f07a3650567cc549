/*
 * Exercises the home screen's sections and stream lists. Each test signs up a fresh viewer, starts
 * the app, finds fragments by type and reads visible text from their views. Remote users and
 * streams are created on the server and their state is changed there through test hooks. Settling
 * afterwards lets socket-driven updates reach the lists before the asserts. The static helpers
 * home, signUp, launch, child, texts and tab are shared with HomeActionsTest.
 */
package com.quariren.android.home;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quariren.android.AppRun;
import com.quariren.android.R;
import com.quariren.android.activity.home.HomeActivity;
import com.quariren.android.fragment.HomeFragment;
import com.quariren.android.fragment.UserDetailFragment;
import com.quariren.android.fragment.tv.TvFeaturedFragment;
import com.quariren.android.fragment.tv.TvFollowingsFragment;
import com.quariren.android.fragment.tv.TvNowFragment;
import com.quariren.android.fragment.tv.TvPopularFragment;
import com.quariren.android.recorder.DeviceSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home screen, its sections and lists, filled from the replacement server and kept live by its socket. */
@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /**
     * Sign-up must come before launch so that the app starts logged in; launch then fails the test
     * unless HomeActivity was reached.
     */
    static HomeActivity home() {
        signUp();
        return launch();
    }

    static void signUp() {
        AppRun.signUp("Viewer " + System.nanoTime(), "home-" + System.nanoTime() + "@example.com", "secret123");
    }

    static HomeActivity launch() {
        Activity landed = AppRun.launch();
        assertTrue(landed instanceof HomeActivity);
        return (HomeActivity) landed;
    }

    /**
     * Settles first, then looks at each top-level fragment and one level of its children. The
     * first fragment of the type wins, and deeper nesting is not searched.
     */
    static <T extends Fragment> T child(FragmentActivity activity, Class<T> type) {
        AppRun.settle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            for (Fragment c : f.getChildFragmentManager().getFragments()) if (type.isInstance(c)) return type.cast(c);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Collects text depth-first, in child order, from TextViews that are VISIBLE themselves and
     * not empty. Only each view's own visibility is tested, so text inside a hidden parent is
     * still collected.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    static void tab(HomeActivity home, int item) {
        home.findViewById(item).performClick();
        AppRun.settle();
    }

    @Test
    public void homeShowsItsSectionsAndSwitchesThem() {
        HomeActivity home = home();
        assertTrue(AppRun.texts(home).containsAll(List.of("Featured", "New", "Home", "Popular", "Following", "Profile")));
        child(home, TvFeaturedFragment.class);
        child(home, TvNowFragment.class);
        // The floating button is visible exactly when DeviceSupport accepts the device, whichever
        // way that goes on the test device.
        assertEquals(DeviceSupport.isSupportedDevice(), home.findViewById(R.id.fam).getVisibility() == View.VISIBLE);
        View toolbar = home.findViewById(R.id.app_toolbar);
        // The toolbar stays hidden on the first section, appears on the profile tab, and hides
        // again once the first tab is chosen.
        assertEquals(View.GONE, toolbar.getVisibility());

        tab(home, R.id.bottomNavigationSecondItem);
        child(home, TvPopularFragment.class);
        assertEquals(home.getString(R.string.top_category_popular), home.getSupportActionBar().getTitle());
        tab(home, R.id.bottomNavigationThirdItem);
        child(home, TvFollowingsFragment.class);
        tab(home, R.id.bottomNavigationFourthItem);
        child(home, UserDetailFragment.class);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        tab(home, R.id.bottomNavigationFirstItem);
        child(home, HomeFragment.class);
        assertEquals(View.GONE, toolbar.getVisibility());
    }

    /** The live dot of the tile that shows the user's name. */
    static boolean tileLive(View list, String name) {
        android.support.v7.widget.RecyclerView rv = list.findViewById(R.id.app_recyclerView);
        // Only children the RecyclerView has laid out are scanned, so the tile must be on screen.
        // The first tile whose text includes the name decides, and no such tile fails the test.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View tile = rv.getChildAt(i);
            if (texts(tile).contains(name)) return tile.findViewById(R.id.streamItemLive).getVisibility() == View.VISIBLE;
        }
        throw new AssertionError("no tile of " + name + " in " + texts(list));
    }

    @Test
    public void liveStreamShowsInFeaturedAndNewThenLeavesWhenTheServerEndsIt() {
        Remote owner = new Remote("Caster " + System.nanoTime(), "en");
        String stream = owner.stream("live");
        HomeActivity home = home();
        TvFeaturedFragment featured = child(home, TvFeaturedFragment.class);
        View fresh = child(home, TvNowFragment.class).getView();
        assertTrue(tileLive(featured.getView(), owner.name));
        assertTrue(tileLive(fresh, owner.name));

        // Ending the stream on the server must clear the live dot in both lists without a reload.
        // The tile itself stays until onRefresh reloads Featured, after which it is gone.
        Remote.state(stream, "stopped");
        AppRun.settle();
        AppRun.settle();
        assertFalse(tileLive(featured.getView(), owner.name));
        assertFalse(tileLive(fresh, owner.name));
        featured.onRefresh();
        AppRun.settle();
        assertFalse(texts(featured.getView()).contains(owner.name));
    }

    @Test
    public void newLiveStreamRaisesTheNewLiveButtonWhichReloads() {
        HomeActivity home = home();
        TvFeaturedFragment featured = child(home, TvFeaturedFragment.class);
        View button = featured.getView().findViewById(R.id.app_new_live_button);
        assertEquals(View.GONE, button.getVisibility());
        // The stream starts only after Featured has loaded, so it arrives as an update: the button
        // rises, but the list stays as it was until the button is clicked.
        Remote owner = new Remote("Newcomer " + System.nanoTime(), "en");
        owner.stream("live");
        AppRun.settle();
        AppRun.settle();
        assertEquals(View.VISIBLE, button.getVisibility());
        assertFalse(texts(featured.getView()).contains(owner.name));
        button.performClick();
        AppRun.settle();
        assertTrue(texts(featured.getView()).contains(owner.name));
        assertEquals(View.GONE, button.getVisibility());
        // A second stream after the reload checks that the button can rise more than once.
        new Remote("Latecomer " + System.nanoTime(), "en").stream("live");
        AppRun.settle();
        AppRun.settle();
        assertEquals("the next new stream raises it again", View.VISIBLE, button.getVisibility());
    }

    @Test
    public void favouritesListOnlyLiveStreamsOfFollowedUsers() {
        Remote followed = new Remote("Friend " + System.nanoTime(), "en");
        Remote stranger = new Remote("Stranger " + System.nanoTime(), "en");
        // Both streams exist before the viewer signs up. The follow is made after sign-up, while a
        // session exists, and before launch, so Following loads with it already in place.
        followed.stream("live");
        stranger.stream("live");
        signUp();
        followed.followedByApp();
        HomeActivity home = launch();
        tab(home, R.id.bottomNavigationThirdItem);
        List<String> shown = texts(child(home, TvFollowingsFragment.class).getView());
        assertTrue(shown.toString(), shown.contains(followed.name));
        assertFalse(shown.contains(stranger.name));
    }

    @Test
    public void popularShowsUsersAsTheServerRanksThem() {
        HomeActivity home = home();
        tab(home, R.id.bottomNavigationSecondItem);
        List<String> shown = texts(child(home, TvPopularFragment.class).getView());
        List<String> ranked = new ArrayList<>();
        // Asks the server itself for English users ordered by views, descending, up to 100, using
        // the app's own token.
        Remote.call("GET", "user-api/users?orderBy[]=-views&search[language][]=en&limit=100",
                com.quariren.android.session.UserSession.getGraph().getAccessToken().toString(), null).getAsJsonObject().getAsJsonArray("data")
                .forEach(u -> ranked.add(u.getAsJsonObject().get("displayName").getAsString()));
        List<String> names = new ArrayList<>();
        // Keeps only the shown texts that are ranked names, in screen order. They must be exactly
        // the top of the server ranking in the same order, so a skipped or swapped user fails the
        // test.
        for (String t : shown) if (ranked.contains(t)) names.add(t);
        assertFalse(names.isEmpty());
        assertEquals(ranked.subList(0, names.size()), names);
    }
}
