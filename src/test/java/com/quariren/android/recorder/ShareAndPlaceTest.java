/*
 * Robolectric tests for the recorder's setup screen, using the Recorder helpers to open it and to
 * pass looper time. One test opens place tagging, whose search returns nothing here, and checks
 * that a submitted search term survives saving the fragment's state. The other shares while signed
 * out of Twitter, then uses the share-more button and checks the chooser intent against the stream
 * the server created.
 */
package com.quariren.android.recorder;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.quariren.android.AppRun;
import com.quariren.android.R;
import com.quariren.android.activity.recorder.StreamRecorderActivity;
import com.quariren.android.fragment.recorder.TagPlaceFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tagging a place (the Graph search can't reach Facebook), sharing the stream to Twitter (signed out) and other apps. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowCaptureSession.class)
public class ShareAndPlaceTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Test
    public void tagPlaceShowsNoPlacesWhenTheSearchFails() {
        // Granting location up front lets place tagging proceed without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        StreamRecorderActivity rec = Recorder.open("Placer", false);
        rec.findViewById(R.id.before_fragment_tag_place_bt).performClick();
        Recorder.pass(2);
        assertTrue(rec.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TagPlaceFragment);
        // With no search results, the fragment shows its empty text.
        assertTrue(AppRun.texts(rec).toString(), AppRun.texts(rec).toString().contains("No places found"));

        // A submitted term stays the query, though collapsing the search box clears its text.
        MenuItem search = ((Toolbar) rec.findViewById(R.id.view_toolbar)).getMenu().findItem(R.id.action_search);
        // The search view exists only once the item is expanded; setQuery with submit true then
        // submits "Cafe".
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("Cafe", true);
        Recorder.pass(1);
        Bundle state = new Bundle();
        rec.getSupportFragmentManager().findFragmentById(R.id.fragment_container).onSaveInstanceState(state);
        // The saved state under this key keeps the submitted term.
        assertEquals("Cafe", state.getString("com.quariren.android.BUNDLE_SEARCH_VIEW_QUERY"));
    }

    @Test
    public void twitterSignedOutSharesNothingAndShareMoreOffersTheLinkToOtherApps() {
        StreamRecorderActivity rec = Recorder.open("Sharer", false);
        Recorder.otherApp(rec);
        Recorder.click(rec, "#music");
        rec.findViewById(R.id.app_twitter_bt).performClick();
        Recorder.pass(1);
        // Signed out, the Twitter button does not confirm a share.
        assertNotEquals("Your live will be shared on Twitter", ShadowToast.getTextOfLatestToast());
        rec.findViewById(R.id.app_share_more_bt).performClick();
        Recorder.pass(2);
        Intent chooser = shadowOf(rec).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose text should contain the stream's short link.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        String id = rec.getCreateStreamEntity().getStreamId();
        assertTrue(text, text.contains(rec.getCreateStreamEntity().getShortUrl()));
        // The shared stream exists on the server and reports a state.
        assertTrue(Recorder.api("GET", "stream-api/streams/" + id, null).has("state"));
    }
}
