/*
 * Partial update for a stream: a new title, tags and a keep flag. The keep flag can only be set by
 * chaining and has no getter. Fields left unset stay null.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PatchStreamStateRequestBody implements Serializable {

  @SerializedName("title")
  String title = null;

  @SerializedName("tags")
  List<String> tags = null;

  /**
   * Boxed Boolean, so null means unset, which is distinct from false.
   */
  @SerializedName("keep")
  Boolean keep = null;

  public PatchStreamStateRequestBody title(String title) {
    this.title = title;
    return this;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public PatchStreamStateRequestBody tags(List<String> tags) {
    this.tags = tags;
    return this;
  }

  public List<String> getTags() {
    return tags;
  }

  public void setTags(List<String> tags) {
    this.tags = tags;
  }

  public PatchStreamStateRequestBody keep(Boolean keep) {
    this.keep = keep;
    return this;
  }
}
