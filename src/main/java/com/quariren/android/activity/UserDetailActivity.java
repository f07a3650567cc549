/*
 * Hosts the profile fragment, created with the EXTRA_USER_ID when that extra is a Long and with no
 * id otherwise.
 */
package com.quariren.android.activity;

import android.os.Bundle;

import com.quariren.android.fragment.UserDetailFragment;

/**
 * Profile of the user given by EXTRA_USER_ID; without it, the logged in user's own profile.
 */
public class UserDetailActivity extends AbstractFragmentContainerActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Only the first creation adds the fragment; after recreation the manager restores it.
    if (savedInstanceState == null) {
      Object userId = getIntent().getSerializableExtra("com.quariren.android.EXTRA_USER_ID");
      // A missing extra, or one that is not a Long, uses the fragment's no-argument form.
      replaceFragment(userId instanceof Long ? UserDetailFragment.newInstance((Long) userId)
          : new UserDetailFragment(), "UserDetailFragment");
    }
  }
}
