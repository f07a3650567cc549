/*
 * Checks a stream entity against the TV language filter; with the filter off every entity passes.
 */
package com.quariren.android.utils;

import com.quariren.android.api.LanguageApi;
import com.quariren.sdk.model.StreamEntity;

import java.util.Set;

public class LanguageFilterUtils {

    public static boolean matchesLanguageFilter(final StreamEntity entity) {
        try {
            if (LanguageApi.isTvFilterOnDefaultOff()) {
                Set<String> enabledLanguages = LanguageApi.getEnabledTvLanguages();
                String language = entity.getLanguage();
                // A language passes if enabled, or if "more" is enabled and the language is not in
                // the TV language list: with enabled {"de","more"} and list {"de","fr"}, "ja"
                // passes and "fr" does not.
                if (enabledLanguages.contains(language)) {
                    return true;
                } else if (enabledLanguages.contains("more") &&
                        !LanguageApi.getTvLanguages().contains(language)) {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            // Any error lets the entity through.
            e.printStackTrace();
            return true;
        }
        return false;
    }

}
