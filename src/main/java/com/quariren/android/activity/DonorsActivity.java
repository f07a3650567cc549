/*
 * Shows a donors list in an empty frame layout. For a user sent as JSON in the EXTRA_USER extra it
 * uses that user; otherwise it uses the no-argument DonorsFragment factory. Its own
 * replaceFragment swaps the fragment into app_frame_container, so setContentView must run first to
 * supply that container.
 */
package com.quariren.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.fragment.DonorsFragment;
import com.quariren.android.json.JsonUtils;
import com.quariren.sdk.model.User;

public class DonorsActivity extends AbstractBaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_empty_frame_layout);

    try {
      Bundle extras = this.getIntent().getExtras();

      if (extras != null && extras.containsKey("com.quariren.android.EXTRA_USER")){
        replaceFragment(DonorsFragment.newInstance(JsonUtils.fromJson(extras.getString("com.quariren.android.EXTRA_USER"), User.class)), "DonorsFragment");
      } else {
        replaceFragment(DonorsFragment.newInstance(), "DonorsFragment");
      }
    } catch (Exception e) {
      e.printStackTrace();
      Crashlytics.logException(e);
    }
  }

  /**
   * The transaction is committed asynchronously, and any exception it throws is printed and
   * swallowed, so a failed swap leaves the frame unchanged.
   */
  protected final void replaceFragment(Fragment fragment, String tag) {
    try {
      FragmentManager fm = getSupportFragmentManager();
      final FragmentTransaction ft = fm.beginTransaction();
      ft.replace(R.id.app_frame_container, fragment, tag);
      ft.commit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
