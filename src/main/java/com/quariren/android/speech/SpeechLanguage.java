/*
 * Finds the language of the device's enabled voice input by scanning the enabled input methods and
 * their subtypes through the system input method manager. One shared instance is made lazily from
 * the application context, and getLanguage() asks the system again on every call, so the answer
 * follows the user's current settings.
 */
package com.quariren.android.speech;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.quariren.android.app.QuarirenSocialAppDelegate;
import com.quariren.android.utils.LocaleUtils;

/**
 * The language of the enabled voice input, if the device has one.
 */
public class SpeechLanguage {

    private static SpeechLanguage instance;
    private final InputMethodManager inputMethodManager;

    public SpeechLanguage(Context context) {
        // getSystemService can return null, which getLanguage() guards against.
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static SpeechLanguage getInstance() {
        if (instance == null) {
            // The application context is used so the shared instance holds no activity.
            instance = new SpeechLanguage(QuarirenSocialAppDelegate.getAppContext());
        }
        return instance;
    }

    /**
     * The language code of the first enabled voice subtype, or "" when there is none.
     */
    public String getLanguage() {
        if (inputMethodManager == null) return "";
        for (InputMethodInfo info : inputMethodManager.getEnabledInputMethodList()) {
            // Passing true includes subtypes that are enabled implicitly, not only those the user
            // picked by hand.
            for (InputMethodSubtype subtype : inputMethodManager.getEnabledInputMethodSubtypeList(info, true)) {
                if ("voice".equals(subtype.getMode()) && !TextUtils.isEmpty(subtype.getLocale())) {
                    // Only the language part of the converted locale is returned, and the first
                    // match in list order wins.
                    return LocaleUtils.toLocale(subtype.getLocale()).getLanguage();
                }
            }
        }
        return "";
    }
}
