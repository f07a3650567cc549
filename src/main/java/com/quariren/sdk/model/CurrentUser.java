/*
 * Extends User with fields that only the signed-in account carries: an email and two account
 * flags.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

public class CurrentUser extends User {

  @SerializedName("email")
  String email = null;

  /**
   * Boxed Boolean, so an absent key reads as null rather than false; callers must check for null
   * before unboxing.
   */
  @SerializedName("isPaidBroadcaster")
  Boolean isPaidBroadcaster = null;

  @SerializedName("hasPassword")
  Boolean hasPassword = null;

  public CurrentUser email(String email) {
    this.email = email;
    return this;
  }

  public Boolean isIsPaidBroadcaster() {
    return isPaidBroadcaster;
  }

  public Boolean isHasPassword() {
    return hasPassword;
  }
}
