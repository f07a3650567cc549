/*
 * Preference that registers itself as its own click listener from every constructor.
 * onPreferenceClick returns false, so by default a click is not reported as handled and the
 * framework's normal click handling still runs; subclasses override it to act on clicks.
 */
package com.quariren.android.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class BaseClickablePreference extends Preference implements Preference.OnPreferenceClickListener {

    /** Constructor **/
    @TargetApi(21)
    public BaseClickablePreference(Context context, AttributeSet attrs, int defStyleAttr,
                                   int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        registerClickListener();
    }

    public BaseClickablePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        registerClickListener();
    }

    public BaseClickablePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerClickListener();
    }

    public BaseClickablePreference(Context context) {
        super(context);
        registerClickListener();
    }

    /**
     * Called from the constructors, so an override runs before the subclass's own field
     * initializers.
     */
    protected void registerClickListener() {
        setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning false lets Preference continue its default click handling, such as starting an
        // attached intent.
        return false;
    }
}
