/*
 * Builds the account and settings screen and forwards its lifecycle to preferences that ask for
 * it. onCreate lets the superclass create the preference list, inserts a toolbar above it, loads
 * the preference XML and, when addChangePasswordPreference() allows, appends a change-password row
 * to the account category. onStart, onResume and onStop walk the preference tree afresh each time
 * and pass the call to every preference implementing LifecycleCallbacks. onDestroy unregisters
 * from the TwitterManager singleton those of them that are TwitterCallback.
 */
package com.quariren.android.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.quariren.android.R;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.NavigationEvent;
import com.quariren.android.features.changepassword.ChangePasswordPreference;
import com.quariren.android.preference.LifecycleCallbacks;
import com.quariren.android.session.UserSession;
import com.quariren.android.social.TwitterManager;
import com.quariren.android.social.listeners.TwitterCallback;
import com.quariren.domain.repository.UserRepository2;

import java.util.ArrayList;
import java.util.List;

/**
 * Account and settings screen. The change-password item is offered only to accounts without a
 * linked Facebook account.
 */
public class SettingsActivity extends AbstractTwitterPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The toolbar goes above the preference list, which exists once super.onCreate has run.
        ViewGroup root = (ViewGroup) findViewById(android.R.id.list).getParent().getParent().getParent();
        // Inflated with attachToRoot false so that the next line can place it explicitly at index
        // 0, ahead of the existing children.
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.view_toolbar, root, false);
        root.addView(bar, 0);
        setToolbar(bar);
        // Shows the up arrow that onOptionsItemSelected handles as a back press.
        getSupportActionBar2().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.pref_title_settings);

        // The XML must be loaded first: the change-password row is added to the
        // "pref_key_category_account" group defined there, which findPreference cannot find before
        // this call.
        addPreferencesFromResource(R.xml.pref_screen_settings);
        if (addChangePasswordPreference()) {
            ((PreferenceGroup) findPreference("pref_key_category_account")).addPreference(
                    ChangePasswordPreference.PreferenceFactory.create(this, R.layout.preference_item,
                            R.string.pref_key_preference_change_password,
                            R.string.pref_title_preference_change_password,
                            R.string.pref_summary_preference_change_password));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen from another activity is tracked again.
        AnalyticsRegistry.INSTANCE.getTracker().track(new NavigationEvent(NavigationEvent.Screen.ACCOUNT_AND_SETTINGS));
        // The tree is searched again on each call, so preferences added after onCreate are reached
        // as well; onStart and onResume forward after super, onStop before it.
        for (LifecycleCallbacks callbacks : getLifecycleCallbacks(getPreferenceScreen())) {
            callbacks.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (LifecycleCallbacks callbacks : getLifecycleCallbacks(getPreferenceScreen())) {
            callbacks.onResume();
        }
    }

    @Override
    protected void onStop() {
        for (LifecycleCallbacks callbacks : getLifecycleCallbacks(getPreferenceScreen())) {
            callbacks.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The Twitter row listens to TwitterManager from onStop until the next onStart, so a screen
        // closed while stopped lets it go here.
        for (LifecycleCallbacks callbacks : getLifecycleCallbacks(getPreferenceScreen())) {
            // Only callbacks that are also TwitterCallback are unregistered; the others get no
            // onDestroy call.
            if (callbacks instanceof TwitterCallback) {
                TwitterManager.getInstance().removeListener((TwitterCallback) callbacks);
            }
        }
        super.onDestroy();
    }

    /**
     * Depth-first, in preference order: a screen holding category A with X (callbacks) and Y, then
     * Z (callbacks), yields [X, Z]. A preference that is both LifecycleCallbacks and a group is
     * added itself but its children are not searched. A null group gives an empty list.
     */
    private static List<LifecycleCallbacks> getLifecycleCallbacks(PreferenceGroup group) {
        final List<LifecycleCallbacks> found = new ArrayList<>();
        for (int i = 0; group != null && i < group.getPreferenceCount(); i++) {
            final Preference preference = group.getPreference(i);
            if (preference instanceof LifecycleCallbacks) {
                found.add((LifecycleCallbacks) preference);
            } else if (preference instanceof PreferenceGroup) {
                found.addAll(getLifecycleCallbacks((PreferenceGroup) preference));
            }
        }
        return found;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the up arrow enabled in onCreate; returning true consumes the event so
        // the superclass does not handle it as well.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onIsMultiPane() {
        // Keeps the single-pane layout on every screen size.
        return false;
    }

    public UserRepository2 getApiService() {
        // A new repository is built from the session graph on each call; nothing is cached here.
        return UserRepository2.Factory.create(UserSession.getGraph());
    }
}
