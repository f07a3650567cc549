package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserProfile implements Serializable {

  public enum GenderEnum {
    @SerializedName("male")
    MALE,
    @SerializedName("female")
    FEMALE,
    @SerializedName("unknown")
    UNKNOWN
  }

  @SerializedName("avatar")
  Avatar avatar = null;

  @SerializedName("language")
  String language = null;

  @SerializedName("gender")
  GenderEnum gender = null;

  @SerializedName("biography")
  String biography = null;

  @SerializedName("url")
  String url = null;

  public UserProfile avatar(Avatar avatar) {
    this.avatar = avatar;
    return this;
  }

  public Avatar getAvatar() {
    return avatar;
  }

  public void setAvatar(Avatar avatar) {
    this.avatar = avatar;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public GenderEnum getGender() {
    return gender;
  }

  public String getBiography() {
    return biography;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
