/*
 * Every operation needs the service bound by startSetup; until onServiceConnected passes its
 * check, service stays null and calls report billing unavailable. The purchase flow, inventory
 * refresh and consume share the asyncOperation slot, taken and freed by startAsync and endAsync.
 * While one of them holds the slot, another throws IabAsyncInProgressException. Inventory and
 * consume run on a new thread and post their result through mainHandler; the purchase flow ends in
 * handleActivityResult instead. dispose unbinds and marks the helper so that late results are
 * dropped.
 */
package com.quariren.android.iap.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.quariren.android.utils.Logger2;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the Google Play billing service (In-app Billing v3): binds the service, queries owned
 * purchases and product details, runs the purchase flow and consumes. A purchase counts only when
 * its signature verifies with the app's public key. One async operation runs at a time, and its
 * listener is called on the main thread.
 */
public class IabHelper {
    /**
     * The only product type this helper passes to the service.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Negative codes are made by this helper itself, next to the codes the service returns.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    private static final String TAG = "IabHelper";
    /**
     * Billing API version sent with every service call; setup checks that the service supports it.
     */
    private static final int API_VERSION = 3;

    private final Context context;
    private final String publicKey;
    /**
     * Worker threads post their results through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null before setup, after a failed support check, after a disconnect and after dispose;
     * operations test it before using the service.
     */
    private IInAppBillingService service;
    private ServiceConnection connection;
    /**
     * Once set it is never cleared; late connections and posted results check it and are dropped.
     */
    private boolean disposed;
    /**
     * Name of the running async operation, or null; read and written only inside the synchronized
     * startAsync and endAsync.
     */
    private String asyncOperation;
    /**
     * Request code and listener of the pending purchase flow, kept from launchPurchaseFlow until
     * handleActivityResult matches them.
     */
    private int requestCode;
    private PurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // The application context is kept, so binding and unbinding do not depend on the caller's
        // activity.
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    /**
     * The listener is called from onServiceConnected after the support check, or directly when the
     * bind is refused.
     */
    public void startSetup(final SetupFinishedListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection arriving after dispose is ignored, and the listener is not called.
                if (disposed) return;
                service = IInAppBillingService.Stub.asInterface(binder);
                IabResult result = unavailable();
                try {
                    if (service != null) {
                        // Response 0 means in-app billing at API_VERSION is supported; any other
                        // code becomes a failed result carrying that code.
                        int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                        result = new IabResult(response, response == 0 ? "Setup successful." : "Billing v3 not supported.");
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                // Keeping only a service that passed the check lets later calls report unavailable
                // rather than call an unsupported one.
                if (result.isFailure()) service = null;
                if (listener != null) listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Operations started while disconnected report billing unavailable.
                service = null;
            }
        };
        // The explicit package limits the bind to the Play Store app's billing service.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            // A refused bind brings no callback, so the listener is told here and no connection is
            // left to unbind.
            connection = null;
            if (listener != null) listener.onIabSetupFinished(unavailable());
        }
    }

    /**
     * Async work already on its thread still finishes, but disposed silences its listener. A
     * pending purchase listener is dropped, so handleActivityResult then returns false.
     */
    public void dispose() {
        disposed = true;
        if (connection != null) context.unbindService(connection);
        connection = null;
        service = null;
        purchaseListener = null;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        // Without a service the listener is told at once and no async slot is taken.
        if (service == null) {
            listener.onIabPurchaseFinished(unavailable(), null);
            return;
        }
        // Throws before any service call if another operation holds the slot.
        startAsync("launchPurchaseFlow");
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = responseCode(buy);
            // A refused buy intent frees the slot here, since no activity result will follow.
            if (response != 0) {
                endAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // Stored before launching, because the outcome arrives later through the activity's
            // onActivityResult and handleActivityResult.
            this.requestCode = requestCode;
            purchaseListener = listener;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            Logger2.error(TAG, "Failed to start the purchase flow of " + sku, e);
            endAsync();
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(e instanceof RemoteException ? IABHELPER_REMOTE_EXCEPTION
                    : IABHELPER_SEND_INTENT_FAILED, "Failed to start the purchase flow."), null);
        }
    }

    /** Returns true when the result belongs to the running purchase flow (and was handled). */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity has to forward its results here. The checks run in order: cancel, missing
        // data, other result codes, a non-zero service code, missing extras, then parsing and
        // verification. For example, RESULT_OK with RESPONSE_CODE 7 yields a result with code 7.
        PurchaseFinishedListener listener = purchaseListener;
        if (requestCode != this.requestCode || listener == null) return false;
        // Cleared before the result is built, so the flow finishes exactly once and a repeated
        // result with the same code returns false.
        purchaseListener = null;
        endAsync();
        Purchase purchase = null;
        IabResult result;
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (responseCode(data.getExtras()) != 0) {
            result = new IabResult(responseCode(data.getExtras()), "Problem purchasing item.");
        } else if (data.getStringExtra("INAPP_PURCHASE_DATA") == null || data.getStringExtra("INAPP_DATA_SIGNATURE") == null) {
            result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchase data or signature.");
        } else {
            String json = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            try {
                // The parsed purchase reaches the listener even when its signature fails, together
                // with the failure result; a JSON failure leaves it null.
                purchase = new Purchase(ITEM_TYPE_INAPP, json, signature);
                result = verify(json, signature) ? new IabResult(0, "Success")
                        : new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Owned purchases (verified ones only) and, if asked, the details of the given products. */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) throws IabException {
        // Blocks on service calls; queryInventoryAsync runs it on a worker thread.
        if (service == null) throw new IabException(unavailable());
        Inventory inventory = new Inventory();
        try {
            int response = queryPurchases(inventory);
            // Details are fetched only when owned purchases came back with 0; the first non-zero
            // code discards the whole inventory as an IabException.
            if (response == 0 && querySkuDetails) response = querySkuDetails(inventory, moreItemSkus);
            if (response != 0) throw new IabException(response, "Error refreshing inventory.");
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inventory;
    }

    public void queryInventoryAsync(QueryInventoryListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus, final List<String> moreSubsSkus,
                                    final QueryInventoryListener listener) throws IabAsyncInProgressException {
        startAsync("refresh inventory");
        // A fresh thread per call; the slot taken above is freed when it finishes.
        new Thread(() -> {
            IabResult result = new IabResult(0, "Inventory refresh successful.");
            Inventory inventory = null;
            try {
                inventory = queryInventory(querySkuDetails, moreItemSkus, moreSubsSkus);
            } catch (IabException e) {
                result = e.getResult();
            }
            // The slot is freed before posting, so a listener may start the next operation right
            // away.
            endAsync();
            final IabResult r = result;
            final Inventory inv = inventory;
            mainHandler.post(() -> {
                if (!disposed && listener != null) listener.onQueryInventoryFinished(r, inv);
            });
        }).start();
    }

    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) throws IabAsyncInProgressException {
        startAsync("consume");
        new Thread(() -> {
            IabResult result;
            try {
                if (service == null) throw new IabException(unavailable());
                // A purchase without a token fails with MISSING_TOKEN before the service is
                // called.
                if (TextUtils.isEmpty(purchase.getToken())) throw new IabException(IABHELPER_MISSING_TOKEN, "Purchase is missing token for sku " + purchase.getSku());
                int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                result = new IabResult(response, (response == 0 ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
            } catch (IabException e) {
                result = e.getResult();
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
            }
            endAsync();
            final IabResult r = result;
            mainHandler.post(() -> {
                if (!disposed && listener != null) listener.onConsumeFinished(purchase, r);
            });
        }).start();
    }

    /**
     * Reads owned purchases page by page, following the continuation token. A bad signature skips
     * that item but the pass goes on. For example, three purchases with one bad signature leave
     * two in the inventory and return VERIFICATION_FAILED, which queryInventory turns into an
     * exception.
     */
    private int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        boolean verificationFailed = false;
        String continuationToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
            int response = responseCode(owned);
            // A non-zero service code stops paging and is returned as is.
            if (response != 0) return response;
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Either list missing counts as a malformed reply.
            if (data == null || signatures == null) return IABHELPER_BAD_RESPONSE;
            for (int i = 0; i < data.size(); i++) {
                if (verify(data.get(i), signatures.get(i))) {
                    inventory.addSkuDetails(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
                } else {
                    Logger2.warn(TAG, "Purchase signature verification failed, not adding item: " + data.get(i));
                    verificationFailed = true;
                }
            }
            // The loop stops once the service returns no token or an empty one.
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));
        return verificationFailed ? IABHELPER_VERIFICATION_FAILED : 0;
    }

    private int querySkuDetails(Inventory inventory, List<String> skus) throws RemoteException, JSONException {
        // No list means nothing to ask, which counts as success.
        if (skus == null) return 0;
        // the service answers at most 20 products per call
        for (int i = 0; i < skus.size(); i += 20) {
            Bundle query = new Bundle();
            // Batches hold at most 20 products; for example, 45 products are asked for as indexes
            // 0 to 19, 20 to 39 and 40 to 44.
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus.subList(i, Math.min(i + 20, skus.size()))));
            Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
            int response = responseCode(details);
            // The first failing batch stops the rest; earlier batches stay in the inventory, but
            // queryInventory then throws.
            if (response != 0) return response;
            ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
            if (list == null) return IABHELPER_BAD_RESPONSE;
            for (String json : list) {
                inventory.addPurchase(new Purchase2(ITEM_TYPE_INAPP, json));
            }
        }
        return 0;
    }

    /** A purchase is genuine only if the store signed its data (SHA1withRSA) with the key matching the app's public key. */
    private boolean verify(String data, String signature) {
        // Missing data, signature or key fail verification outright.
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(publicKey)) return false;
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            // The key is decoded from Base64 as an X.509 public key on every call.
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            sig.update(data.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Logger2.error(TAG, "Signature verification failed", e);
            return false;
        }
    }

    private static int responseCode(Bundle bundle) {
        // A missing bundle or code reads as 0 (success); a Number such as an Integer or Long is
        // taken as its int value; any other type becomes UNKNOWN_ERROR.
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        return code instanceof Number ? ((Number) code).intValue() : code == null ? 0 : IABHELPER_UNKNOWN_ERROR;
    }

    private static IabResult unavailable() {
        return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    }

    /**
     * Synchronized because the slot is taken on the caller's thread and freed on worker threads or
     * the main thread.
     */
    private synchronized void startAsync(String operation) throws IabAsyncInProgressException {
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation ("
                    + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    private synchronized void endAsync() {
        asyncOperation = null;
    }

    /**
     * Thrown by the async operations when the slot is already taken.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface SetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * inv is null whenever the query failed.
     */
    public interface QueryInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * purchase is null unless the returned data parsed as JSON.
     */
    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
