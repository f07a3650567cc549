/*
 * Shows the cash-out screen by placing a new CashOutFragment, tagged "CashOutFragment", in the
 * inherited container on every creation.
 */
package com.quariren.android.activity;

import android.os.Bundle;

import com.quariren.android.fragment.CashOutFragment;

public class CashOutActivity extends AbstractFragmentContainerActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    replaceFragment(CashOutFragment.newInstance(), "CashOutFragment");
  }
}
