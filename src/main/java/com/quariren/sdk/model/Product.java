/*
 * A catalog product: id, sku, type, source and target amounts with their currencies, and a
 * free-form data map. Only the source amount has a getter on the money side; the target amount and
 * both currencies are held but reachable only from package code.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class Product implements Serializable {

  @SerializedName("id")
  Long id = null;

  @SerializedName("sku")
  String sku = null;

  @SerializedName("type")
  String type = null;

  @SerializedName("sourceAmount")
  Double sourceAmount = null;

  @SerializedName("sourceCurrency")
  String sourceCurrency = null;

  @SerializedName("targetAmount")
  Double targetAmount = null;

  @SerializedName("targetCurrency")
  String targetCurrency = null;

  /**
   * A map of String to Object: Gson fills the values with its generic types, such as numbers as
   * Double, nested objects as maps and arrays as lists.
   */
  @SerializedName("data")
  Map<String, Object> data = null;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getSku() {
    return sku;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public Double getSourceAmount() {
    return sourceAmount;
  }

  public Map<String, Object> getData() {
    return data;
  }

  public void setData(Map<String, Object> data) {
    this.data = data;
  }
}
