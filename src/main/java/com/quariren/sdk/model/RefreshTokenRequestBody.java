/*
 * Request body with a single refreshToken key, built through the chaining refreshToken(...) and
 * readable through its getter.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RefreshTokenRequestBody implements Serializable {

  @SerializedName("refreshToken")
  String refreshToken = null;

  public RefreshTokenRequestBody refreshToken(String refreshToken) {
    this.refreshToken = refreshToken;
    return this;
  }

  public String getRefreshToken() {
    return refreshToken;
  }
}
