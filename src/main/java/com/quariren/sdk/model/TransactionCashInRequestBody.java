/*
 * Request body that holds only a product id, set by chaining productId(...); there is no getter.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TransactionCashInRequestBody implements Serializable {

  @SerializedName("productId")
  Long productId = null;

  public TransactionCashInRequestBody productId(Long productId) {
    this.productId = productId;
    return this;
  }
}
