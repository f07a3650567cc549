/*
 * Settings entry that opens the blacklist screen when clicked. The click asks IntentLauncher to
 * start that screen with this preference's context, then returns whatever the base clickable
 * preference returns. That way the base class's click handling still runs after the launch and
 * decides the result.
 */
package com.quariren.android.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.quariren.android.intent.IntentLauncher;

public class QuarirenBlacklistPreference extends BaseClickablePreference {

    public QuarirenBlacklistPreference(Context context, AttributeSet attrs,
                                        int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public QuarirenBlacklistPreference(Context context, AttributeSet attrs,
                                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QuarirenBlacklistPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuarirenBlacklistPreference(Context context) {
        super(context);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        IntentLauncher.startBlacklist(getContext());
        return super.onPreferenceClick(preference);
    }

}
