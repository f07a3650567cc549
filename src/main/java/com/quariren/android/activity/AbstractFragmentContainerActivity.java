/*
 * Base activity that inflates a layout holding a toolbar, a fragment container and an optional
 * progress bar. It sets the toolbar as the support action bar with an Up arrow and lets subclasses
 * swap the single fragment shown in app_frame_container. Subclasses change the layout through
 * getContentLayout, which onCreate reads before any view lookup.
 */
package com.quariren.android.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.quariren.android.R;

public abstract class AbstractFragmentContainerActivity extends AbstractIapActivity {

    private Toolbar toolbar;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before initToolbar and the progress bar lookup, since both find views in
        // this layout. A layout lacking those views leaves them null, and the null checks below
        // tolerate that.
        setContentView(getContentLayout());
        initToolbar();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        final View toolbarPreLollipopDropShadow = findViewById(R.id.actionbar_dropshadow_prelollipop);
        if (toolbarPreLollipopDropShadow != null) {
            // The drop shadow view is only shown before Lollipop
            final boolean isLollipopOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            toolbarPreLollipopDropShadow.setVisibility(isLollipopOrAbove ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The Up arrow enabled in initToolbar acts like Back. Every other item returns false so the
     * framework keeps dispatching it.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Replaces whatever fragment is in the container. Exceptions, such as a commit after the state
     * was saved, are printed and swallowed, so the fragment just isn't shown.
     */
    protected final void replaceFragment(final Fragment fragment, final String tag) {
        try {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.app_frame_container, fragment, tag);
            transaction.commit();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The visibility check skips redundant calls; hideProgress uses GONE so the bar takes no
     * layout space.
     */
    public void showProgress() {
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @LayoutRes protected int getContentLayout() {
        return R.layout.activity_fragment_container;
    }
}
