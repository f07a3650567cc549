/*
 * Provides a two-page ViewPager with coins at position 0 and gems at position 1, each with a
 * string-resource title. It also acts as the pager's page-change listener and sends an analytics
 * event when a page is selected. That tracking only happens if it is registered as a listener on
 * the pager.
 */
package com.quariren.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.quariren.android.R;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.GenericEvent;
import com.quariren.android.analytics.event.NavigationEvent;
import com.quariren.android.fragment.CoinsFragment;
import com.quariren.android.fragment.GemsFragment;

/**
 * Creates the coins and gems pages.
 *
 */
public class CoinsGemsPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    private Context context;

    public CoinsGemsPagerAdapter(Context context, FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is created on each call. Positions other than 0 and 1 return null, and
        // getCount keeps the pager at those two.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new CoinsFragment();
                break;
            case 1:
                fragment = new GemsFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are read from resources through the stored context; other positions get null.
        CharSequence title = null;
        switch (position) {
            case 0:
                title = context.getResources().getString(R.string.nl_title_coins);
                break;
            case 1:
                title = context.getResources().getString(R.string.nl_title_gems);
                break;
        }
        return title;
    }

    /**
     * Only page selection is tracked, so the scroll callbacks do nothing.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Selecting page 0 sends a plain action event, and selecting page 1 sends a navigation
        // event for the GEMS screen.
        switch (position) {
            case 0:
                AnalyticsRegistry.INSTANCE.getTracker().track(new GenericEvent.ActionEvent.PlainActionEvent());
                break;
            case 1:
                AnalyticsRegistry.INSTANCE.getTracker().track(new NavigationEvent(NavigationEvent.Screen.GEMS));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
