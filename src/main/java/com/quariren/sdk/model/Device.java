/*
 * A registered device as read from JSON: a numeric id and its token, with a fluent token setter
 * that returns this.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Device implements Serializable {

  @SerializedName("id")
  Long id = null;

  @SerializedName("token")
  String token = null;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public Device token(String token) {
    this.token = token;
    return this;
  }

  public String getToken() {
    return token;
  }
}
