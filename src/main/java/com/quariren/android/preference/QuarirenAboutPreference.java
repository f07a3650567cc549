/*
 * Settings entry that shows the app's version string as its summary and otherwise keeps the base
 * clickable behaviour. The version is set right after the base class registers its click listener.
 * Any exception while reading the version is printed and sent to Crashlytics, so a failed lookup
 * leaves the summary as it was and the screen keeps working.
 */
package com.quariren.android.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.utils.AppVersion;

public class QuarirenAboutPreference extends BaseClickablePreference {

    public QuarirenAboutPreference(Context context, AttributeSet attrs,
                                    int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public QuarirenAboutPreference(Context context, AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QuarirenAboutPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuarirenAboutPreference(Context context) {
        super(context);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returns the base result unchanged, so a click here does nothing beyond the base class's
        // handling.
        return super.onPreferenceClick(preference);
    }

    @Override
    protected void registerClickListener() {
        super.registerClickListener();
        // The catch covers only the summary; the listener registered just above stays in place
        // even if reading the version fails.
        try {
            setSummary(AppVersion.getVersionString(getContext()));
        }
        catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

}
