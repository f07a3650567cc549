/*
 * Supplies the home screen's tabs. The featured and new TV tabs share one channel data source, and
 * a booster tab appears only after a repository call finds games. The constructor starts that
 * request. Its callback stores the result in a static flag and calls notifyDataSetChanged, so
 * getCount can go from 2 to 3. getItem and getPageTitle map positions the same way, keeping
 * fragments and titles aligned.
 */
package com.quariren.android.adapter.pager;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.adapter.tv.channel.ChannelTvNowAdapter;
import com.quariren.android.booster.BoosterLandingFragment;
import com.quariren.android.configuration.model.Channel;
import com.quariren.android.session.UserSession;
import com.quariren.android.fragment.tv.AbsTvNowFragment;
import com.quariren.android.fragment.tv.TvFeaturedFragment;
import com.quariren.android.fragment.tv.TvNowFragment;
import com.quariren.domain.repository.BoosterGameRepository;
import com.quariren.sdk.model.BoosterGames;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomePagerAdapter extends FragmentPagerAdapter {
    private final Resources resources;
    private final ChannelTvNowAdapter<Channel> tvSource;
    /**
     * Static, so the result is shared by all instances, and a new adapter starts with an earlier
     * instance's answer until its own request completes. Null means no answer yet and counts as
     * unavailable.
     */
    private static Boolean boosterGamesAvailable;


    public HomePagerAdapter(FragmentManager fragmentManager,
                            ChannelTvNowAdapter<Channel> tvSource,
                            Resources resources) {
        super(fragmentManager);
        this.resources = resources;
        this.tvSource = tvSource;
        // Runs asynchronously; until a response arrives, the pager shows two tabs.
        loadBoosterGames();
    }

    private void loadBoosterGames() {
        final BoosterGameRepository repository = BoosterGameRepository.Factory.create(UserSession.getGraph());
        repository.getGames(new Callback<BoosterGames>() {
            @Override
            public void onResponse(Call<BoosterGames> call, Response<BoosterGames> response) {
                // The && short-circuits, so the body is read only on a successful response. Games
                // count as available only when the returned list is non-empty.
                setBoosterAvailable(response.isSuccessful() &&
                        !response.body().getData().isEmpty());
            }

            @Override
            public void onFailure(Call<BoosterGames> call, Throwable t) {
                setBoosterAvailable(false);
            }

            // Both callbacks funnel through here, so the flag is always stored before the refresh
            // runs.
            private void setBoosterAvailable(boolean availability) {
                boosterGamesAvailable = availability;
                try {
                    // Exceptions from the refresh are logged to Crashlytics instead of escaping
                    // the callback.
                    notifyDataSetChanged();
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                }
            }
        });
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                AbsTvNowFragment newTab = new TvNowFragment();
                newTab.setDataSource(tvSource);
                return newTab;
            case 2:
                return new BoosterLandingFragment();
            default:
                AbsTvNowFragment featuredTab = new TvFeaturedFragment();
                featuredTab.setDataSource(tvSource);
                return featuredTab;
        }
    }

    @Override
    public int getCount() {
        // The tab count depends on the shared flag, so it changes only when the callback calls
        // notifyDataSetChanged.
        return hasBoosterGames() ? 3 : 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 1:
                return resources.getString(R.string.home_tab_new_title);
            case 2:
                return resources.getString(R.string.nl_title_booster_game);
            default:
                return resources.getString(R.string.home_tab_featured_title);
        }
    }

    private boolean hasBoosterGames() {
        // Unboxes the flag, treating the null "no answer yet" state as false.
        return boosterGamesAvailable != null ? boosterGamesAvailable : false;
    }
}
