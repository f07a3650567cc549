/*
 * Reads the app's current locale and reduces locales to two-letter language codes, which
 * getDistinctLanguageCodes deduplicates and sorts.
 */
package com.quariren.android.utils;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.quariren.android.app.QuarirenSocialAppDelegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class LanguageCodeUtils {
    @TargetApi(24)
    public static Locale getCurrentLocale() {
        Resources res = QuarirenSocialAppDelegate.getInstance().getResources();
        // From API 24 the configuration holds a locale list, and its first entry is the primary
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return res.getConfiguration().getLocales().get(0);
        } else {
            return res.getConfiguration().locale;
        }
    }

    public static String getLanguageCode(Locale locale) {
        String localeString = locale.getLanguage();
        String code = localeString;
        // Longer codes are cut to two letters, so "fil" becomes "fi".
        if (localeString != null && localeString.length() > 2) {
            code = code.substring(0, 2);
        }
        return code;
    }

    public static List<String> getDistinctLanguageCodes(Collection<Locale> locales) {
        // distinct codes, sorted case-insensitively
        Collection<String> codes = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        // Empty codes, e.g. from Locale.ROOT, are skipped; the TreeSet drops case-insensitive
        // duplicates such as "en" and "EN", keeping the first, and yields them alphabetically.
        for (Locale l : locales) {
            if (!TextUtils.isEmpty(LanguageCodeUtils.getLanguageCode(l))) {
                codes.add(LanguageCodeUtils.getLanguageCode(l));
            }
        }

        return new ArrayList<>(codes);
    }
}
