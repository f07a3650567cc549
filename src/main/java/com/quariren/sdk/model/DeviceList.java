/*
 * Response wrapper holding devices under the data key; the list is null, not empty, when that key
 * is absent.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DeviceList implements Serializable {

  @SerializedName("data")
  List<Device> data = null;

  public List<Device> getData() {
    return data;
  }

  public void setData(List<Device> data) {
    this.data = data;
  }
}
