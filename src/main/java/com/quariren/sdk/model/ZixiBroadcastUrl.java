package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ZixiBroadcastUrl implements Serializable {

  @SerializedName("hostname")
  String hostname = null;

  @SerializedName("channelName")
  String channelName = null;

  @SerializedName("username")
  String username = null;

  @SerializedName("password")
  String password = null;

  public String getHostname() {
    return hostname;
  }

  public String getChannelName() {
    return channelName;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }
}
