/*
 * A checkbox preference for one language in a filter list, stored under the key
 * parentKey_languageTag. On construction it reads its checked state from the app's preferences,
 * defaulting to false. Its title is either a shared "other languages" string or the language's own
 * native name, with a summary naming the language in the device language. refreshChecked re-reads
 * the stored value, but when nothing is stored it falls back to LanguageApi.isLanguageAllowed
 * instead of false.
 */
package com.quariren.android.activity.streamagotv;

import android.content.Context;
import android.preference.CheckBoxPreference;

import com.quariren.android.R;
import com.quariren.android.api.LanguageApi;
import com.quariren.android.utils.LocaleUtils;
import com.quariren.android.utils.PreferencesUtils;

import java.util.Locale;

public class LanguageFilterPreference extends CheckBoxPreference {
    private final String languageTag;
    private final String prefix;

    public LanguageFilterPreference(Context context, String languageTag, String parentKey) {
        super(context);

        this.prefix = parentKey;
        this.languageTag = languageTag;

        // The key must be set before the lookup on the next line, which reads the stored value
        // under this key.
        setKey(formatKey(parentKey, languageTag));
        setChecked(PreferencesUtils.getPreferences(getContext()).getBoolean(getKey(), false));

        if (LanguageApi.isMoreLanguage(languageTag)) {
            setTitle(capitalize(context.getString(R.string.app_others_languages_title)));
            setSummary(R.string.app_others_languages_summary);
        } else {
            Locale locale = LocaleUtils.toLocale(languageTag);
            // Shows the language in its own locale, for example the tag for French gives
            // "français", which capitalize turns into "Français".
            setTitle(capitalize(locale.getDisplayName(locale)));
            setSummary(locale.getDisplayName(LocaleUtils.toLocale(LanguageApi.getDeviceLanguage())));
        }
    }

    public static String capitalize(String orig) {
        // Guards charAt(0) on an empty string; a null string still throws.
        if (orig.length() == 0) return orig;
        return Character.toUpperCase(orig.charAt(0)) + orig.substring(1);
    }

    public static String formatKey(String parentKey, String languageTag) {
        // For example, parentKey "pref_key_preference_tv_filter_enable" and tag "de" give
        // "pref_key_preference_tv_filter_enable_de".
        return String.format("%s_%s", parentKey, languageTag);
    }

    public void refreshChecked() {
        setChecked(getSharedPreferences().getBoolean(getKey(), LanguageApi.isLanguageAllowed(languageTag)));
    }
}
