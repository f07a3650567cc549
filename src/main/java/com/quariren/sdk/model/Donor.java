/*
 * One donor entry: a user and their totalAmount, held as a boxed Double that stays null when the
 * key is absent.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Donor implements Serializable {

  @SerializedName("user")
  User user = null;

  @SerializedName("totalAmount")
  Double totalAmount = null;

  public User getUser() {
    return user;
  }

  public void setUser(User user) {
    this.user = user;
  }

  public Double getTotalAmount() {
    return totalAmount;
  }
}
