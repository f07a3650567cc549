/*
 * Request body of an email and a product id, each set by a chaining method that returns this;
 * neither has a getter, so the body is write-only.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TransactionCashOutRequestBody implements Serializable {

  @SerializedName("email")
  String email = null;

  @SerializedName("productId")
  Long productId = null;

  public TransactionCashOutRequestBody email(String email) {
    this.email = email;
    return this;
  }

  public TransactionCashOutRequestBody productId(Long productId) {
    this.productId = productId;
    return this;
  }
}
