/*
 * Response wrapper holding Story entries under the data key; the list is null, not empty, when
 * that key is absent.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StoryList implements Serializable {

  @SerializedName("data")
  List<Story> data = null;

  public List<Story> getData() {
    return data;
  }

  public void setData(List<Story> data) {
    this.data = data;
  }
}
