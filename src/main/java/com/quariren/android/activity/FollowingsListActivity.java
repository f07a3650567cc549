/*
 * Lists followings through an AlternatePagedAdapter built for the user id from getListUserId. The
 * base class supplies the list, the adapter field and the empty view. The empty view shows a
 * followings message on the user's own profile and a placeholder on anyone else's. Tapping a row
 * opens that user's profile, and each start records a navigation event.
 */
package com.quariren.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.quariren.android.R;
import com.quariren.android.adapter.AlternatePagedAdapter;
import com.quariren.android.adapter.holder.NoContentViewHolder;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.NavigationEvent;
import com.quariren.android.intent.IntentLauncher;
import com.quariren.android.model.empty.FollowingEmptyState;
import com.quariren.android.model.empty.PlaceholderEmptyState;
import com.quariren.sdk.model.CompactUser;

/**
 * Lists followings of the logged in user or of another user.
 */
public class FollowingsListActivity extends AbstractUserAdapterBaseActivity {

  @Override
  protected BaseAdapter createAdapter(boolean controlGroupActive) {
    // The controlGroupActive flag is ignored; the same adapter type is built in every case.
    return new AlternatePagedAdapter(this, this, getListUserId());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // bind empty state of the list
    if (isOwnProfile()) {
      NoContentViewHolder.bindHolder(new NoContentViewHolder(emptyView), new FollowingEmptyState());
    } else {
      NoContentViewHolder.bindHolder(new NoContentViewHolder(emptyView), new PlaceholderEmptyState());
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    // Clicks from any other adapter are ignored; rows are cast to CompactUser, so the adapter must
    // hold those.
    if (parent.getAdapter() == adapter) {
      IntentLauncher.startUserDetail(this,
          ((CompactUser) parent.getItemAtPosition(position)).getId(), "profile-followings");
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // Unlike the empty state, the tracked screen is FOLLOWING whether or not the profile is the
    // user's own.
    AnalyticsRegistry.INSTANCE.getTracker().track(new NavigationEvent(NavigationEvent.Screen.FOLLOWING));
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_followings;
  }
}
