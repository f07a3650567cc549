/*
 * Caches language codes gathered from the device locale, the enabled input methods, the current
 * keyboard, the speech settings and the user's profile, and uses them to rank and filter the
 * languages offered by the TV configuration. getLanguageOrder gives each known code a rank, and
 * the comparator sorts by that rank. getCommonLanguages keeps only the ranked codes that are also
 * TV languages, and its first element decides, in isLanguageAllowed, which per-language filter
 * preferences default to on. All state lives in static fields that are filled lazily;
 * resetLanguageState empties them and LocaleReceiver calls it on a locale change, so the next call
 * rebuilds from fresh values.
 */
package com.quariren.android.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.activity.streamagotv.LanguageFilterPreference;
import com.quariren.android.app.QuarirenSocialAppDelegate;
import com.quariren.android.configuration.ConfigurationManager;
import com.quariren.android.input.InputMethodHelper;
import com.quariren.android.session.UserSession;
import com.quariren.android.speech.SpeechLanguage;
import com.quariren.android.utils.AppVersion;
import com.quariren.android.utils.LanguageCodeUtils;
import com.quariren.android.utils.Logger2;
import com.quariren.android.utils.LocaleUtils;
import com.quariren.android.utils.PreferencesUtils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Provides device language data and the TV language filter state,
 * for example getDeviceLanguage, getInstalledLanguages, getLanguageComparator, getTvLanguages.
 */
public class LanguageApi {
    /**
     * These are cached results of the getters below, where null means not yet computed; tests can
     * assign them directly to skip the platform lookups.
     */
    @VisibleForTesting
    public static String deviceLanguage;
    @VisibleForTesting
    public static String installedLanguages;
    @VisibleForTesting
    public static String keyboardLanguage;
    @VisibleForTesting
    public static String speechLanguage;
    /**
     * When pendingTvLanguages is set, refreshTvFilters compares it against tvLanguages and then
     * discards it.
     */
    private static Set<String> tvLanguages, pendingTvLanguages;
    private static Map<String, Set<String>> languageGroups;
    private static Set<String> commonLanguages;
    /**
     * Rank of each known language code, where lower sorts first; getLanguageOrder builds it once
     * per reset.
     */
    private static Map<String, Integer> languageOrder;
    private static Comparator<String> languageComparator;
    private static LocaleReceiver localeReceiver;
    /**
     * Used by getNotificationSetting when nothing is stored: it is the running app's version code
     * rather than one of the values 0 or 2 that this class writes.
     */
    public static final int defaultNotificationSetting = AppVersion.currentVersionCode();

    public static String getDeviceLanguage() {
        if (deviceLanguage == null) {
            // Computed once from the current locale, so a later locale change only shows after
            // resetLanguageState nulls the field.
            deviceLanguage = LanguageCodeUtils.getLanguageCode(LanguageCodeUtils.getCurrentLocale());
        }
        return deviceLanguage;
    }

    public static String getInstalledLanguages() {
        if (installedLanguages == null) {
            // The codes that getDistinctLanguageCodes returns for the enabled input method locales
            // are joined with commas, so two codes give a string shaped like "en,fr".
            if (InputMethodHelper.getInstance().getEnabledLocales() != null && !InputMethodHelper.getInstance().getEnabledLocales().isEmpty()) {
                List<String> langNames = LanguageCodeUtils.getDistinctLanguageCodes(InputMethodHelper.getInstance().getEnabledLocales());
                String[] langArr = new String[langNames.size()];
                langNames.toArray(langArr);
                installedLanguages = TextUtils.join(",", langArr);
            } else {
                // The empty string, not null, marks the cache as filled, so later calls skip the
                // input method query and getLanguageOrder adds no installed codes.
                installedLanguages = "";
            }
        }
        Logger2.info("LanguageApi", "INSTALLEDLANGUAGES " + installedLanguages);
        return installedLanguages;
    }

