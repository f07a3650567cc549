/*
 * A Transaction that also carries an email; email(...) returns this typed as TransactionCashOut,
 * so calls can be chained.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

public class TransactionCashOut extends Transaction {

  @SerializedName("email")
  String email = null;

  public TransactionCashOut email(String email) {
    this.email = email;
    return this;
  }
}
