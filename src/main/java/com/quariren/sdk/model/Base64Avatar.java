package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Base64Avatar implements Serializable {

  @SerializedName("avatar")
  String avatar = null;

  public Base64Avatar avatar(String avatar) {
    this.avatar = avatar;
    return this;
  }

  public String getAvatar() {
    return avatar;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }
}
