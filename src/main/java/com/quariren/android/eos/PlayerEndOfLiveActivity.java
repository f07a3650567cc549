/*
 * Opens the end-of-live screen for a stream passed as JSON in the intent extras and hands the
 * parsed stream to PlayerEndOfLiveFragment. Without the extra it toasts an error and finishes. A
 * parse failure is only logged, and the activity stays open without a fragment.
 */
package com.quariren.android.eos;

import android.os.Bundle;

import com.quariren.android.R;
import com.quariren.android.activity.AbstractFragmentContainerActivity;
import com.quariren.android.json.JsonUtils;
import com.quariren.android.utils.Toaster;
import com.quariren.sdk.model.StreamEntity;

import com.crashlytics.android.Crashlytics;

public class PlayerEndOfLiveActivity extends AbstractFragmentContainerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle args = getIntent().getExtras();
            // The extra key must match what the caller writes; if it is missing, the screen closes
            // instead of showing an empty page.
            if (args != null && args.containsKey("com.quariren.android.EXTRA_STREAM")) {
                StreamEntity stream = JsonUtils.fromJson(args.getString("com.quariren.android.EXTRA_STREAM"),
                        StreamEntity.class);
                replaceFragment(PlayerEndOfLiveFragment.newInstance(stream), PlayerEndOfLiveFragment.TAG);
            } else {
                Toaster.showToast(this, R.string.an_error_occurred);
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    @Override
    protected int getContentLayout() {
        // Container layout that replaceFragment fills in.
        return R.layout.eol_activity_layout;
    }
}
