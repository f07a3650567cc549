package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserLoginWithFacebookRequestBody implements Serializable {

  @SerializedName("shortLivedAccessToken")
  String shortLivedAccessToken = null;

  @SerializedName("email")
  String email = null;

  public UserLoginWithFacebookRequestBody shortLivedAccessToken(String shortLivedAccessToken) {
    this.shortLivedAccessToken = shortLivedAccessToken;
    return this;
  }

  public UserLoginWithFacebookRequestBody email(String email) {
    this.email = email;
    return this;
  }
}
