package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TransactionProduct implements Serializable {

  @SerializedName("id")
  Long id = null;

  @SerializedName("sku")
  String sku = null;

  @SerializedName("sourceAmount")
  Double sourceAmount = null;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getSku() {
    return sku;
  }

  public Double getSourceAmount() {
    return sourceAmount;
  }
}
