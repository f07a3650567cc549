package com.quariren.android.fragment;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.quariren.android.utils.BackgroundTask;
import com.quariren.android.utils.Toaster;

/**
 * Base fragment class which forwards the fragment lifecycle to a helper
 *
 */

public abstract class BaseFragment extends Fragment {

    /**
     * The lifecycle handler for this fragment
     */
    protected final BackgroundTask lifecycleHelper;

    {
        // Instantiate lifecycle helper
        lifecycleHelper = new BackgroundTask();
    }

    @Override
    public void onResume() {
        // The superclass runs first and the helper is told afterwards. The same order holds for
        // pause and destroy.
        super.onResume();

        // Notify the lifecycle helper
        lifecycleHelper.onResume();

    }

    @Override
    public void onPause() {
        // The helper learns of the pause only after the fragment itself has paused.
        super.onPause();

        // Notify the lifecycle helper
        lifecycleHelper.onPause();

    }

    @Override
    public void onDestroy() {
        // The helper belongs to this fragment instance alone. It is created in the initializer and
        // told here when that instance is destroyed.
        super.onDestroy();

        // Notify the lifecycle helper
        lifecycleHelper.onDestroy();

    }

    /**
     * Show a toast with a string from res
     *
     * @param res The string res
     */
    protected void showToastRes(@StringRes int res) {
        // Show toast
        showToast(getText(res), Toast.LENGTH_SHORT);
    }

    /**
     * Show a toast
     *
     * @param text     The toast text
     * @param duration The toast duration
     */
    protected void showToast(CharSequence text, int duration) {
        // Get context
        Context context = getContext();

        // Validate context
        if (context != null) {
            // Show toast
            Toaster.showToast(context, text, duration);
        }
    }

}
