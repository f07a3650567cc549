/*
 * Sends tab selections to the analytics tracker: page 0 sends a featured navigation event and page
 * 1 a new one. Other pages and all scroll callbacks record nothing.
 */
package com.quariren.android.adapter.pager;

import android.support.v4.view.ViewPager;

import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.NavigationEvent;

public class NavigationPageListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int i, float v, int i2) {
        // empty
    }

    @Override
    public void onPageSelected(int i) {
        // Positions 0 and 1 match the featured and new tabs in HomePagerAdapter; the booster tab
        // at 2 has no case.
        switch (i) {
            case 0:
                AnalyticsRegistry.INSTANCE.getTracker().track(new NavigationEvent(NavigationEvent.Screen.FEATURED));
                break;
            case 1:
                AnalyticsRegistry.INSTANCE.getTracker().track(new NavigationEvent(NavigationEvent.Screen.NEW));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // empty
    }

}
