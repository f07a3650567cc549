/*
 * Settings entry that opens the legal screen when clicked. The click asks IntentLauncher to start
 * that activity with this preference's context, then returns whatever the base clickable
 * preference returns. That way the base class's click handling still runs after the launch and
 * decides the result.
 */
package com.quariren.android.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.quariren.android.intent.IntentLauncher;

public class QuarirenLegalPreference extends BaseClickablePreference {

    public QuarirenLegalPreference(Context context, AttributeSet attrs,
                                    int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public QuarirenLegalPreference(Context context, AttributeSet attrs,
                                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QuarirenLegalPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuarirenLegalPreference(Context context) {
        super(context);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        IntentLauncher.startLegalActivity(getContext());
        return super.onPreferenceClick(preference);
    }
}
