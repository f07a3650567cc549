/*
 * Shows a tabbed wallet screen under a toolbar, with Up acting as Back. A ViewPager gets its pages
 * from a CoinsGemsPagerAdapter, which also listens for page changes, and a TabLayout mirrors the
 * pager. The tab to open comes from the int extra "selectedTabIndexKey" and defaults to the first
 * tab.
 */
package com.quariren.android.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.quariren.android.R;
import com.quariren.android.adapter.CoinsGemsPagerAdapter;

public class MyDiamondsDetailActivity extends AbstractIapActivity {
  Toolbar toolbar;
  TabLayout tabLayout;
  ViewPager viewPager;
  CoinsGemsPagerAdapter pagerAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_wallet);

    toolbar = (Toolbar) findViewById(R.id.walletToolbar);
    tabLayout = (TabLayout) findViewById(R.id.walletTabLayout);
    viewPager = (ViewPager) findViewById(R.id.walletViewPager);

    setupActionBar();

    pagerAdapter = new CoinsGemsPagerAdapter(this, getSupportFragmentManager());

    viewPager.setAdapter(pagerAdapter);
    // The adapter is both the page source and a page-change listener, so it hears each swipe or
    // tab selection.
    viewPager.addOnPageChangeListener(pagerAdapter);

    tabLayout.setupWithViewPager(viewPager);

    int tabIndex = getIntent().getIntExtra("selectedTabIndexKey", 0);
    // Set after setupWithViewPager so the tab strip follows; ViewPager clamps an index outside 0
    // to count-1 into that range.
    viewPager.setCurrentItem(tabIndex);
  }

  private void setupActionBar() {
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    final int id = item.getItemId();

    switch (id) {
      case android.R.id.home:
        onBackPressed();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }
}
