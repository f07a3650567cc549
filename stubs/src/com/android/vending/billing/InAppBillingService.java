// Stand-in for the Google Play Store's in-app billing service (In-app Billing v3), the service the
// app binds with the action com.android.vending.billing.InAppBillingService.BIND in com.android.vending.
// Under Robolectric a test or run hands it to bindService:
//   shadowOf(app).setComponentNameAndServiceForBindService(InAppBillingService.COMPONENT, new InAppBillingService(app));
// It answers unpaid: billing supported, nothing owned, every buy cancelled by the user (response 1).
// Only a test's own givePurchase makes the store hold a paid purchase; it carries no signature.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService extends IInAppBillingService.Stub {
    public static final ComponentName COMPONENT = new ComponentName("com.android.vending", InAppBillingService.class.getName());

    /** purchase token -> purchase data (JSON) of the purchases the store holds and nobody consumed */
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();

    private final Context context;

    public InAppBillingService(Context context) {
        this.context = context;
    }

    /** A test's own call: the store holds a paid purchase of sku for the package. Returns its purchase data. */
    public static synchronized String givePurchase(String packageName, String sku) {
        String token = "token." + UUID.randomUUID();
        try {
            JSONObject purchase = new JSONObject().put("orderId", "GPA." + token).put("packageName", packageName).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).put("purchaseToken", token);
            owned.put(token, purchase);
            return purchase.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the store's buy screen returns for a paid purchase (no signature: no store signed it). */
    public static Intent paidResult(String purchaseData) {
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchaseData).putExtra("INAPP_DATA_SIGNATURE", "");
    }

    public static synchronized void clear() {
        owned.clear();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Subscriptions get 3 (unavailable) here; the store supports them too.
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        try {
            for (String sku : skus == null ? new ArrayList<String>() : skus) {
                // Prices are empty and 0 here, unlike the store's.
                details.add(new JSONObject().put("productId", sku).put("type", type).put("title", sku).put("description", "")
                        .put("price", "").put("price_amount_micros", 0).put("price_currency_code", "").toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle b = response(0);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // A held sku gives 0 and a buy intent carrying that purchase, where the store answers 7
        // (already owned); any other sku gives 1 at once, where the store gives 0 and a buy
        // screen.
        for (JSONObject purchase : owned.values()) {
            if (purchase.optString("productId").equals(sku) && purchase.optString("packageName").equals(packageName)) {
                Bundle b = response(0);
                b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
                        paidResult(purchase.toString()).setAction("com.android.vending.billing.PURCHASE").setPackage("com.android.vending"), PendingIntent.FLAG_IMMUTABLE));
                return b;
            }
        }
        return response(1);
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // continuationToken is ignored: all held purchases come in one page with no continuation
        // token, and every signature is empty, where the store signs each purchase.
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (JSONObject purchase : owned.values()) {
            if (!purchase.optString("packageName").equals(packageName)) continue;
            skus.add(purchase.optString("productId"));
            data.add(purchase.toString());
            signatures.add("");
        }
        Bundle b = response(0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }
}
