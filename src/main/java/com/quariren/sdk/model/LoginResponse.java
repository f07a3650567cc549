/*
 * Tokens returned by login: an access token, a refresh token and a private playback token. Only
 * the refresh token has a setter, the chaining refreshToken(...), so the other two come from JSON
 * alone.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginResponse implements Serializable {

  @SerializedName("accessToken")
  String accessToken = null;

  @SerializedName("refreshToken")
  String refreshToken = null;

  @SerializedName("privatePlaybackToken")
  String privatePlaybackToken = null;

  public String getAccessToken() {
    return accessToken;
  }

  public LoginResponse refreshToken(String refreshToken) {
    this.refreshToken = refreshToken;
    return this;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  public String getPrivatePlaybackToken() {
    return privatePlaybackToken;
  }
}
