/*
 * Field checks that show a string resource as the error on the field's TextInputLayout and return
 * false on failure. A passing check leaves any earlier error shown, so clearing it is left to the
 * caller.
 */
package com.quariren.android.utils;

import android.support.annotation.StringRes;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.widget.EditText;

import com.quariren.android.R;

/**
 * Form checks that show their error on the field's wrapper and return whether the field passed.
 */
public final class InputValidator {

    private InputValidator() {
    }

    public static boolean validateNotEmpty(EditText field, TextInputLayout wrapper) {
        // Only zero-length text fails; text of spaces passes.
        if (TextUtils.isEmpty(field.getText())) {
            InputErrorUtils.showErrorRes(wrapper, R.string.input_validator_empty_field);
            return false;
        }
        return true;
    }

    public static boolean validateDifferent(EditText field, EditText other, TextInputLayout wrapper, @StringRes int errorRes) {
        // Fails when the two texts are equal, such as a new value that repeats the old one.
        if (TextUtils.equals(field.getText().toString(), other.getText().toString())) {
            InputErrorUtils.showErrorRes(wrapper, errorRes);
            return false;
        }
        return true;
    }

    public static boolean validateMatch(EditText field, EditText other, TextInputLayout wrapper, @StringRes int errorRes) {
        // Fails when the two texts differ, such as a confirmation that does not repeat the first
        // entry.
        if (!TextUtils.equals(field.getText().toString(), other.getText().toString())) {
            InputErrorUtils.showErrorRes(wrapper, errorRes);
            return false;
        }
        return true;
    }
}
