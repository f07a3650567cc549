package com.quariren.android.iap.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a block of information about in-app items.
 */
public class Inventory {
    // purchase details are stored here.
    // map of sku->purchase
    Map<String, Purchase2> purchaseMap = new HashMap<String, Purchase2>();
    // item information details are stored here.
    // map of sku->skuDetails
    Map<String, Purchase> skuDetailsMap = new HashMap<String, Purchase>();

    /**
     * Package-private, so instances are filled only through addPurchase and addSkuDetails from
     * within this package.
     */
    Inventory() {
    }

    /**
     * Returns purchase information for a given product, or null if there is no purchase.
     */
    public Purchase2 getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    /**
     * Returns whether or not a purchase exists for the given product.
     */
    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    /**
     * Returns the SKUs of all products of the given type.
     */
    public List<String> getSkusOfType(final String type) {
        // Returns an empty list when nothing matches; order follows the HashMap and is not stable.
        final List<String> list = new ArrayList<String>();
        for (final Purchase p : skuDetailsMap.values()) {
            if (p.getType().equals(type)) {
                list.add(p.getSku());
            }
        }
        return list;
    }

    public List<Purchase> getInAppProducts() {
        final List<Purchase> list = new ArrayList<Purchase>();
        for (final Purchase p : skuDetailsMap.values()) {
            // Same filter as getSkusOfType with the type fixed to "inapp", but returns the detail
            // objects.
            if (p.getType().equals("inapp")) {
                list.add(p);
            }
        }

        return list;
    }

    void addPurchase(final Purchase2 p) {
        // Keyed by SKU, so a second purchase for the same SKU replaces the first.
        purchaseMap.put(p.getSku(), p);
    }

    void addSkuDetails(final Purchase d) {
        skuDetailsMap.put(d.getSku(), d);
    }
}
