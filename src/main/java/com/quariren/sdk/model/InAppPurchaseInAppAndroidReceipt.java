/*
 * Receipt fields for an Android in-app purchase, sent as JSON: package name, product id, purchase
 * time, purchase state and purchase token. The body is built by chaining the fluent setters, each
 * of which returns this. Only the package name and the purchase time can be read back.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InAppPurchaseInAppAndroidReceipt implements Serializable {

  @SerializedName("packageName")
  String packageName = null;

  @SerializedName("productId")
  String productId = null;

  /**
   * Boxed Long, so an unset time stays null rather than 0.
   */
  @SerializedName("purchaseTime")
  Long purchaseTime = null;

  /**
   * Boxed Integer holding the receipt's state number exactly as given; null when unset.
   */
  @SerializedName("purchaseState")
  Integer purchaseState = null;

  @SerializedName("purchaseToken")
  String purchaseToken = null;

  public InAppPurchaseInAppAndroidReceipt packageName(String packageName) {
    this.packageName = packageName;
    return this;
  }

  public String getPackageName() {
    return packageName;
  }

  public InAppPurchaseInAppAndroidReceipt productId(String productId) {
    this.productId = productId;
    return this;
  }

  public InAppPurchaseInAppAndroidReceipt purchaseTime(Long purchaseTime) {
    this.purchaseTime = purchaseTime;
    return this;
  }

  public Long getPurchaseTime() {
    return purchaseTime;
  }

  public InAppPurchaseInAppAndroidReceipt purchaseState(Integer purchaseState) {
    this.purchaseState = purchaseState;
    return this;
  }

  public InAppPurchaseInAppAndroidReceipt purchaseToken(String purchaseToken) {
    this.purchaseToken = purchaseToken;
    return this;
  }
}
