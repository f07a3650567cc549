/*
 * Lists followers through a PrimaryPagedAdapter built for the user id from getListUserId. The base
 * class supplies the list, the adapter field and the empty view. After base setup in onCreate, the
 * empty view gets a message chosen by whether this is the user's own profile. Tapping a row opens
 * that user's profile, and each start records a navigation event whose screen also depends on
 * own-profile.
 */
package com.quariren.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.quariren.android.R;
import com.quariren.android.adapter.PrimaryPagedAdapter;
import com.quariren.android.adapter.holder.NoContentViewHolder;
import com.quariren.android.analytics.AnalyticsRegistry;
import com.quariren.android.analytics.event.NavigationEvent;
import com.quariren.android.intent.IntentLauncher;
import com.quariren.android.model.empty.FollowersEmptyState;
import com.quariren.android.model.empty.UserFollowersEmptyState;
import com.quariren.sdk.model.CompactUser;

/**
 * Lists followers of the logged in user or of another user.
 */
public class FollowersListActivity extends AbstractUserAdapterBaseActivity {

  @Override
  protected BaseAdapter createAdapter(boolean controlGroupActive) {
    // The controlGroupActive flag is ignored; the same adapter type is built in every case.
    return new PrimaryPagedAdapter(this, this, getListUserId());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // bind empty state of the list
    if (isOwnProfile()) {
      NoContentViewHolder.bindHolder(new NoContentViewHolder(emptyView), new FollowersEmptyState());
    } else {
      NoContentViewHolder.bindHolder(new NoContentViewHolder(emptyView), new UserFollowersEmptyState());
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    // Clicks coming from any adapter other than this activity's are ignored; rows are cast to
    // CompactUser, so the adapter must hold those.
    if (parent.getAdapter() == adapter) {
      IntentLauncher.startUserDetail(this,
          ((CompactUser) parent.getItemAtPosition(position)).getId(), "profile-followers");
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    AnalyticsRegistry.INSTANCE.getTracker().track(new NavigationEvent(isOwnProfile() ? NavigationEvent.Screen.MY_FOLLOWERS : NavigationEvent.Screen.FOLLOWERS));
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_followers;
  }
}
