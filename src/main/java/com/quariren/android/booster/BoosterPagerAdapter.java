/*
 * Builds the tabs of one booster game's screen from its rounds. BoosterPagerAdapterMode.fromGame
 * picks a mode once in the constructor, and getCount, getItem and getPageTitle each switch on it:
 * one tab for FIRST_ROUND, LAST_ROUND or NO_ROUNDS, two for FIRST_AND_LAST_ROUNDS. The game is
 * fixed at construction, so a different game needs a new adapter.
 */
package com.quariren.android.booster;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quariren.android.R;
import com.quariren.sdk.model.BoosterGame;

public class BoosterPagerAdapter extends FragmentPagerAdapter {

    private BoosterGame game;
    private BoosterPagerAdapterMode mode;
    private Resources resources;

    public BoosterPagerAdapter(Resources resources, FragmentManager fm, BoosterGame game) {
        super(fm);

        this.resources = resources;
        this.game = game;
        this.mode = BoosterPagerAdapterMode.fromGame(game);
    }

    @Override
    public Fragment getItem(int position) {
        // Mapping: with two tabs, tab 0 shows round index 1 titled previous and tab 1 shows round
        // index 0 titled current. FIRST_ROUND shows round 0 as current; LAST_ROUND shows round 1
        // as previous, so that mode needs at least two entries in getRounds. NO_ROUNDS shows the
        // empty fragment.
        if (0 == position) {
            switch (mode) {
                case FIRST_ROUND:
                    return BoosterRoundFragment.newInstance(game, game.getRounds().get(0));
                case LAST_ROUND:
                case FIRST_AND_LAST_ROUNDS:
                    return BoosterRoundFragment.newInstance(game, game.getRounds().get(1));
                case NO_ROUNDS:
                    return BoosterEmptyFragment.newInstance();
            }
        } else if (1 == position) {
            return BoosterRoundFragment.newInstance(game, game.getRounds().get(0));
        }


        // Reached for positions other than 0 and 1, or for a mode not matched above.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (0 == position) {
            switch (mode) {
                case FIRST_ROUND:
                case NO_ROUNDS:
                    return resources.getText(R.string.nl_title_booster_game_current);
                case LAST_ROUND:
                case FIRST_AND_LAST_ROUNDS:
                    return resources.getText(R.string.nl_title_booster_game_previous);
            }
        } else if (1 == position) {
            return resources.getText(R.string.nl_title_booster_game_current);
        }


        return null;
    }

    @Override
    public int getCount() {
        switch (mode) {
            case FIRST_ROUND:
            case LAST_ROUND:
            case NO_ROUNDS:
                return 1;
            case FIRST_AND_LAST_ROUNDS:
                return 2;
            default:
                // A mode not listed above gives a pager with no tabs.
                return 0;
        }
    }
}
