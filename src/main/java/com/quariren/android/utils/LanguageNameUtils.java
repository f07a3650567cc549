/*
 * Turns a language tag into the capitalized name of its language in the device's default locale.
 */
package com.quariren.android.utils;

import android.text.TextUtils;

import com.quariren.android.activity.streamagotv.LanguageFilterPreference;

import java.util.Locale;

public class LanguageNameUtils {
    public static String getLanguageDisplayName(String languageTag) {
        try {
            String language;
            // Only the primary subtag is kept, so "pt_BR" and "pt-BR" both become "pt" and yield
            // the same name, e.g. "Portuguese" under an English default locale.
            if (!TextUtils.isEmpty(languageTag)) {
                language = languageTag.replaceAll("_", "-").split("-")[0];
            } else if (TextUtils.isEmpty(languageTag)){
                return "";
            } else {
                language = languageTag.replaceAll("_", "-").split("-")[0];
            }
            Locale locale = LocaleUtils.toLocale(language);
            String languageDisplay = locale.getDisplayName(Locale.getDefault());
            languageDisplay = LanguageFilterPreference.capitalize(languageDisplay);
            return languageDisplay;
        } catch (Exception e) {
            // Failures return null, unlike the empty string returned for an empty tag.
            e.printStackTrace();
            return null;
        }
    }
}
