/*
 * Hosts a UserSearchFragment and adds it only on first creation, since after recreation the
 * fragment manager brings it back.
 */
package com.quariren.android.activity;

import android.os.Bundle;

import com.quariren.android.fragment.UserSearchFragment;

public class UserSearchActivity extends AbstractFragmentContainerActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The fragment adds the search view to this activity's toolbar through its options menu.
    if (savedInstanceState == null) {
      replaceFragment(new UserSearchFragment(), "UserSearchFragment");
    }
  }
}
