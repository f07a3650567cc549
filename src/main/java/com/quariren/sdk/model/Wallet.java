package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Wallet implements Serializable {

  @SerializedName("currency")
  String currency = null;

  @SerializedName("amount")
  Double amount = null;

  public String getCurrency() {
    return currency;
  }

  public Double getAmount() {
    return amount;
  }
}
