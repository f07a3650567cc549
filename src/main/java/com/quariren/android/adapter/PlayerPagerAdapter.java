package com.quariren.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quariren.android.R;

/**
 * Holds references to the player elements that must
 * be part of the ViewPager.
 *
 */
public class PlayerPagerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Pages are not created here. Each position returns a child already in the container's layout,
     * looked up by id. Positions outside 0..1 look up id 0.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        int childId;
        switch (position) {
            case 0:
                childId = R.id.app_player_ui_page;
                break;
            case 1:
                childId = R.id.app_player_empty_page;
                break;
            default:
                childId = 0;
        }

        return container.findViewById(childId);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Do nothing, its already handled by the XML.
    }
}
