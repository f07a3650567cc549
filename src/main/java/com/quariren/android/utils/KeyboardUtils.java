/*
 * Hides the soft keyboard for an activity or dialog. Each hideKeyboard overload finds a window
 * token, first from the currently focused view, then from the first related view that is attached,
 * and passes it with the input method manager to hideSoftInput, which does nothing if either is
 * missing. hideKeyboardDeferred posts the same call to run later on the view's message queue.
 */
package com.quariren.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import javax.annotation.Nonnull;

public class KeyboardUtils {

    @SuppressWarnings("JavaDoc")
    public static void hideKeyboard(Activity activity, @Nonnull View... relatedViews) throws NullPointerException {
        if (activity == null) { return; }
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        hideSoftInput(findWindowToken(activity, relatedViews), imm);
    }

    @SuppressWarnings("JavaDoc")
    public static void hideKeyboard(Dialog dialog, @Nonnull View... relatedViews) throws NullPointerException {
        if (dialog == null) { return; }
        final InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        hideSoftInput(findWindowToken(dialog, relatedViews), imm);
    }

    private static IBinder findWindowToken(@Nonnull Activity activity, @Nonnull View... relatedViews) {
        if (activity.getCurrentFocus() != null) {
            return activity.getCurrentFocus().getWindowToken();
        }

        return findFirstWindowToken(relatedViews);
    }

    private static IBinder findWindowToken(@Nonnull Dialog dialog, @Nonnull View... relatedViews) {
        if (dialog.getCurrentFocus() != null) {
            return dialog.getCurrentFocus().getWindowToken();
        }

        return findFirstWindowToken(relatedViews);
    }

    /**
     * Returns the token of the first non-null view attached to a window; with no views, or none
     * attached, it returns null and the keyboard stays up.
     */
    private static IBinder findFirstWindowToken(@Nonnull View... relatedViews) {
        if (relatedViews.length > 0) {
            for (View view : relatedViews) {
                if (view != null && view.getWindowToken() != null) {
                    return view.getWindowToken();
                }
            }
        }

        return null;
    }

    private static void hideSoftInput(IBinder windowToken, InputMethodManager imm) {
        if (windowToken != null && imm != null) {
            try {
                // Errors from the input method call are logged at debug level and dropped.
                imm.hideSoftInputFromWindow(windowToken, 0);
            } catch (Exception e) {
                Logger2.d("KeyboardUtils", e.toString());
            }
        }
    }

    public static void hideKeyboardDeferred(FragmentActivity activity, View textView) {
        if (textView != null) {
            // Posting runs the hide after the messages already queued on the view's thread, so the
            // focus lookup happens then rather than now.
            textView.post(() -> hideKeyboardNow(activity, textView));
        }
    }

    private static void hideKeyboardNow(FragmentActivity activity, View textView) {
        KeyboardUtils.hideKeyboard(activity, textView);
    }

}
