/*
 * A slim user record of id, display name and profile, used inside blacklist entries, paged user
 * lists and round scores. Each field has both a fluent setter that returns this for chaining and a
 * plain void setter, and both write the same field.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CompactUser implements Serializable {

  /**
   * Boxed Long, so an id missing from the JSON stays null instead of becoming 0.
   */
  @SerializedName("id")
  Long id = null;

  @SerializedName("displayName")
  String displayName = null;

  @SerializedName("profile")
  CompactUserProfile profile = null;

  public CompactUser id(Long id) {
    this.id = id;
    return this;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public CompactUser displayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public CompactUser profile(CompactUserProfile profile) {
    this.profile = profile;
    return this;
  }

  public CompactUserProfile getProfile() {
    return profile;
  }

  public void setProfile(CompactUserProfile profile) {
    this.profile = profile;
  }
}
