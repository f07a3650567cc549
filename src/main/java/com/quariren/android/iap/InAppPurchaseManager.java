/*
 * Wraps an IabHelper in a lazily created singleton that runs in-app purchases end to end.
 * Construction starts billing setup asynchronously. Once setup succeeds, it queries owned products
 * so that any leftover purchase whose SKU starts with the consumable prefix is sent to the server.
 * A purchase launched through launchPurchaseFlow returns via handleActivityResult to
 * purchaseFinishedListener, which either reports the outcome or hands the purchase to
 * sendPurchaseToServer. A server reply that carries a product starts consumption and a completed
 * notification, and every outcome reaches the single PurchaseListener stored by the latest
 * launchPurchaseFlow call.
 */
package com.quariren.android.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.quariren.android.app.QuarirenSocialAppDelegate;
import com.quariren.android.session.UserSession;
import com.quariren.android.iap.util.IabHelper;
import com.quariren.android.iap.util.Inventory;
import com.quariren.android.iap.util.IabResult;
import com.quariren.android.iap.util.Purchase;
import com.quariren.android.iap.util.Purchase2;
import com.quariren.android.utils.Logger2;
import com.quariren.domain.exceptions.ErrorMapper;
import com.quariren.domain.repository.PaymentRepository;
import com.quariren.sdk.model.TransactionInAppPurchase;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InAppPurchaseManager {


    //region Initial Variables
    private static InAppPurchaseManager instance;
    /**
     * Built once per manager from the current session graph, so the graph only changes when
     * destroy and init create a new manager.
     */
    private PaymentRepository repository = PaymentRepository.Factory.create(UserSession.getGraph());

    // The helper object
    private IabHelper iabHelper;

    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.QueryInventoryListener inventoryListener = new IabHelper.QueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            // Runs after setup and after a response of 7; a failed query reaches no listener,
            // while each matching owned purchase goes through the normal server, consume and
            // notify path.
            Logger2.debug(IAB_TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime, or did the query fail? If so, quit.
            if (iabHelper == null
                    || inv == null
                    || result == null
                    || result.isFailure()) {
                // A null iabHelper means disposeHelper ran while the query was in flight, so the
                // callback ends silently.
                return;
            }

            Logger2.debug(IAB_TAG, "Query inventory was successful.");

            List<Purchase> allPurchases = inv.getInAppProducts();

            for (Purchase purchase : allPurchases) {
                // Only SKUs beginning with "consumable." are resent, e.g. "consumable.coins" is
                // sent while "premium" is skipped; each match starts its own server call.
                if (purchase != null && purchase.getSku().startsWith(SKU_PREFIX)) {
                    sendPurchaseToServer(purchase);
                }
            }
        }
    };

    // Called when consumption is complete
    private IabHelper.ConsumeFinishedListener consumeListener = new IabHelper.ConsumeFinishedListener() {
        // Last step of a purchase; it only logs, because the listener was already told of
        // completion when consumption began.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Logger2.debug(IAB_TAG, "Consumption finished. Purchase: " + ((purchase != null) ? purchase.getSku() : "null") + ", result: " + result);

            if (iabHelper == null) {
                logError("Error while consuming on steps 2-3 " + purchase + ". - 1");
                return;
            }

            // A purchase that was not consumed still shows up in later inventory queries, where
            // inventoryListener resends it.
            if (purchase == null || result == null || !result.isSuccess()) {
                logError("Error while consuming on steps 2-3 " + purchase + ". Another async operation in progress.");
                return;
            }

            Logger2.info(IAB_TAG, "post_close_inapp Success! OK! :D - " + result);
        }
    };

    // Callback for when a purchase is finished
    private IabHelper.PurchaseFinishedListener purchaseFinishedListener = new IabHelper.PurchaseFinishedListener() {
        // Receives the result of the flow started by launchPurchaseFlow once handleActivityResult
        // forwards the activity result to iabHelper.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Logger2.debug(IAB_TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            // A null helper here means the manager was destroyed during the flow; the listener
            // still gets "Error 20".
            if (iabHelper == null || result == null) {
                logError("Error 2 purchasing: " + result);
                notifyPurchaseFailed("Error 20");
                return;
            }

            // Dispatches on the raw response code; every branch ends in a listener notification, a
            // server send or a new inventory query.
            int responseCode = result.getResponse();
            switch (responseCode) {
                case 0:
                    if (result.isSuccess()) {
                        sendPurchaseToServer(purchase);
                    } else {
                        logError("Response OK but success false");
                        notifyPurchaseFailed("Error 24");
                    }
                    break;
                // cancelled by the user
                case -1005:
                case 1:
                    notifyPurchaseCancelled();
                    break;
                case 2:
                case 3:
                case 5:
                case 6:
                case 8:
                    logError("Error purchasing: " + result);
                    notifyPurchaseFailed("Error 21");
                    break;
                // item not available
                case 4:
                    logError("Item not available: " + result);
                    notifyPurchaseFailed("Error 22\nItem not available");
                    break;
                // item already owned: re-query the inventory so it gets processed
                case 7:
                    try {
                        // The owned purchase is not sent directly: the query finds it, and
                        // inventoryListener sends it only if its SKU has the consumable prefix;
                        // otherwise the listener hears nothing more for this flow.
                        iabHelper.queryInventoryAsync(inventoryListener);
                    } catch (Exception e) {
                        logError("Error querying inventory when item already owned");
                        notifyPurchaseFailed("Error 23");
                    }
                    break;
                // Codes not listed above still go to the server when isSuccess holds; otherwise
                // the code is appended, e.g. a response of 9 gives "Error 25 9".
                default:
                    if (result.isSuccess()) {
                        sendPurchaseToServer(purchase);
                    } else {
                        logError("Error purchasing: " + result);
                        notifyPurchaseFailed("Error 25 " + result.getResponse());
                    }
                    break;
            }
        }
    };
    //endregion

    public static void init(Context context) {
        // Each call builds a new manager and starts a fresh billing setup; the previous instance's
        // helper is only disposed through destroy.
        instance = new InAppPurchaseManager(context);
    }

    public static void destroy() {
        if (instance !=null) {
            instance.disposeHelper();
            instance = null;
        }
    }

    /**
     * Creates the manager on demand with the context from QuarirenSocialAppDelegate.getContext()
     * if init never ran or destroy cleared it.
     */
    public static InAppPurchaseManager getInstance() {
        if (instance == null) {
            init(QuarirenSocialAppDelegate.getContext());
        }
        return instance;
    }

    /**
     * Shared by all notify helpers and overwritten by launchPurchaseFlow, so later callbacks,
     * inventory resends included, report to the most recently passed listener.
     */
    private PurchaseListener listener;

    private InAppPurchaseManager(Context context) {
        // The key is assembled from four literal fragments after string substitutions; the helper
        // uses it to verify purchase signatures.
        String base64EncodedPublicKey = buildPublicKey() + getKeyPart4().replace("ddd", "dd");

        // Create the helper, passing it our context and the public key to verify signatures with
        iabHelper = new IabHelper(context, base64EncodedPublicKey);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Logger2.debug(IAB_TAG, "Starting setup.");
        // On success the setup listener immediately queries inventory, so purchases left
        // unconsumed from earlier sessions are sent to the server.
        iabHelper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Logger2.debug(IAB_TAG, "Setup finished.");

                // A failed setup is only logged, and iabHelper stays non-null.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    logError("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (iabHelper == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Logger2.debug(IAB_TAG, "Setup successful. Querying inventory.");
                try {
                    // If another async billing call is already running, this query is skipped with
                    // only a log entry, leaving leftover purchases for a later query.
                    iabHelper.queryInventoryAsync(inventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    logError("Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, PurchaseListener listener) {

        // Stored first so that the started notification and any failure below reach this listener.
        this.listener = listener;
        notifyPurchaseStarted(sku);

        Logger2.debug(IAB_TAG, "Launching purchase flow for " + sku);
        try {
            // The hosting activity must forward its activity result through handleActivityResult
            // for purchaseFinishedListener to run.
            iabHelper.launchPurchaseFlow(activity, sku, RC_REQUEST, purchaseFinishedListener, null);
        } catch (IabHelper.IabAsyncInProgressException e) {
            logError("Error launching purchase flow. Another async operation in progress.");
            notifyPurchaseFailed("Error 10");
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false once the helper has been disposed; otherwise iabHelper decides whether the
        // result belongs to it.
        return iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Step 1 reports the purchase to the backend, and consumption happens only after the server
     * answers with a transaction carrying a product.
     */
    private void sendPurchaseToServer(final Purchase purchase) {
        Logger2.debug(IAB_TAG, "PurchaseStep1 Send purchase to server: " + ((purchase != null) ? purchase.getSku() : "null"));
        if (purchase == null) {
            logError("Purchase is null on step 1");
            notifyPurchaseFailed("Error 30");
            return;
        }

        Callback<TransactionInAppPurchase> callback = new Callback<TransactionInAppPurchase>() {
            @Override
            public void onResponse(Call<TransactionInAppPurchase> call, Response<TransactionInAppPurchase> resp) {
                Logger2.debug(IAB_TAG, "ShopPostBuyInappResponse: " + resp);
                if (resp.isSuccessful()) {
                    TransactionInAppPurchase transaction = resp.body();
                    if (transaction != null && transaction.getProduct() != null) {
                        // Consumption starts before the notification and completes asynchronously,
                        // so the listener hears of success even if consuming later fails.
                        consumePurchase(purchase);
                        notifyPurchaseCompleted(purchase, transaction);
                    } else {
                        logError("Response null on step 1");
                        notifyPurchaseFailed("Error 50\n" + resp.message());
                    }
                } else if (!TextUtils.isEmpty(resp.message())) {
                    logError(resp.message());
                    notifyPurchaseFailed("Error 51\n" + resp.message());
                } else {
                    logError("Response null on step 1");
                    notifyPurchaseFailed("Error 53");
                }
            }

            @Override
            public void onFailure(Call<TransactionInAppPurchase> call, Throwable t) {
                ErrorMapper.logError(t);
                logError("Buy Error on step 1");
                notifyPurchaseFailed("Error 54");
            }
        };
        // The SKU is passed in both the first and the third argument positions of the repository
        // call.
        repository.inAppPurchase(purchase.getSku(), purchase.getPackageName(), purchase.getSku(), purchase.getPurchaseTime(), purchase.getQuantity(), purchase.getToken(), callback);
    }

    /**
     * Step 2 uses the shared helper, so a consume attempt made while another async operation runs
     * ends in the catch below and is only logged.
     */
    private void consumePurchase(Purchase purchase) {
        Logger2.debug(IAB_TAG, "PurchaseStep2 Consume: " + ((purchase != null) ? purchase.getSku() : "null"));
        if (purchase == null) {
            logError("Purchase is null on step 2");
            return;
        }

        try {
            iabHelper.consumeAsync(purchase, consumeListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            logError("Error consuming on step 2 " + purchase.getSku() + ". Another async operation in progress.");
        }
    }

    private void disposeHelper() {
        Logger2.debug(IAB_TAG, "Destroying helper.");
        // Nulling the field is what the listeners check to stop after disposal.
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
    }

    /**
     * Failures arrive as the short strings built in this class, such as "Error 21" or "Error
     * 22\nItem not available".
     */
    public interface PurchaseListener {
        void onPurchaseStarted(String sku);

        void onPurchaseCompleted(Purchase purchase, TransactionInAppPurchase transaction);

        void onPurchaseFailed(String errorCode);

        void onPurchaseCancelled();
    }

    private void logError(String msg) {
        Logger2.error(IAB_TAG, "**** " + IAB_TAG + " Error: " + msg);
    }

    public void queryInventoryAsync(List<String> skuProducts, IabHelper.QueryInventoryListener queryInventoryFinishedListener) {
        try {
            // Exceptions are printed and swallowed, so the passed listener may never be called.
            iabHelper.queryInventoryAsync(true, skuProducts, null, queryInventoryFinishedListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls simple SKU checking
     * @param iabSkuProduct - single SKU code
     * @return Sku product or null if error occurred
     */
    public Purchase2 querySkuDetails(String iabSkuProduct) {
        try {
            List<String> skuProducts = Collections.singletonList(iabSkuProduct);
            // Any exception, from the query or from reading the result, is printed, reported to
            // Crashlytics and turned into the null return.
            Inventory inventory = iabHelper.queryInventory(true, skuProducts, null);

            return inventory.getPurchase(iabSkuProduct);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return null;
    }

    // region Helper method for this class
    private void notifyPurchaseStarted(String sku) {
        if (listener != null) {
            listener.onPurchaseStarted(sku);
        }
    }
    private void notifyPurchaseCancelled() {
        if (listener != null) {
            listener.onPurchaseCancelled();
        }
    }
    private void notifyPurchaseCompleted(Purchase purchase, TransactionInAppPurchase transaction) {
        if (listener != null) {
            listener.onPurchaseCompleted(purchase, transaction);
        }
    }
    /**
     * Like the other notify helpers, this drops events while no listener has been set.
     */
    private void notifyPurchaseFailed(String errorCode) {
        if (listener != null) {
            listener.onPurchaseFailed(errorCode);
        }
    }
    //endregion

    //region Private Methods
    private static String buildPublicKey() {
        // Each fragment gets its own substitutions before joining, and then a final substitution
        // runs over the joined string; the constructor appends the fourth fragment afterwards.
        String key = new StringBuilder(getKeyPart1().replace("AAAAA", "AA"))
                .append(getKeyPart2().replace("-", "+"))
                .append(getKeyPart3().replace("-", "+").replace("cccc", "cc"))
                .toString();
        return key.replace("ggg", "gg");
    }
    private static String getKeyPart1() {
        return "MIIBIjANBgkqhkiG9w0BAQEFAAAAAOCAQ8AMIIBCgKCAQEAnbxmUnheWYYBUq9gwxqy0qNbTDeYhFDQ01yOcKi4DRHK+5qxY29dqmUFnO2sVfJQ";
    }
    private static String getKeyPart2() {
        return "/2MWfOl55Swvzi-DuCTdwJToua26lijZrkFzYXm0fLrqSgsGmQpj/Etgggov3O6lx-wXq4KrGFM0JbqKQCOcTghFrB2okfsxxMX/gx/K7IN-";
    }
    private static String getKeyPart3() {
        return "RtISMKZxPE-qKEpYnoWbuecjFIzHrUdEWNAkROAFH32Ou6d7FnGH3YVTuebm8a3oQNUAsFwRCNt8OeCpQekN/TOccccxoMD4iRIvK-u-";
    }
    private static String getKeyPart4() {
        return "SvOdddI4vkWkpWGHUpxsWncSwdWNjtfGLWmSRRz3aqQENHzLH9RuQkSps712Qd3ACjLYlQIDAQAB";
    }
    //endregion

    // request code for the purchase flow
    static final int RC_REQUEST = 10666;

    /**
     * Log tag used by every Logger2 call here.
     */
    private static final String IAB_TAG = "StIabHelper";

    /**
     * Marks the purchases that inventoryListener resends; SKUs without it are ignored there but
     * not in purchaseFinishedListener.
     */
    private static final String SKU_PREFIX = "consumable.";
}
