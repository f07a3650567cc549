/*
 * Shows the cash-in screen by placing a new CashInFragment, tagged "CashInFragment", in the
 * inherited container on every creation.
 */
package com.quariren.android.activity;

import android.os.Bundle;

import com.quariren.android.fragment.CashInFragment;

public class CashInActivity extends AbstractFragmentContainerActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    replaceFragment(CashInFragment.newInstance(), "CashInFragment");
  }
}
