/*
 * Shared base for list screens about one user: a swipe-to-refresh ListView fed by the adapter that
 * createAdapter returns, plus a toolbar whose up arrow goes back. onCreate sets the layout, picks
 * the user id, then wires the refresh layout, empty view and adapter. A subclass supplies the
 * layout and adapter and handles item clicks. A pull to refresh goes to a Reloadable adapter,
 * which later reports back through setRefreshing on this host.
 */
package com.quariren.android.activity;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.quariren.android.R;
import com.quariren.android.adapter.RefreshHost;
import com.quariren.android.adapter.Reloadable;
import com.quariren.android.session.UserSession;

/**
 * Base for the paged user lists of one user (EXTRA_USER_ID, or the logged in user without it).
 */
public abstract class AbstractUserAdapterBaseActivity extends AbstractBaseActivity
    implements RefreshHost, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

  /**
   * Created once in onCreate and shared with subclasses, which read rows from it in their click
   * handling.
   */
  protected BaseAdapter adapter;
  protected View emptyView;
  private SwipeRefreshLayout swipeRefreshLayout;
  /**
   * The EXTRA_USER_ID value when it is a Long; otherwise the session's user id, which may be null
   * when nobody is logged in.
   */
  private Long userId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutResId());

    Object extra = getIntent().getSerializableExtra("com.quariren.android.EXTRA_USER_ID");
    // A missing extra, or one of another type, falls back to the session user.
    userId = extra instanceof Long ? (Long) extra : UserSession.getGraph().getUserId();

    setSupportActionBar((Toolbar) findViewById(R.id.app_toolbar));
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // Found before the adapter exists: the adapter starts loading and reports to this host at once.
    swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.app_swipeLayout);
    swipeRefreshLayout.setOnRefreshListener(this);
    emptyView = findViewById(android.R.id.empty);

    final ListView listView = (ListView) findViewById(android.R.id.list);
    // The layout must already be set here, because the list, empty view and refresh layout are all
    // looked up in it.
    adapter = createAdapter(false);
    listView.setAdapter(adapter);
    listView.setEmptyView(emptyView);
    listView.setOnItemClickListener(this);
  }

  public Long getListUserId() {
    return userId;
  }

  public boolean isOwnProfile() {
    // True when the listed user is the session's user, which covers the case where no extra was
    // given.
    return UserSession.isCurrentUserId(userId);
  }

  @Override
  public void onRefresh() {
    if (adapter instanceof Reloadable) {
      ((Reloadable) adapter).reload();
    } else {
      // An adapter that cannot reload never ends the spinner itself, so it is stopped here.
      setRefreshing(false);
    }
  }

  @Override
  public void setRefreshing(boolean refreshing) {
    // Guards a call that comes before onCreate has looked up the layout.
    if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setRefreshing(refreshing);
    }
  }

  @Override
  public SwipeRefreshLayout getSwipeRefreshLayout() {
    return swipeRefreshLayout;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  protected abstract BaseAdapter createAdapter(boolean controlGroupActive);

  @LayoutRes protected abstract int getLayoutResId();
}
