/*
 * Shows the cash-out confirmation step for a Product sent as JSON in the EXTRA_CASH_OUT intent
 * extra, passing the parsed product to a new CashOutFragment2. Without that extra it shows a
 * generic error toast and finishes.
 */
package com.quariren.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.R;
import com.quariren.android.fragment.CashOutFragment2;
import com.quariren.android.json.JsonUtils;
import com.quariren.android.utils.Toaster;
import com.quariren.sdk.model.Product;

public class CashOutConfirmationActivity extends AbstractFragmentContainerActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    try {
      Intent intent = getIntent();
      Bundle arguments = intent.getExtras();

      if (arguments != null && arguments.containsKey("com.quariren.android.EXTRA_CASH_OUT")) {

        replaceFragment(CashOutFragment2.newInstance(JsonUtils.fromJson(arguments.getString("com.quariren.android.EXTRA_CASH_OUT"), Product.class)),
            "CashOutConfirmationFragment");
      } else {
        Toaster.showToast(this, R.string.an_error_occurred);
        finish();
      }
    } catch (Exception e) {
      e.printStackTrace();
      Crashlytics.logException(e);
    }
  }
}
