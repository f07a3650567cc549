/*
 * A base transaction of an id and a TransactionProduct; TransactionCashOut extends it with an
 * email.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Transaction implements Serializable {

  @SerializedName("id")
  Long id = null;

  @SerializedName("product")
  TransactionProduct product = null;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public TransactionProduct getProduct() {
    return product;
  }
}
