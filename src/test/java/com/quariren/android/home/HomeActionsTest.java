/*
 * Drives the home screen's language filter, user search and incoming links under Robolectric
 * against the replacement server. toggleLanguage and open replay activity hand-offs step by step:
 * they read the next started intent from a shadow, build that activity from it, and feed results
 * or further intents back, settling queued work between steps. Remote creates other users and
 * streams for each test to look for. Names carry System.nanoTime so that tests sharing one server
 * never match each other's data by name.
 */
package com.quariren.android.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quariren.android.AppRun;
import com.quariren.android.R;
import com.quariren.android.activity.MainActivity;
import com.quariren.android.activity.UserDetailActivity;
import com.quariren.android.activity.UserSearchActivity;
import com.quariren.android.activity.home.HomeActivity;
import com.quariren.android.activity.player.PlayerActivity;
import com.quariren.android.activity.streamagotv.QuarirenTvPreferenceActivity;
import com.quariren.android.fragment.tv.TvFeaturedFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The language filter, user search and links: started from the home screen or from outside the app. */
@RunWith(RobolectricTestRunner.class)
public class HomeActionsTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /** Opens the TV filter from the home screen, taps the language's box, goes back; returns the result code handed home. */
    static int toggleLanguage(HomeActivity home, String language) {
        home.findViewById(R.id.homeFilterLanguage).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(QuarirenTvPreferenceActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric records started activities instead of launching them, so the filter screen
        // is built here from the captured intent.
        QuarirenTvPreferenceActivity prefs = Robolectric.buildActivity(QuarirenTvPreferenceActivity.class, started).setup().get();
        Preference box = prefs.getPreferenceScreen().findPreference("pref_key_preference_tv_filter_enable_" + language);
        ListView list = prefs.getListView();
        // A preference is toggled by clicking its row, so the loop finds the row whose adapter
        // item is that very Preference object and clicks it.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == box) list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
        }
        // Finishing fixes the result code, and receiveResult delivers it to home as
        // onActivityResult would. Settling lets any work that this triggers run before the caller
        // reads the lists.
        prefs.finish();
        int code = shadowOf(prefs).getResultCode();
        shadowOf(home).receiveResult(started, code, null);
        AppRun.settle();
        return code;
    }

    @Test
    public void languageFilterShowsAndHidesStreamsOfALanguage() {
        Remote english = new Remote("Anglo " + System.nanoTime(), "en");
        Remote german = new Remote("Germa " + System.nanoTime(), "de");
        english.stream("live");
        german.stream("live");
        HomeActivity home = HomeListsTest.home();
        View featured = HomeListsTest.child(home, TvFeaturedFragment.class).getView();
        assertTrue(HomeListsTest.texts(featured).contains(english.name));
        assertFalse(HomeListsTest.texts(featured).contains(german.name));

        // Each toggle of German returns 22, whether it turns the language on or off. The first
        // toggle makes the German stream appear, and the second hides it again while English
        // stays.
        assertEquals(22, toggleLanguage(home, "de"));
        assertTrue(HomeListsTest.texts(featured).contains(german.name));
        assertEquals(22, toggleLanguage(home, "de"));
        assertFalse(HomeListsTest.texts(featured).contains(german.name));
        assertTrue(HomeListsTest.texts(featured).contains(english.name));
    }

    @Test
    public void theLastLanguageCannotBeSwitchedOffAndNoChangeAsksNoReload() {
        HomeActivity home = HomeListsTest.home();
        // Toggling English on a fresh home gives 23 rather than the 22 seen above, and leaves a
        // dialog shown.
        assertEquals(23, toggleLanguage(home, "en"));
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    /**
     * Depth-first search of the view tree; it returns the first SearchView it meets, or null when
     * the tree has none.
     */
    static SearchView searchView(View view) {
        if (view instanceof SearchView) return (SearchView) view;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = searchView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void searchForPartOfANameListsTheMatches() {
        // The shared part sits after a leading Z, so matching must find it inside a name, not only
        // at its start; other lacks it and must stay out.
        String part = "ebra" + System.nanoTime();
        Remote one = new Remote("Z" + part + " One", "en");
        Remote two = new Remote("Z" + part + " Two", "fr");
        Remote other = new Remote("Other " + System.nanoTime(), "en");
        HomeActivity home = HomeListsTest.home();
        home.findViewById(R.id.homeSearch).performClick();
        Activity search = AppRun.follow(home);
        assertTrue(search instanceof UserSearchActivity);
        SearchView field = searchView(search.getWindow().getDecorView());
        assertNotNull(field);
        // Uppercasing the query checks that matching ignores case; submit false only sets the
        // text, so the search runs from the text change.
        field.setQuery(part.toUpperCase(), false);
        // Advances the main looper's clock by 300 ms so that work the query posts with a delay
        // runs before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        AppRun.settle();
        List<String> shown = AppRun.texts(search);
        assertTrue(shown.toString(), shown.contains(one.name) && shown.contains(two.name));
        assertFalse(shown.contains(other.name));
    }

    /** Opens the app from outside with a link and follows it to the activity that the app starts for it. */
    static Intent open(String link, Class<? extends Activity> target) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        // Follows at most ten hand-offs. Each round settles, takes the next intent the app
        // started, and returns it without building it if it targets the wanted class; otherwise it
        // builds that activity and goes on. No further intent, or ten rounds spent, ends in an
        // AssertionError naming the last activity.
        for (int i = 0; i < 10; i++) {
            AppRun.settle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) break;
            if (next.getComponent().getClassName().equals(target.getName())) return next;
            try {
                // The class named in the intent is loaded by reflection; if it cannot be found,
                // that is reported as IllegalStateException rather than as a failed assertion.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("no " + target.getSimpleName() + " started; last " + activity);
    }

    @Test
    public void linksToAStreamOrAProfileOpenThem() {
        Remote owner = new Remote("Linked " + System.nanoTime(), "en");
        String stream = owner.stream("live");
        HomeListsTest.signUp();
        // The custom scheme and the web link must both reach the player with the stream id
        // somewhere in the intent's URI form; the profile link must carry the owner's numeric id.
        assertTrue(open("quariren://stream/show/" + stream, PlayerActivity.class).toUri(0).contains(stream));
        assertTrue(open("https://videoapp-site.example/a/s/" + stream, PlayerActivity.class).toUri(0).contains(stream));
        Intent profile = open("quarirenapp://user/show/" + owner.id, UserDetailActivity.class);
        assertTrue(profile.toUri(0), profile.toUri(0).contains(Long.toString(owner.id)));
    }

    @Test
    public void aStreamListLinkOpensHomeWithItsProgressHidden() {
        HomeListsTest.signUp();
        Intent intent = open("quariren://stream/list", HomeActivity.class);
        // open returns the intent without starting it, so the test builds HomeActivity from that
        // intent to see how a home started by a link sets its progress bar.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        AppRun.settle();
        assertEquals(View.GONE, home.findViewById(R.id.progressBar).getVisibility());
    }
}
