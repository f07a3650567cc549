/*
 * Converts between Locale objects and language tags through a helper chosen once at class load:
 * below API 21 a hand-written parser, from 21 on the platform's Locale.forLanguageTag and
 * toLanguageTag. Both helpers accept underscores as separators in toLocale.
 */
package com.quariren.android.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.VisibleForTesting;

import java.util.Locale;

//noinspection WeakerAccess
public class LocaleUtils {

	private static LocaleHelper delegate;
	
	static {
		if (Build.VERSION.SDK_INT < 21) {
			delegate = new LegacyLocaleHelper();
		} else {
			delegate = new ModernLocaleHelper();
		}
	}
	
	/**
	 * this mirrors a <code>Locale.forLanguageTag()</code> of Java 7
    */
	public static Locale toLocale(String languageTag) {
		return delegate.toLocale(languageTag);
	}

	public static String toLanguageTag(Locale locale) {
		return delegate.toLanguageTag(locale);
	}

	@VisibleForTesting
	static interface LocaleHelper {
		Locale toLocale(String languageTag);
		String toLanguageTag(Locale locale);
	}

	@VisibleForTesting
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	final static class ModernLocaleHelper extends LegacyLocaleHelper {
		@Override
		public Locale toLocale(String languageTag) {
			// Underscores are swapped for hyphens first, since forLanguageTag reads
			// hyphen-separated tags.
			return Locale.forLanguageTag(languageTag.replaceAll("_", "-"));
		}

		@Override
		public String toLanguageTag(Locale locale) {
			return locale.toLanguageTag();
		}
	}

	@VisibleForTesting
	static class LegacyLocaleHelper implements LocaleHelper {
		@Override
		public Locale toLocale(String languageTag) {
			// Only the first two subtags are used, as language and country: "en_us" gives
			// Locale("en","us"), and a three-part tag such as "zh-Hans-CN" takes "Hans" as the
			// country.
			String[] tag = languageTag.replaceAll("_", "-").split("-");
			String lang = "";
			String country = "";
			if (tag[0] != null)
				lang = tag[0];
			if (tag.length > 1 && tag[1] != null)
				country = tag[1];

			return new Locale(lang, country);
		}

		@Override
		public String toLanguageTag(Locale locale) {
			StringBuilder tag = new StringBuilder(5);

			// Produces "en-US" from Locale("en","us"); without a country only the language is
			// returned.
			final String lang = locale.getLanguage().toLowerCase(Locale.US);
			final String country = locale.getCountry();

			tag.append(lang);
			if (country != null && country.length() > 0) {
				tag.append('-').append(country.toUpperCase(Locale.US));
			}

			return tag.toString();
		}
	}
}
