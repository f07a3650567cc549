/*
 * Response wrapper holding StreamEntity entries under the data key; the list is null, not empty,
 * when that key is absent.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StreamListResponse implements Serializable {

  @SerializedName("data")
  List<StreamEntity> data = null;

  public List<StreamEntity> getData() {
    return data;
  }

  public void setData(List<StreamEntity> data) {
    this.data = data;
  }
}