    public static String getKeyboardLanguage() {
        if (keyboardLanguage == null) {
            // Only the language part of the current input method locale is kept, so a regional
            // keyboard variant yields just its language code.
            keyboardLanguage = InputMethodHelper.getInstance().getCurrentLocale().getLanguage();
        }

        Logger2.info("LanguageApi", "KEYBOARDLANGUAGE " + keyboardLanguage);
        return keyboardLanguage;
    }

    public static String getProfileLanguage() {

        // Any exception along the session, user and profile chain is caught and null is returned;
        // getLanguageOrder skips a null or empty result.
        String result = null;
        try {
            result = UserSession.getGraph().getCurrentUser().getProfile().getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getSpeechLanguage() {
        try {
            // On an exception this returns "" and leaves the cache null, so the next call tries
            // the lookup again.
            if (speechLanguage == null) {
                speechLanguage = SpeechLanguage.getInstance().getLanguage();
            }
            return speechLanguage;
        } catch (Exception e) {
            return "";
        }
    }

    public static Set<String> getTvLanguages() {
        // The first call fills the set from the configuration; if that throws, the set falls back
        // to holding only the device language. Either way refreshTvFilters runs and the set stays
        // cached until reset.
        if (tvLanguages == null) {
            tvLanguages = new HashSet<String>();
            try {
                tvLanguages.addAll(ConfigurationManager.getInstance().getConfiguration().getTvLanguages());
                refreshTvFilters();
            } catch (Exception e) {
                tvLanguages.add(getDeviceLanguage());
                refreshTvFilters();
            }
        }
        return tvLanguages;
    }


    /**
     * Codes only in pendingTvLanguages count as new, and codes only in tvLanguages count as
     * disabled. Example: current {en, de} and pending {en, es} give new {es} and disabled {de}, so
     * the notification setting becomes 2; if the es filter is on, whether stored or by default,
     * the "more" filter is then written true.
     */
    private static void refreshTvFilters() {
        Context context = QuarirenSocialAppDelegate.getInstance();
        Set<String> newLanguages = null;
        boolean setting = false;

        // Get the newly enabled languages
        if (pendingTvLanguages != null && !pendingTvLanguages.isEmpty()) {
            newLanguages = new HashSet<String>(pendingTvLanguages);
            if (tvLanguages != null) {
                newLanguages.removeAll(tvLanguages);
            }
        }

        // Check for newly disabled languages
        if (tvLanguages != null) {
            Set<String> disabledLanguages = new HashSet<String>(tvLanguages);
            if (pendingTvLanguages != null) {
                disabledLanguages.removeAll(pendingTvLanguages);
                if (!disabledLanguages.isEmpty()) {
                    setNotificationSetting(2);
                }
            }
        }

        // Reset the pending filters...
        pendingTvLanguages = null;

        setting = PreferencesUtils.getPreferences(context).getBoolean(LanguageFilterPreference.formatKey("pref_key_preference_tv_filter_enable", "more"), isLanguageAllowed("more"));

        // Turn the More filter on as soon as one of the new languages is enabled
        if (newLanguages != null && !newLanguages.isEmpty()) {
            for (String code : newLanguages) {
                // Each new code's stored preference is read, defaulting to
                // isLanguageAllowed(code); the first code that is on enables "more" and ends the
                // loop.
                setting = PreferencesUtils.getPreferences(context).getBoolean(LanguageFilterPreference.formatKey("pref_key_preference_tv_filter_enable", code), isLanguageAllowed(code));
                if (setting) {
                    PreferencesUtils.getEditor(context).putBoolean(LanguageFilterPreference.formatKey("pref_key_preference_tv_filter_enable", "more"), true).apply();
                    break;
                }
            }
        }
    }

    public static Comparator<? super String> getLanguageComparator() {
        if (languageComparator == null) {
            // Sorting puts "more" last, ranked codes in rank order, ranked before unranked, and
            // unranked codes by their case-insensitive display names in the device language.
            // Example: with ranks {fr:0, en:1}, comparing en with fr gives 1 - 0 = 1, so fr sorts
            // first; on an English device, de sorts before ja because "German" precedes
            // "Japanese".
            languageComparator = new Comparator<String>() {
                @Override
                public int compare(String lhsLang, String rhsLang) {
                    return compareLanguages(lhsLang, rhsLang);
                }

                public int compareLanguages(String lhsLang, String rhsLang) {
                    // The "more" check runs before any rank lookup, so "more" is placed last
                    // whatever ranks exist.
                    if (LanguageApi.isMoreLanguage(lhsLang)) {
                        return 1;
                    }
                    if (LanguageApi.isMoreLanguage(rhsLang)) {
                        return -1;
                    }
                    Map<String, Integer> langOrder = LanguageApi.getLanguageOrder();
                    if (langOrder.containsKey(lhsLang)) {
                        //if lhs has an order
                        if (langOrder.containsKey(rhsLang)) {
                            //if rhs also has an order
                            return langOrder.get(lhsLang) - langOrder.get(rhsLang);
                        } else {
                            //return lhs
                            return -1;
                        }
                    } else if (langOrder.containsKey(rhsLang)) {
                        //rhs has an order, but lhs doesnt
                        //return rhs
                        return 1;
                    }
                    //neither lhs nor rhs have orders
                    //order using standard locale compare
                    Locale lhsLocale = LocaleUtils.toLocale(lhsLang);
                    Locale rhsLocale = LocaleUtils.toLocale(rhsLang);
                    return lhsLocale.getDisplayName(LocaleUtils.toLocale(LanguageApi.getDeviceLanguage())).compareToIgnoreCase(rhsLocale.getDisplayName(LocaleUtils.toLocale(LanguageApi.getDeviceLanguage())));
                }
            };
        }
        return languageComparator;
    }

    public static boolean isMoreLanguage(String langCode) {
        return "more".equals(langCode);
    }

    private static Map<String, Integer> getLanguageOrder() {

        if (languageOrder == null) {
            languageOrder = new HashMap<>();
            // Insertion order sets the rank: profile, device, keyboard, installed codes in listed
            // order, then speech. Each code takes the current map size, so ranks run 0, 1, 2
            // without gaps, and a repeated code keeps its earlier, better rank. Example: profile
            // en, device en, keyboard fr, installed "en,de" and speech fr give en:0, fr:1, de:2.
            if (!TextUtils.isEmpty(getProfileLanguage()) && !languageOrder.containsKey(getProfileLanguage())) {
                languageOrder.put(getProfileLanguage(), languageOrder.size());
            }
            if (!TextUtils.isEmpty(getDeviceLanguage()) && !languageOrder.containsKey(getDeviceLanguage())) {
                languageOrder.put(getDeviceLanguage(), languageOrder.size());
            }
            if (!TextUtils.isEmpty(getKeyboardLanguage()) && !languageOrder.containsKey(getKeyboardLanguage())) {
                languageOrder.put(getKeyboardLanguage(), languageOrder.size());
            }
            if (!TextUtils.isEmpty(getInstalledLanguages())) {
                for (String code : TextUtils.split(getInstalledLanguages(), ",")) {
                    if (!TextUtils.isEmpty(code) && !languageOrder.containsKey(code)) {
                        languageOrder.put(code, languageOrder.size());
                    }
                }
            }
            if (!TextUtils.isEmpty(getSpeechLanguage()) && !languageOrder.containsKey(getSpeechLanguage())) {
                languageOrder.put(getSpeechLanguage(), languageOrder.size());
            }
        }
        return languageOrder;
    }

    public static boolean isLanguageAllowed(String langCode) {
        // Filled caches are used as they are, otherwise they are built; building commonLanguages
        // also fills tvLanguages and languageOrder.
        Set<String> commonLanguages = (LanguageApi.commonLanguages != null) ? LanguageApi.commonLanguages : LanguageApi.getCommonLanguages();
        Map<String, Set<String>> languageGroups = (LanguageApi.languageGroups != null ? LanguageApi.languageGroups : LanguageApi.loadLanguageGroups());
        boolean groupsContainsLang;
        if (commonLanguages == null || TextUtils.isEmpty(langCode)) {
            Logger2.debug("LanguageApi", "INTERSECTION ERROR");
            return false;
        }
        // "more" is allowed only when no TV language matches a known device language, so the
        // catch-all filter defaults to on only in that case.
        if (isMoreLanguage(langCode)) {
            return commonLanguages.size() == 0;
        } else if (commonLanguages.isEmpty()) {
            return false;
        }
        // Only the first element of the comparator-sorted set counts. A code is allowed if it
        // equals that element ignoring case, or appears in its group in the TV language mapping.
        // Example: top "es" with mapping es→{ca, gl} allows es, ca and gl but not en.
        String topCommonLang = (String) commonLanguages.toArray()[0];
        if (topCommonLang.equalsIgnoreCase(langCode)) {
            return true;
        }
        groupsContainsLang = false;
        if (languageGroups == null) {
            return false;
        }
        // Keys are matched ignoring case, so every key equal to the top language is searched
        // instead of one exact lookup.
        for (String key : languageGroups.keySet()) {
            if (key.equalsIgnoreCase(topCommonLang)) {
                Set<String> similarTO = languageGroups.get(key);
                if (similarTO == null) {
                    continue;
                }
                for (String lang : similarTO) {
                    if (lang.equalsIgnoreCase(langCode)) {
                        groupsContainsLang = true;
                        break;
                    }
                }
            }
        }
        return groupsContainsLang;
    }

    private static Map<String, Set<String>> loadLanguageGroups() {
        try {
            // On success the mapping is cached. On failure it is reported to Crashlytics and null
            // is returned without caching, so the next call tries again.
            languageGroups = ConfigurationManager.getInstance().getConfiguration().getTvLanguageMapping();
            return languageGroups;
        } catch (Exception e) {
            Crashlytics.logException(e);
            return null;
        }
    }

    /**
     * return the languages known on the device that are also TV languages, ordered by the language comparator
     */
    private static Set<String> getCommonLanguages() {
        if (commonLanguages == null) {
            // A TreeSet treats codes the comparator finds equal as one, so two unranked codes with
            // the same display name keep only one entry. Its iteration order, and with it the top
            // language, follows the rank map.
            Set<String> tvLanguages = new HashSet<>(getTvLanguages());
            commonLanguages = new TreeSet<>(getLanguageComparator());
            commonLanguages.addAll(getLanguageOrder().keySet());
            commonLanguages.retainAll(tvLanguages);
        }
        return commonLanguages;
    }

    public static LocaleReceiver getLocaleReceiver(Context context) {
        // The receiver is created once and registers itself against the first context given; later
        // calls return that same instance whatever context they pass.
        if (localeReceiver == null) {
            localeReceiver = new LocaleReceiver(context);
        }
        return localeReceiver;
    }

    public static int getNotificationSetting() {
        Context context = QuarirenSocialAppDelegate.getInstance();
        // Returns the stored notification type, or the version-code default when none has been
        // written.
        return PreferencesUtils.getPreferences(QuarirenSocialAppDelegate.getInstance()).getInt(context.getString(R.string.pref_key_preference_tv_filter_notification),
                defaultNotificationSetting);
    }

    public static void resetNotificationSetting() {
        setNotificationSetting(0);
    }

    public static void setNotificationSetting(int notifType) {
        Context context = QuarirenSocialAppDelegate.getInstance();
        PreferencesUtils.getEditor(context).putInt(context.getString(R.string.pref_key_preference_tv_filter_notification), notifType).apply();
    }

    /**
     * Clears every cached value derived from the locale, including the comparator and rank map.
     * languageGroups and pendingTvLanguages are kept, and the locale receiver stays registered, so
     * every later change clears them again.
     */
    public static void resetLanguageState() {
        //set null all previous values
        deviceLanguage = null;
        installedLanguages = null;
        keyboardLanguage = null;
        speechLanguage = null;
        tvLanguages = null;
        commonLanguages = null;
        languageOrder = null;
        languageComparator = null;
    }

    public static boolean isTvFilterOn() {
        final boolean res;
        // The filter is on only when the master switch, which defaults to on, is true and at least
        // one TV language is enabled; an empty enabled set turns the filter off whatever the
        // switch says.
        res = PreferencesUtils.getPreferences(QuarirenSocialAppDelegate.getInstance()).getBoolean("pref_key_preference_tv_filter_enable", getFilterDefaultOn())
                && getEnabledTvLanguages() != null && !getEnabledTvLanguages().isEmpty();
        return res;
    }

    public static boolean isTvFilterOnDefaultOff() {
        // The same check as isTvFilterOn, except that the master switch counts as off when it was
        // never stored.
        return PreferencesUtils.getPreferences(QuarirenSocialAppDelegate.getInstance()).getBoolean("pref_key_preference_tv_filter_enable", getFilterDefaultOff())
                && getEnabledTvLanguages() != null && !getEnabledTvLanguages().isEmpty();
    }

    public static Set<String> getEnabledTvLanguages() {

        if (tvLanguages == null) {
            tvLanguages = getTvLanguages();
        }

        final Set<String> langs = new HashSet<String>();
        if (tvLanguages != null && !tvLanguages.isEmpty()) {
            for (final String code : tvLanguages) {
                // A TV language is kept when its own preference is true, or when that preference
                // is unset and isLanguageAllowed accepts it.
                if (isTvLanguageEnabled(code)) {
                    langs.add(code);
                }
            }
        } else {
            Logger2.debug("LanguageApi", ">>> TV_LANGUAGES is null");
        }
        return langs;
    }

    /**
     * Returns the set of currently enabled tv languages based on user filtering
     *
     * @return Set of String language codes
     */
    public static Set<String> getActiveTvLanguages() {
        // Returns null rather than an empty set when filtering is off, so callers can tell "no
        // filter" apart from "nothing enabled".
        return (isTvFilterOn()) ? getEnabledTvLanguages() : null;
    }

    private static boolean isTvLanguageEnabled(String langCode) {
        return PreferencesUtils.getPreferences(QuarirenSocialAppDelegate.getInstance()).getBoolean(LanguageFilterPreference.formatKey("pref_key_preference_tv_filter_enable", langCode), isLanguageAllowed(langCode));
    }

    public static boolean getFilterDefaultOff() {
        return false;
    }

    public static boolean getFilterDefaultOn() {
        return true;
    }

    /**
     * Listens for ACTION_LOCALE_CHANGED from the moment it is built; the registered flag stops
     * unregister from calling unregisterReceiver twice.
     */
    public static class LocaleReceiver extends BroadcastReceiver {

        private boolean registered = false;
        private final Context context;
        IntentFilter localeFilter;

        public LocaleReceiver(Context context) {
            this.context = context;
            localeFilter = new IntentFilter();
            localeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
            register();
        }

        public void register() {
            context.registerReceiver(this, localeFilter);
            registered = true;
        }

        public void unregister() {
            if (registered) {
                try {
                    // An exception from unregistering is printed, and the flag is still cleared
                    // afterwards.
                    context.unregisterReceiver(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                registered = false;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // After the caches are cleared, the log call's getDeviceLanguage recomputes the device
            // language from the new locale right away.
            resetLanguageState();
            Logger2.debug("LocaleReceiver", "LOCALE CHANGED: " + getDeviceLanguage());
        }
    }
}
