/*
 * One entry of a story: id, type, processing state, media string, cover image, creation time, view
 * count and a viewed flag. Gson fills it from JSON, every field except type has a chaining setter
 * that returns this, and several also have void setters.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.threeten.bp.OffsetDateTime;

public class StoryItem implements Serializable {

  /**
   * The JSON state strings created and ready map to these constants; any other string leaves state
   * null, so callers must handle null as well as both values.
   */
  public enum StateEnum {
    @SerializedName("created")
    CREATED,
    @SerializedName("ready")
    READY
  }

  @SerializedName("id")
  String id = null;

  @SerializedName("type")
  String type = null;

  @SerializedName("state")
  StateEnum state = null;

  @SerializedName("media")
  String media = null;

  @SerializedName("coverImage")
  CoverImage coverImage = null;

  @SerializedName("createdAt")
  OffsetDateTime createdAt = null;

  /**
   * Boxed Integer that is null when the count is absent, so unboxing it to int throws
   * NullPointerException.
   */
  @SerializedName("viewCount")
  Integer viewCount = null;

  /**
   * A per-item flag, held separately from the Story's own viewedByUser field.
   */
  @SerializedName("viewedByUser")
  Boolean viewedByUser = null;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public StoryItem state(StateEnum state) {
    this.state = state;
    return this;
  }

  public StateEnum getState() {
    return state;
  }

  public void setState(StateEnum state) {
    this.state = state;
  }

  public StoryItem media(String media) {
    this.media = media;
    return this;
  }

  public String getMedia() {
    return media;
  }

  public void setMedia(String media) {
    this.media = media;
  }

  public StoryItem coverImage(CoverImage coverImage) {
    this.coverImage = coverImage;
    return this;
  }

  public CoverImage getCoverImage() {
    return coverImage;
  }

  public StoryItem createdAt(OffsetDateTime createdAt) {
    this.createdAt = createdAt;
    return this;
  }

  public OffsetDateTime getCreatedAt() {
    return createdAt;
  }

  public StoryItem viewCount(Integer viewCount) {
    this.viewCount = viewCount;
    return this;
  }

  public Integer getViewCount() {
    return viewCount;
  }

  public StoryItem viewedByUser(Boolean viewedByUser) {
    this.viewedByUser = viewedByUser;
    return this;
  }

  public Boolean isViewedByUser() {
    return viewedByUser;
  }
}
