/*
 * Shows legal links as a preference screen under a toolbar, with Up acting as Back. The nested
 * LegalPreferenceFragment loads its entries from XML and registers itself as the click listener on
 * four keyed entries. A click opens the matching page: privacy policy and terms by URLs from the
 * app configuration, privacy rights by a URL built for the current user, and attribution by the
 * licenses screen. Each start records a LEGAL navigation event.
 */
package com.quariren.android.activity;

import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.quariren.android.R;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.NavigationEvent;
import com.quariren.android.customtabs.CustomTabsHelper;
import com.quariren.android.configuration.ConfigurationManager;
import com.quariren.android.intent.IntentLauncher;
import com.quariren.android.session.UserSession;

public class LegalActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);
        setupToolbar();
        showLegalFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsRegistry.INSTANCE.getTracker().track(new NavigationEvent(NavigationEvent.Screen.LEGAL));
    }

    private void showLegalFragment() {
        try {
            LegalPreferenceFragment fragment = new LegalPreferenceFragment();

            // The platform FragmentManager is used instead of the support one because
            // PreferenceFragment is an android.app fragment; a failed commit is printed and
            // swallowed.
            getFragmentManager().beginTransaction().replace(R.id.app_content, fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar can return null, so Up is enabled only when a bar was set.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();

        switch (id) {
            // The toolbar's Up item is routed to onBackPressed instead of navigating to a parent
            // activity.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public static class LegalPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_screen_legal);

            // findPreference returns null for a key missing from the XML, and
            // registerClickListener skips null, so each of the four entries is optional.
            registerClickListener(findPreference(getString(R.string.pref_key_preference_privacy_policy)));
            registerClickListener(findPreference(getString(R.string.pref_key_preference_privacy_rights)));
            registerClickListener(findPreference(getString(R.string.pref_key_preference_terms_conditions)));
            registerClickListener(findPreference(getString(R.string.pref_key_preference_attribution)));
        }

        private void registerClickListener(Preference preference) {
            if (preference != null) {
                preference.setOnPreferenceClickListener(this);
            }
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {

            // Keys are compared with the same string resources used at registration; an unmatched
            // key does nothing.
            String key = preference.getKey();

            if (getString(R.string.pref_key_preference_privacy_policy).equals(key)) {
                openPrivacyPolicy();
            } else if (getString(R.string.pref_key_preference_privacy_rights).equals(key)) {
                openPrivacyRights();
            } else if (getString(R.string.pref_key_preference_terms_conditions).equals(key)) {
                openTermsConditions();
            } else if (getString(R.string.pref_key_preference_attribution).equals(key)) {
                openAttribution();
            }

            // Returning false reports the click as unhandled, so the preference's default click
            // handling still runs after the page opens.
            return false;
        }

        private void openPrivacyPolicy() {
            try {
                String url = ConfigurationManager.getInstance().getConfiguration().getInfoPages().getPrivacy();
                IntentLauncher.openUrl(getActivity(), url);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        private void openPrivacyRights() {
            try {
                String url = ConfigurationManager.getInstance().getConfiguration().getInfoPages().getPrivacyRights();

                // The configured URL is a format pattern filled with the current user's id; for
                // example, a pattern ending "u=%s" with id 42 gives "u=42".
                String preparedUrl = String.format(url, UserSession.getGraph().getUserId());

                LegalActivity activity = (LegalActivity) getActivity();

                // Stops if the fragment is detached; the cast also requires the host to be a
                // LegalActivity.
                if (activity == null) {
                    return;
                }

                // From KitKat on, the page opens in a Custom Tab, and the helper's fallback
                // callback opens the URL it is given through IntentLauncher; older versions go
                // straight to IntentLauncher.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    CustomTabsHelper.create(getActivity(), preparedUrl, new CustomTabsHelper.FallbackListener() {
                        @Override
                        public void onFallback(String fallbackUrl) {
                            IntentLauncher.openUrl(getActivity(), fallbackUrl);
                        }
                    });
                } else {
                    IntentLauncher.openUrl(getActivity(), preparedUrl);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void openAttribution() {
            IntentLauncher.startLicensesActivity(getActivity());
        }

        private void openTermsConditions() {
            try {
                String url = ConfigurationManager.getInstance().getConfiguration().getInfoPages().getTerms();
                IntentLauncher.openUrl(getActivity(), url);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

}
