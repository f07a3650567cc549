/*
 * Request body for a new stream: title, tags, device id and protocol. Title and tags have both
 * chaining and void setters, while device id and protocol can only be set by chaining.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NewStreamRequestBody implements Serializable {

  @SerializedName("title")
  String title = null;

  /**
   * The list is stored as given, not copied, so later changes the caller makes to it show up in
   * this body.
   */
  @SerializedName("tags")
  List<String> tags = null;

  @SerializedName("deviceId")
  Long deviceId = null;

  @SerializedName("protocol")
  String protocol = null;

  public NewStreamRequestBody title(String title) {
    this.title = title;
    return this;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public NewStreamRequestBody tags(List<String> tags) {
    this.tags = tags;
    return this;
  }

  public List<String> getTags() {
    return tags;
  }

  public void setTags(List<String> tags) {
    this.tags = tags;
  }

  public NewStreamRequestBody deviceId(Long deviceId) {
    this.deviceId = deviceId;
    return this;
  }

  public NewStreamRequestBody protocol(String protocol) {
    this.protocol = protocol;
    return this;
  }

  public String getProtocol() {
    return protocol;
  }
}
