package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserPatchRequestBody implements Serializable {

  @SerializedName("biography")
  String biography = null;

  @SerializedName("language")
  String language = null;

  @SerializedName("displayName")
  String displayName = null;

  @SerializedName("currentPassword")
  String currentPassword = null;

  @SerializedName("newPassword")
  String newPassword = null;

  public UserPatchRequestBody biography(String biography) {
    this.biography = biography;
    return this;
  }

  public String getBiography() {
    return biography;
  }

  public UserPatchRequestBody language(String language) {
    this.language = language;
    return this;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public UserPatchRequestBody displayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public UserPatchRequestBody currentPassword(String currentPassword) {
    this.currentPassword = currentPassword;
    return this;
  }

  public String getCurrentPassword() {
    return currentPassword;
  }

  public UserPatchRequestBody newPassword(String newPassword) {
    this.newPassword = newPassword;
    return this;
  }

  public String getNewPassword() {
    return newPassword;
  }
}
