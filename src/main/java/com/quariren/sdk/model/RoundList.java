/*
 * Response wrapper holding Round entries under the data key; the list is null, not empty, when
 * that key is absent.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RoundList implements Serializable {

  @SerializedName("data")
  List<Round> data = null;

  public List<Round> getData() {
    return data;
  }

  public void setData(List<Round> data) {
    this.data = data;
  }
}
