/*
 * Reports the locales of the user's keyboard input methods through the system InputMethodManager.
 * getCurrentLocale reads the active subtype. getEnabledLocales walks every enabled input method
 * and its enabled subtypes, keeping those whose mode is "keyboard". Null lists from the manager
 * become empty lists.
 */
package com.quariren.android.input;

import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.quariren.android.app.QuarirenSocialAppDelegate;
import com.quariren.android.utils.LocaleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InputMethodHelper {

    private final InputMethodManager inputMethodManager;
    /**
     * getInstance creates it once from the application context. The public constructor builds
     * separate instances that don't share it.
     */
    private static InputMethodHelper instance;
    private final Context context;

    public InputMethodHelper(Context context) {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.context = context;
    }

    public static InputMethodHelper getInstance() {
        if (instance == null) {
            instance = new InputMethodHelper(QuarirenSocialAppDelegate.getAppContext());
        }
        return instance;
    }

    /**
     * The manager is returned as Object, so every caller here casts it back.
     */
    public Object getInputMethodManager() {
        return inputMethodManager;
    }

    public Object getCurrentSubtype() {

        return (getInputMethodManager() != null)
                ? ((InputMethodManager) getInputMethodManager()).getCurrentInputMethodSubtype() : null;
    }

    public Locale getCurrentLocale() {
        // With no current subtype, or one that isn't a keyboard, an empty locale string goes to
        // LocaleUtils.toLocale.
        return LocaleUtils.toLocale((getCurrentSubtype() != null && isKeyboardSubtype(getCurrentSubtype()))
                ? ((InputMethodSubtype) getCurrentSubtype()).getLocale()
                : "");
    }

    /**
     * Locales are not de-duplicated. If two keyboards both enable "en_US", it appears twice. Voice
     * or other non-keyboard subtypes are skipped.
     */
    public List<Locale> getEnabledLocales() {

        List<Locale> locales = new ArrayList<>();

        for (InputMethodInfo inputMethodInfo : getEnabledInputMethods()) {
            // Passing true includes subtypes the system enables implicitly, not just those the
            // user picked.
            List<InputMethodSubtype> subtypesList = getEnabledSubtypes(inputMethodInfo, true);

            if (subtypesList.isEmpty()) {
                continue;
            }

            for (InputMethodSubtype subtype : subtypesList) {
                if (isKeyboardSubtype(subtype)) {
                    locales.add(LocaleUtils.toLocale(subtype.getLocale()));
                }
            }
        }
        return locales;
    }

    private List<InputMethodSubtype> getEnabledSubtypes(InputMethodInfo inputMethodInfo, boolean allowsImplicitlyEnabledSubtypes) {

        List<InputMethodSubtype> inputMethodSubtypes = new ArrayList<>();

        // The manager is queried twice. A null answer leaves the list empty.
        if (((InputMethodManager) getInputMethodManager()).getEnabledInputMethodSubtypeList(inputMethodInfo, allowsImplicitlyEnabledSubtypes) != null) {
            inputMethodSubtypes
                   .addAll(((InputMethodManager) getInputMethodManager()).getEnabledInputMethodSubtypeList(inputMethodInfo, allowsImplicitlyEnabledSubtypes));
        }

        return inputMethodSubtypes;
    }

    private List<InputMethodInfo> getEnabledInputMethods() {

        List<InputMethodInfo> inputMethodInfos = new ArrayList<>();

        if (((InputMethodManager) getInputMethodManager()).getEnabledInputMethodList() != null) {
            inputMethodInfos.addAll(((InputMethodManager) getInputMethodManager()).getEnabledInputMethodList());
        }

        return inputMethodInfos;
    }

    private boolean isKeyboardSubtype(Object inputMethodSubtype) {
        // A subtype counts only when its mode is exactly "keyboard". Null gives false.
        return inputMethodSubtype != null && "keyboard".equals(((InputMethodSubtype) inputMethodSubtype).getMode());
    }

}
