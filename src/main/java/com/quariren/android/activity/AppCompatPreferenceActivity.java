/*
 * Puts a PreferenceActivity on AppCompat by routing its content, menu, title and lifecycle calls
 * to one AppCompatDelegate. The delegate is created lazily by getDelegate. Each lifecycle method
 * hands off to it in the order AppCompat needs. Subclasses add a toolbar with setToolbar and then
 * read the bar from getSupportActionBar2. The BackgroundTask runner is resumed, paused and
 * destroyed alongside the activity, and the session and scheduler accessors match those used by
 * the app's other screens.
 */
package com.quariren.android.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quariren.android.session.UserSession;
import com.quariren.android.utils.BackgroundTask;
import com.quariren.domain.repository.UserSocialAccountRepository;
import com.quariren.sdk.model.CurrentUser;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A PreferenceActivity that uses AppCompat through an AppCompatDelegate (toolbar, tinted widgets),
 * with the session accessors and the lifecycle task runner of the app's other screens.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

    /**
     * Resumed and paused with the activity, and destroyed in onDestroy.
     */
    protected final BackgroundTask lifecycleDispatcher = new BackgroundTask();
    /**
     * Created lazily by getDelegate, with no callback, and used for the rest of the activity's
     * life.
     */
    private AppCompatDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view factory has to be installed before super.onCreate, so that views inflated later
        // go through AppCompat and get its tinted widgets.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    public ActionBar getSupportActionBar2() {
        // Null until setToolbar has given the delegate a toolbar to act as the action bar.
        return getDelegate().getSupportActionBar();
    }

    public void setToolbar(@Nullable Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Content goes through the delegate so it is placed inside AppCompat's decor, below the
        // toolbar.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleDispatcher.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleDispatcher.pause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the AppCompat bar's title in step with setTitle calls on the activity.
        getDelegate().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
        // The task runner is torn down last, after the delegate.
        lifecycleDispatcher.destroy();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    /**
     * Null when nobody is logged in.
     */
    public Long getCurrentUserId() {
        // Each accessor reads the current session graph when it is called, so values follow logins
        // and logouts.
        return UserSession.getGraph().getUserId();
    }

    protected CurrentUser getCurrentUser() {
        return UserSession.getGraph().getCurrentUser();
    }

    protected UserSocialAccountRepository getUserRepository() {
        return UserSession.getGraph().getUserRepository();
    }

    public com.quariren.domain.session.UserSession getDomainComponent() {
        return UserSession.getGraph();
    }

    protected Scheduler getIoScheduler() {
        // For blocking work such as repository calls; results go back to the UI through
        // getMainScheduler.
        return Schedulers.io();
    }

    protected Scheduler getMainScheduler() {
        return AndroidSchedulers.mainThread();
    }
}
