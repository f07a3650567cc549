/*
 * Request body carrying one short-lived access token string, set by chaining; the class offers no
 * way to read it back.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShortLivedAccessTokenBody implements Serializable {

  @SerializedName("shortLivedAccessToken")
  String shortLivedAccessToken = null;

  public ShortLivedAccessTokenBody shortLivedAccessToken(String shortLivedAccessToken) {
    this.shortLivedAccessToken = shortLivedAccessToken;
    return this;
  }
}
