/*
 * Base activity that forwards its resume, pause and destroy callbacks to a shared BackgroundTask
 * and a resumed flag, and offers toast helpers that look up a string resource before showing it.
 */
package com.quariren.android.activity;

import android.support.v7.app.AppCompatActivity;

import com.quariren.android.utils.BackgroundTask;
import com.quariren.android.utils.Toaster;

public abstract class AbstractBaseActivity extends AppCompatActivity
{
    protected final BackgroundTask lifecycleHelper = new BackgroundTask();
    /**
     * True only between onResume and onPause, so subclasses can check whether the activity is in
     * the foreground.
     */
    protected boolean resumed = false;

    @Override
    protected void onResume()
    {
        super.onResume();
        resumed = true;
        lifecycleHelper.resume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        resumed = false;
        lifecycleHelper.pause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        lifecycleHelper.destroy();
    }

    public void showToast(int messageResId)
    {
        Toaster.showToast(this, getString(messageResId));
    }

    protected void showToastWithDuration(int messageResId, int toastDuration)
    {
        Toaster.showToast(this, getString(messageResId), toastDuration);
    }
}
