/*
 * Result of creating a stream: its id, a short URL and the broadcast endpoints. The class exposes
 * getters only, so its values arrive through Gson, which fills the fields directly.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CreateStreamEntity implements Serializable {

  @SerializedName("streamId")
  String streamId = null;

  @SerializedName("shortUrl")
  String shortUrl = null;

  @SerializedName("broadcastUrls")
  BroadcastUrls broadcastUrls = null;

  public String getStreamId() {
    return streamId;
  }

  public String getShortUrl() {
    return shortUrl;
  }

  public BroadcastUrls getBroadcastUrls() {
    return broadcastUrls;
  }

  /**
   * Nested object under the broadcastUrls key; its single zixi entry stays null when that key is
   * missing.
   */
  public static class BroadcastUrls implements Serializable {
    @SerializedName("zixi")
    ZixiBroadcastUrl zixi = null;

    public ZixiBroadcastUrl getZixi() {
      return zixi;
    }
  }
}
