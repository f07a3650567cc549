/*
 * Routes in-app purchases through the shared InAppPurchaseManager singleton. Purchases start here,
 * and activity results go to the manager first, reaching the superclass only when the manager does
 * not handle them.
 */
package com.quariren.android.activity;

import android.content.Intent;

import com.quariren.android.iap.InAppPurchaseManager;
import com.quariren.android.utils.Logger2;

public abstract class AbstractIapActivity extends AbstractBaseActivity {

    /**
     * Any exception while starting the flow is printed and, when a listener was given, reported to
     * it as a failure with the fixed text Error 100.
     */
    public void launchPurchaseFlow(final String sku, final InAppPurchaseManager.PurchaseListener listener) {
        try {
            Logger2.log("AbstractIapActivity", "launchPurchaseFlow: " + sku);
            InAppPurchaseManager.getInstance().launchPurchaseFlow(this, sku, listener);
        } catch (final Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onPurchaseFailed("Error 100");
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger2.log("AbstractIapActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Results the manager consumes skip super, so subclasses that override onActivityResult
        // and call super never see purchase results.
        if (InAppPurchaseManager.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            Logger2.log("AbstractIapActivity", "onActivityResult handled by IABUtil");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
