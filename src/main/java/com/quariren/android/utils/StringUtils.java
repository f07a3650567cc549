package com.quariren.android.utils;

import android.text.TextUtils;
import android.util.Patterns;

import java.text.NumberFormat;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isBlank(CharSequence text) {
        return text == null || TextUtils.getTrimmedLength(text) == 0;
    }

    /**
     * Null or blank input is not an e-mail address.
     */
    public static boolean isEmail(String text) {
        return isValidEmail(text);
    }

    public static boolean isValidEmail(CharSequence text) {
        return !isBlank(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * Drops surrounding and inner whitespace, e.g. " jo hn " gives "john".
     */
    public static String sanitize(String text) {
        return text == null ? "" : text.replaceAll("\\s+", "");
    }

    public static String formatNumber(long value) {
        return NumberFormat.getIntegerInstance().format(value);
    }

    public static String formatFloat(float value) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(2);
        return format.format(value);
    }
}
