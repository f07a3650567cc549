/*
 * Hosts the home screen's pager with a tab strip that mirrors it, along with search and
 * language-filter buttons that open other screens. The pager adapter uses the child fragment
 * manager and a channel adapter over ItemCache's enabled items. The selected page is kept in a
 * static field, so a recreated fragment reopens on the last page seen in this process. Results
 * from the filter screen are passed on to the child fragments.
 */
package com.quariren.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.quariren.android.R;
import com.quariren.android.adapter.pager.HomePagerAdapter;
import com.quariren.android.adapter.pager.NavigationPageListener;
import com.quariren.android.adapter.tv.channel.ChannelTvNowAdapter;
import com.quariren.android.configuration.model.Channel;
import com.quariren.android.intent.IntentLauncher;
import com.quariren.android.utils.ItemCache;

public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener
{
    @BindView(R.id.homeViewPager) ViewPager viewPager;
    @BindView(R.id.homeTab) TabLayout tabLayout;

    /**
     * Gets the same page selections as this fragment, and is also told the restored page directly
     * in onViewCreated.
     */
    private final ViewPager.OnPageChangeListener pageChangeTracker = new NavigationPageListener();
    /**
     * Static, so it outlives this instance and is shared by every HomeFragment; onPageSelected
     * updates it.
     */
    private static int currentPage;

    private Unbinder unbinder;

    @OnClick(R.id.homeSearch)
    public void onHomeClick()
    {
        // Starts the user search screen.
        IntentLauncher.startUserSearch(getActivity());
    }

    @OnClick(R.id.homeFilterLanguage)
    public void onFilterLanguageClick()
    {
        // request code for the TV filter preferences screen
        IntentLauncher.startTvPreferencesForResult(HomeFragment.this, 43694);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Removes both listeners added in onViewCreated before the views are unbound.
        if (viewPager != null)
            viewPager.clearOnPageChangeListeners();
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        viewPager.setAdapter(createPagerAdapter());
        tabLayout.setupWithViewPager(viewPager);

        // The listeners are added after the page is restored, so they get no callback for it; the
        // tracker is told of that page directly below.
        viewPager.setCurrentItem(currentPage);
        viewPager.addOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(pageChangeTracker);
        pageChangeTracker.onPageSelected(currentPage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // forward the result to the child fragments
        for (Fragment fragment : getChildFragmentManager().getFragments())
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    private HomePagerAdapter createPagerAdapter()
    {
        return new HomePagerAdapter(getChildFragmentManager(), createLanguageAdapter(), getResources());
    }

    private ChannelTvNowAdapter<Channel> createLanguageAdapter()
    {
        return new ChannelTvNowAdapter<>(ItemCache.getEnabledItems(), null,
                2);
    }

    @Override
    public void onPageSelected(int position)
    {
        // Records the selection so that the next onViewCreated restores it.
        currentPage = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }
}
