package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserLoginRequestBody implements Serializable {

  @SerializedName("email")
  String email = null;

  @SerializedName("password")
  String password = null;

  public UserLoginRequestBody email(String email) {
    this.email = email;
    return this;
  }

  public UserLoginRequestBody password(String password) {
    this.password = password;
    return this;
  }

  public String getPassword() {
    return password;
  }
}
