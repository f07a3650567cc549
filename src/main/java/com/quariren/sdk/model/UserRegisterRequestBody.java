package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserRegisterRequestBody implements Serializable {

  @SerializedName("displayName")
  String displayName = null;

  @SerializedName("email")
  String email = null;

  @SerializedName("password")
  String password = null;

  @SerializedName("language")
  String language = null;

  public UserRegisterRequestBody displayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public UserRegisterRequestBody email(String email) {
    this.email = email;
    return this;
  }

  public UserRegisterRequestBody password(String password) {
    this.password = password;
    return this;
  }

  public String getPassword() {
    return password;
  }

  public UserRegisterRequestBody language(String language) {
    this.language = language;
    return this;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String language) {
    this.language = language;
  }
}
