// Stand-in for Google Analytics' ecommerce ProductAction: holds the action and transaction id; nothing is sent.
package com.google.android.gms.analytics.ecommerce;

public class ProductAction {
    private final String action;
    private String transactionId;

    public ProductAction(String action) {
        this.action = action;
    }

    public ProductAction setTransactionId(String value) {
        transactionId = value;
        return this;
    }
}
