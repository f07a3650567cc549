/*
 * Helpers for reaching the settings screen the way a user does and acting on its rows. open signs
 * up a user and fromHome walks home, the profile tab and the settings button. The other methods
 * find a preference's row, tap it, fill in and press dialog buttons, or check logins on the server
 * directly. Rows are matched by the identity of the adapter item with the Preference, so a
 * preference can only be tapped while it is in the current list.
 */
package com.quariren.android.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.quariren.android.AppRun;
import com.quariren.android.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** The way a user takes to the settings screen, and taps on its rows. */
final class Settings {

    /**
     * Static and shared by all tests; fromHome overwrites it with the latest home activity.
     */
    static Activity home;

    private Settings() {
    }

    /** A new user, logged in; launcher → home → profile tab → its settings button. */
    static PreferenceActivity open(String name, String email, String password) {
        AppRun.cameras();
        AppRun.signUp(name, email, password);
        return fromHome(AppRun.launch());
    }

    static PreferenceActivity fromHome(Activity landed) {
        home = landed;
        // The fourth bottom item is the profile tab. Settling after the click lets the tab show
        // its settings button before it is clicked.
        home.findViewById(R.id.bottomNavigationFourthItem).performClick();
        AppRun.settle();
        home.findViewById(R.id.profileSettings).performClick();
        return (PreferenceActivity) AppRun.follow(home);
    }

    static Preference pref(PreferenceActivity settings, String key) {
        return settings.findPreference(key);
    }

    /** Taps the preference's row in the list under root; returns the dialog shown last. */
    static Dialog tap(View root, Preference preference) {
        ListView list = (ListView) root.findViewById(android.R.id.list);
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Compared by identity, because the adapter's items are the Preference objects
            // themselves.
            if (adapter.getItem(i) == preference) {
                // A click by position goes through the list's item-click handling, which is how
                // the preference screen reacts to taps.
                list.performItemClick(null, i, adapter.getItemId(i));
                AppRun.settle();
                // Returns whichever dialog was shown last. If this tap shows none, that can be an
                // earlier dialog or null.
                return ShadowDialog.getLatestDialog();
            }
        }
        // Fails the test when the preference is not a row in the current list.
        throw new AssertionError("no row for " + preference.getKey());
    }

    static Dialog tap(Activity activity, Preference preference) {
        return tap(activity.getWindow().getDecorView(), preference);
    }

    /** The row view the list shows for the preference. */
    static View row(PreferenceActivity settings, Preference preference) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                // Passing no convert view builds a fresh row view that is not attached to the
                // list.
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row for " + preference.getKey());
    }

    /** Types into the dialog's field with the given id. */
    static void type(Dialog dialog, int id, String text) {
        ((android.widget.EditText) dialog.findViewById(id)).setText(text);
    }

    /** Presses the dialog's button (framework or support AlertDialog) and lets the answers arrive. */
    static void press(Dialog dialog, int which) {
        // The framework and support AlertDialog share no button getter, so the dialog's class
        // chooses which one to call. Any other dialog type fails the cast.
        View button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        AppRun.settle();
    }

    /** Picks the entry with the given value in a list preference's dialog. */
    static void choose(PreferenceActivity settings, android.preference.ListPreference preference, String value) {
        Dialog dialog = tap(settings, preference);
        // The value's position in entryValues serves as both row position and id, for example
        // value "b" in {"a","b"} gives 1.
        int index = java.util.Arrays.asList(preference.getEntryValues()).indexOf(value);
        ((android.app.AlertDialog) dialog).getListView().performItemClick(null, index, index);
        AppRun.settle();
    }

    /** Logs in on the server directly; true when it takes the password. */
    static boolean serverTakes(String email, String password) {
        // Any answer that contains accessToken counts as the server taking the password.
        return AppRun.post("user-api/login", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}").contains("accessToken");
    }

    static Intent nextStarted() {
        // Reads from the application rather than an activity, so starts made through the
        // application context are seen too.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
