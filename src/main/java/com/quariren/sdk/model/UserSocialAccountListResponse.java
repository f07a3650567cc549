package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UserSocialAccountListResponse implements Serializable {

  @SerializedName("data")
  List<UserSocialAccount> data = null;

  public List<UserSocialAccount> getData() {
    return data;
  }

  public void setData(List<UserSocialAccount> data) {
    this.data = data;
  }
}
