/*
 * Settings screen for the TV language filter, made of a master switch plus one
 * LanguageFilterPreference per TV language, each depending on the switch. onCreate inserts a
 * toolbar. onPostCreate loads the XML screen, adds the language rows and snapshots the filter
 * state. onResume re-reads the checked states and attaches the change listener that onPause
 * removes. onPreferenceChange refuses language changes while the filter is off and blocks
 * unchecking the last enabled language, and finish reports through the result code whether the
 * state differs from the snapshot.
 */
package com.quariren.android.activity.streamagotv;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.quariren.android.R;
import com.quariren.android.activity.AppCompatPreferenceActivity;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.NavigationEvent;
import com.quariren.android.api.LanguageApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class QuarirenTvPreferenceActivity extends AppCompatPreferenceActivity
        implements Preference.OnPreferenceChangeListener {
    /**
     * Filter state captured when the screen is first built, for comparison in finish. It is only
     * assigned while null, so a later onPostCreate keeps the first snapshot.
     */
    private LanguageSnapshot savedFilter;
    /**
     * Language tags in display order. It stays null until onPostCreate, which is why the loops run
     * from onResume and onPause check it first.
     */
    private List<String> languages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LanguageApi.resetNotificationSetting();

        removeChangePasswordPreference();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsRegistry.INSTANCE.getTracker().track(new NavigationEvent(NavigationEvent.Screen.TV_SETTINGS));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Detaching here pairs with launchLogin in onResume, so rows have no listener while the
        // screen is paused.
        detachListeners();
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        addChangePasswordPreference();
        findChangePasswordPreference();
    }

    @Override
    protected void onResume() {
        invalidateHeaders();
        createUserSubscriber();
        launchLogin();
        super.onResume();
    }

    private void removeChangePasswordPreference() {
        // Insert a toolbar above the preference list
        ViewGroup root = (ViewGroup) findViewById(android.R.id.list).getParent().getParent().getParent();

        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(
                R.layout.view_toolbar, root, false
        );
        root.addView(bar, 0);

        setToolbar(bar);
        getSupportActionBar2().setDisplayHomeAsUpEnabled(true);
    }

    private void addChangePasswordPreference() {
        // Runs from onPostCreate, after the content view exists. The XML must define the switch
        // keyed pref_key_preference_tv_filter_enable, because every language row added next
        // declares a dependency on it.
        addPreferencesFromResource(R.xml.pref_screen_settings_tv);
        getAppCompatDelegate();
    }

    private void findChangePasswordPreference() {
        if (savedFilter == null) {
            savedFilter = new LanguageSnapshot(
                    LanguageApi.isTvFilterOn(),
                    LanguageApi.getEnabledTvLanguages()
            );
        }
    }

    private void getAppCompatDelegate() {
        // Copies the TV languages into a list sorted by LanguageApi's comparator. This list sets
        // the row order and also drives the refresh and listener loops.
        languages = new ArrayList<String>(LanguageApi.getTvLanguages());
        Collections.sort(languages, LanguageApi.getLanguageComparator());
        for (String tag : languages) {
            addLanguagePreference(tag);
        }
    }

    private void createUserSubscriber() {
        if (languages != null && !languages.isEmpty()) {
            for (String tag : languages) {
                LanguageFilterPreference preference = (LanguageFilterPreference) getPreferenceScreen().findPreference(
                        LanguageFilterPreference.formatKey("pref_key_preference_tv_filter_enable",
                                tag)
                );
                if (preference != null) {
                    preference.refreshChecked();
                }
            }
        }

        SwitchPreference enabled = (SwitchPreference) getPreferenceScreen().findPreference("pref_key_preference_tv_filter_enable");
        if (enabled != null) {
            // When nothing is stored for the switch, its state comes from
            // LanguageApi.getFilterDefaultOn.
            enabled.setChecked(enabled.getSharedPreferences().getBoolean(enabled.getKey(), LanguageApi.getFilterDefaultOn()));
        }
    }

    private void addLanguagePreference(String languageTag) {
        LanguageFilterPreference preference = new LanguageFilterPreference(this, languageTag, "pref_key_preference_tv_filter_enable");
        getPreferenceScreen().addPreference(preference);
        // Set after addPreference, so the row is already in the hierarchy when its dependency key
        // is looked up. From then on the row is disabled whenever the switch is off.
        preference.setDependency("pref_key_preference_tv_filter_enable");
    }

    private void launchLogin() {
        if (languages != null && !languages.isEmpty()) {
            for (String tag : languages) {
                LanguageFilterPreference preference = (LanguageFilterPreference) getPreferenceScreen().findPreference(
                        LanguageFilterPreference.formatKey("pref_key_preference_tv_filter_enable",
                                tag)
                );
                if (preference != null) {
                    preference.setOnPreferenceChangeListener(this);
                }
            }
        }
    }

    private void detachListeners() {
        if (languages != null && !languages.isEmpty()) {
            for (String tag : languages) {
                LanguageFilterPreference preference = (LanguageFilterPreference) getPreferenceScreen().findPreference(
                        LanguageFilterPreference.formatKey("pref_key_preference_tv_filter_enable",
                                tag)
                );
                if (preference != null) {
                    preference.setOnPreferenceChangeListener(null);
                }
            }
        }
    }

    @Override
    public void finish() {
        // Captured at the moment the screen closes and compared against savedFilter with
        // LanguageSnapshot.matches.
        LanguageSnapshot now = new LanguageSnapshot(
                LanguageApi.isTvFilterOnDefaultOff(),
                LanguageApi.getEnabledTvLanguages()
        );
        // 23 when the filter settings are unchanged, 22 otherwise
        setResult(now.matches(savedFilter) ? 23 : 22);

        super.finish();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        if (preference instanceof LanguageFilterPreference) {
            // While the filter reads as off, every language change is refused, so the stored
            // checkbox values stay as they are.
            if (!LanguageApi.isTvFilterOnDefaultOff()) {
                return false;
            }
            // The last enabled language cannot be turned off
            if (LanguageApi.isTvFilterOnDefaultOff() && !(Boolean) o && LanguageApi.getEnabledTvLanguages().size() == 1) {
                // For example, with only "en" enabled, unchecking "en" (o is false) shows this
                // dialog and returns false, leaving it checked. Checking a row is always accepted.
                new AlertDialog.Builder(this)
                        .setMessage(R.string.app_you_cant_disable_all_languages)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                return false;
            }
            return true;
        }
        // Changes to any other preference, including the switch itself, are accepted.
        return true;
    }

    @Override
    public boolean onIsMultiPane() {
        // Keeps the screen single-pane whatever the device size.
        return false;
    }

    private static class LanguageSnapshot {
        private final boolean enabled;
        private final Set<String> languageSet;

        public LanguageSnapshot(boolean checked, Set<String> languageSet) {
            this.enabled = checked;
            this.languageSet = languageSet;
        }

        /**
         * Two snapshots match when the enabled flags are equal and either both sets are null or
         * they hold the same elements in any order. For example, {en, fr} matches {fr, en} but not
         * {en}. A null other never matches, so a missing savedFilter always counts as changed.
         */
        public boolean matches(LanguageSnapshot other) {
            return other != null
                    && enabled == other.enabled
                    && ((languageSet == null && other.languageSet == null)
                    || (languageSet != null && other.languageSet != null
                    && languageSet.size() == other.languageSet.size()
                    && languageSet.containsAll(other.languageSet)
                    && other.languageSet.containsAll(languageSet)
            ));
        }
    }
}
