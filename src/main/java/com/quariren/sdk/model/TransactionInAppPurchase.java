package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

public class TransactionInAppPurchase extends Transaction {

  @SerializedName("isFirstPurchase")
  Boolean isFirstPurchase = null;

  @SerializedName("receipt")
  InAppPurchaseInAppAndroidReceipt receipt = null;

  public Boolean isIsFirstPurchase() {
    return isFirstPurchase;
  }

  public TransactionInAppPurchase receipt(InAppPurchaseInAppAndroidReceipt receipt) {
    this.receipt = receipt;
    return this;
  }
}
