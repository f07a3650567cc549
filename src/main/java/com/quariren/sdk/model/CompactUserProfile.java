/*
 * Holds a user's avatar under the profile key of CompactUser; avatar(...) returns this, so it
 * chains the same way as CompactUser.profile(...).
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CompactUserProfile implements Serializable {

  @SerializedName("avatar")
  Avatar avatar = null;

  public CompactUserProfile avatar(Avatar avatar) {
    this.avatar = avatar;
    return this;
  }

  public Avatar getAvatar() {
    return avatar;
  }

  public void setAvatar(Avatar avatar) {
    this.avatar = avatar;
  }
}
