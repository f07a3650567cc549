/*
 * Response wrapper holding Product entries under the data key; the list is null, not empty, when
 * that key is absent.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProductsListResponse implements Serializable {

  @SerializedName("data")
  List<Product> data = null;

  public List<Product> getData() {
    return data;
  }

  public void setData(List<Product> data) {
    this.data = data;
  }
}
