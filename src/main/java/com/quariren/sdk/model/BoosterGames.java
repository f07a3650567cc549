/*
 * Response wrapper whose data key holds a list of BoosterGame entries; the list stays null, not
 * empty, when the key is absent.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BoosterGames implements Serializable {

  @SerializedName("data")
  List<BoosterGame> data = null;

  public List<BoosterGame> getData() {
    return data;
  }

  public void setData(List<BoosterGame> data) {
    this.data = data;
  }
}
