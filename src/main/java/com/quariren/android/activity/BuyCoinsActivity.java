/*
 * Shows the coins screen by placing a new CoinsFragment, tagged "BuyCoinsFragment", in the
 * inherited container on every creation.
 */
package com.quariren.android.activity;

import android.os.Bundle;

import com.quariren.android.fragment.CoinsFragment;

public class BuyCoinsActivity extends AbstractFragmentContainerActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    replaceFragment(CoinsFragment.newInstance(), "BuyCoinsFragment");
  }
}
