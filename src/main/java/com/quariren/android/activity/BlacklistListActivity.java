/*
 * Block and mute list screen: a swipe-to-refresh list backed by BlacklistRelationAdapter, with
 * views bound by ButterKnife. A pull to refresh asks the adapter to load again, and setRefreshing
 * is how the spinner gets switched. A click asks RelationManager to lift that row's relation. The
 * row is dropped from the adapter only after the server reports success.
 */
package com.quariren.android.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quariren.android.R;
import com.quariren.android.adapter.BlacklistRelationAdapter;
import com.quariren.android.adapter.RefreshHost;
import com.quariren.android.engagement.blacklist.RelationManager;
import com.quariren.sdk.model.BlacklistRelation;

import java.util.Collections;

/**
 * Lists the users the logged in user blocked or muted. The row's unblock / unmute label arrives
 * here as an item click and lifts that relation.
 */
public class BlacklistListActivity extends AbstractBaseActivity
        implements RefreshHost, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.app_swipeLayout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(android.R.id.list) ListView listView;
    @BindView(android.R.id.empty) View emptyView;
    @BindView(R.id.app_toolbar) Toolbar toolbar;

    /**
     * Kept from the bind in onCreate so the views can be released in onDestroy.
     */
    private Unbinder unbinder;
    private BlacklistRelationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);
        unbinder = ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        swipeRefreshLayout.setOnRefreshListener(this);
        // Starts with an empty list; rows arrive when the adapter loads its relations.
        adapter = new BlacklistRelationAdapter(this, this, Collections.<String>emptyList());
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final BlacklistRelation relation = adapter.getRelation(position);
        // Rows with no relation or no user have no id to send, so a click on them does nothing.
        if (relation == null || relation.getUser() == null) {
            return;
        }
        final RelationManager.RelationCallback callback = new RelationManager.RelationCallback() {
            @Override
            public void onSuccess() {
                // The row is removed only on success, so after a failure it stays in the list and
                // can be tried again.
                adapter.removeRelation(relation);
            }

            @Override
            public void onFailure2() {
                showToast(R.string.an_error_occurred);
            }
        };
        // A MUTE relation is unmuted; every other type, including a null type, is unblocked.
        if (relation.getType() == BlacklistRelation.TypeEnum.MUTE) {
            RelationManager.getInstance().unmute(relation.getUser().getId(), callback);
        } else {
            RelationManager.getInstance().unblock(relation.getUser().getId(), callback);
        }
    }

    @Override
    public void onRefresh() {
        adapter.loadRelations();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Guards calls that come after the views are unbound or before they are bound.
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
}
