package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TransactionInAppPurchaseRequestBody implements Serializable {

  @SerializedName("sku")
  String sku = null;

  @SerializedName("receipt")
  InAppPurchaseInAppAndroidReceipt receipt = null;

  public TransactionInAppPurchaseRequestBody sku(String sku) {
    this.sku = sku;
    return this;
  }

  public String getSku() {
    return sku;
  }

  public TransactionInAppPurchaseRequestBody receipt(InAppPurchaseInAppAndroidReceipt receipt) {
    this.receipt = receipt;
    return this;
  }
}
