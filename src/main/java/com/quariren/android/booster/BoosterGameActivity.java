/*
 * Reads the game from the launching intent, sets up the toolbar with an up arrow, and fills a
 * ViewPager with the pages BoosterPagerAdapter builds from the game's rounds, tabbed when there
 * are several.
 */
package com.quariren.android.booster;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.quariren.android.R;
import com.quariren.android.activity.AbstractBaseActivity;
import com.quariren.sdk.model.BoosterGame;

/**
 * One booster game (extra "extra_game"): its previous and current round leaderboards. The rules
 * open by themselves the first time a game is shown.
 */
public class BoosterGameActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booster_game);

        final BoosterGame game = (BoosterGame) getIntent().getSerializableExtra("extra_game");
        // Without a game there is nothing to show, so the activity closes before touching any
        // views.
        if (game == null) {
            finish();
            return;
        }

        setSupportActionBar((Toolbar) findViewById(R.id.app_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.nl_title_booster_game);
        }

        final BoosterPagerAdapter adapter = new BoosterPagerAdapter(getResources(), getSupportFragmentManager(), game);
        final ViewPager pager = (ViewPager) findViewById(R.id.boosterPager);
        pager.setAdapter(adapter);
        // The current round is the last page.
        pager.setCurrentItem(Math.max(0, adapter.getCount() - 1), false);

        final TabLayout tabs = (TabLayout) findViewById(R.id.boosterTabs);
        tabs.setupWithViewPager(pager);
        // A single page needs no tab strip.
        tabs.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);

        // A saved state means the activity is being recreated, for example after rotation, so the
        // rules are not offered again.
        if (savedInstanceState == null) {
            new BoosterGameRules().showRulesIfNeeded(this, game);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
