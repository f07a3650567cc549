package com.quariren.android.fragment;

import android.os.Bundle;

/**
 * An extension of the base fragment which retains its instance across configuration changes
 *
 */

public abstract class BaseInitFragment extends BaseFragment {

    /**
     * A retained instance keeps its fields across configuration changes, while its view is still
     * recreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retain the instance
        setRetainInstance(true);

        super.onCreate(savedInstanceState);

    }

    /**
     * Initialize data
     *
     * @param arguments The fragment arguments
     */
    protected abstract void onInitialize(Bundle arguments);

}
