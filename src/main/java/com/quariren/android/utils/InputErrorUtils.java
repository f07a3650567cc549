package com.quariren.android.utils;

import android.support.annotation.StringRes;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewParent;

/**
 * All logic related to show/hide errors on inputs.
 */
public class InputErrorUtils {
                                    
    /**
     * Refer to {@link #showError(android.support.design.widget.TextInputLayout, CharSequence)}
     * @param til wrapper layout
     * @param errorStringRes error string resource to be displayed
     */
    public static void showErrorRes(TextInputLayout til, @StringRes int errorStringRes) {
        // The resource is resolved through the layout's own context.
        showError(til, til.getContext().getText(errorStringRes));
    }

    /**
     * Shows the error and sets the edit text in "error" mode
     *
     * @param til wrapper layout
     * @param error error text to display
     */
    public static void showError(TextInputLayout til, CharSequence error) {
        til.setError(error);
        // Sets both the text and the enabled state; clearError resets both, so the error area is
        // removed again.
        til.setErrorEnabled(true);
    }

    /**
     * Sets wrapper in a "non-error" mode
     *
     * @param til wrapper layout
     */
    public static void clearError(TextInputLayout til) {
        til.setError(null);
        til.setErrorEnabled(false);
    }

    /**
     * Shortcut for {@link #clearError(android.support.design.widget.TextInputLayout)}, but accepts several views and clears errors for each of them
     * @param tils wrappers to clear from errors
     */
    public static void clearErrors(TextInputLayout... tils) {
        // Null or empty varargs are ignored. A null entry inside the array is not checked and
        // reaches clearError.
        if (tils != null && tils.length > 0) {
            for (TextInputLayout til : tils) {
                clearError(til);
            }
        }
    }

    /**
     * Convenience method to clear error for a view regardless it wrapped with {@link android.support.design.widget.TextInputLayout} or not.
     * Useful when you deal with the input fields in the wildcard manner, i.e. if you don't know whether really deal with wrapper or simple text view/edit text
     * @param view view where to clear error
     */
    public static void clearErrorInView(View view) {
        // Climbs the parent chain until a TextInputLayout is found. It stops silently at a null or
        // non-View parent, so a view without a wrapper is left unchanged.
        if (view instanceof TextInputLayout) {
            clearError((TextInputLayout) view);
        } else {
            ViewParent parent = view.getParent();
            if (parent != null) {
                if (parent instanceof TextInputLayout) {
                    clearError((TextInputLayout) parent);
                } else if (parent instanceof View) {
                    clearErrorInView((View) parent);
                }
            }
        }
    }
                
}
