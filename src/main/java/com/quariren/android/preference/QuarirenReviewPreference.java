/*
 * A clickable preference that, when clicked, opens a URL chosen by IntentLauncher. It then leaves
 * the click's return value to the base class.
 */
package com.quariren.android.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.quariren.android.intent.IntentLauncher;

public class QuarirenReviewPreference extends BaseClickablePreference {


    public QuarirenReviewPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public QuarirenReviewPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QuarirenReviewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuarirenReviewPreference(Context context) {
        super(context);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The URL is opened before the superclass decides the result, so it opens whatever value
        // is returned.
        IntentLauncher.openConfiguredUrl(getContext());
        return super.onPreferenceClick(preference);
    }
}
