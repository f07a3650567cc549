package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WalletsListResponse implements Serializable {

  @SerializedName("data")
  List<Wallet> data = null;

  public List<Wallet> getData() {
    return data;
  }

  public void setData(List<Wallet> data) {
    this.data = data;
  }
}
