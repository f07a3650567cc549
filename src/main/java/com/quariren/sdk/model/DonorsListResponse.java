/*
 * Response wrapper holding Donor entries under the data key; the list is null when that key is
 * missing.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DonorsListResponse implements Serializable {

  @SerializedName("data")
  List<Donor> data = null;

  public List<Donor> getData() {
    return data;
  }

  public void setData(List<Donor> data) {
    this.data = data;
  }
}
