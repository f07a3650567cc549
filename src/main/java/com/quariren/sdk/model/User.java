package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.threeten.bp.OffsetDateTime;

public class User implements Serializable {

  @SerializedName("id")
  Long id = null;

  @SerializedName("displayName")
  String displayName = null;

  @SerializedName("profile")
  UserProfile profile = null;

  @SerializedName("statistics")
  UserStatistics statistics = null;

  @SerializedName("createdAt")
  OffsetDateTime createdAt = null;

  public User id(Long id) {
    this.id = id;
    return this;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public User displayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public User profile(UserProfile profile) {
    this.profile = profile;
    return this;
  }

  public UserProfile getProfile() {
    return profile;
  }

  public void setProfile(UserProfile profile) {
    this.profile = profile;
  }

  public User statistics(UserStatistics statistics) {
    this.statistics = statistics;
    return this;
  }

  public UserStatistics getStatistics() {
    return statistics;
  }

  public void setStatistics(UserStatistics statistics) {
    this.statistics = statistics;
  }

  public OffsetDateTime getCreatedAt() {
    return createdAt;
  }
}
