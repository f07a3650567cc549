package com.quariren.domain.util;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Class containing utilities for validating user input.
 */
public class ValidationUtils {

    /**
     * Checks whether the password length is valid.
     *
     * @param password the password to validate
     * @return <tt>true</tt> if the password length valid
     */
    public static boolean isPasswordLengthValid(String password) {
        // Length counts UTF-16 chars, so at least six are needed; null fails.
        return password != null && password.length() >= 6;
    }

    /**
     * Checks whether the email field is valid.
     */
    public static boolean isValidEmail(String input) {
        return input != null && Patterns.EMAIL_ADDRESS.matcher(input).matches();
    }

    /**
     * Checks whether the input string is not empty.
     */
    public static boolean isNotEmpty(String input) {
        // Null and "" fail, but whitespace-only input such as " " passes.
        return !TextUtils.isEmpty(input);
    }

}
