/*
 * Settings entry that opens the contact-us flow when clicked. The click asks FeedbackHelper to
 * open it with this preference's context, then returns whatever the base clickable preference
 * returns. That way the base class's click handling still runs after the launch and decides the
 * result.
 */
package com.quariren.android.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.quariren.android.utils.FeedbackHelper;

public class QuarirenContactPreference extends BaseClickablePreference {

    public QuarirenContactPreference(Context context, AttributeSet attrs,
                                      int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public QuarirenContactPreference(Context context, AttributeSet attrs,
                                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QuarirenContactPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuarirenContactPreference(Context context) {
        super(context);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        FeedbackHelper.openContactUs(getContext());
        return super.onPreferenceClick(preference);
    }
}
