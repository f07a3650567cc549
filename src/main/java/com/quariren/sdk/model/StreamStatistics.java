/*
 * Counters for one stream: live views, VOD views, comments, likes and gems, each a boxed Integer
 * with a getter and a void setter.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StreamStatistics implements Serializable {

  /**
   * Boxed, so a counter missing from the JSON is null rather than 0; add or compare only after a
   * null check, since unboxing null throws.
   */
  @SerializedName("totalLiveViews")
  Integer totalLiveViews = null;

  @SerializedName("totalVodViews")
  Integer totalVodViews = null;

  @SerializedName("totalComments")
  Integer totalComments = null;

  @SerializedName("totalLikes")
  Integer totalLikes = null;

  /**
   * Integer caps each count at 2,147,483,647, and a larger JSON value makes Gson fail to parse.
   */
  @SerializedName("totalGems")
  Integer totalGems = null;

  public Integer getTotalLiveViews() {
    return totalLiveViews;
  }

  public void setTotalLiveViews(Integer totalLiveViews) {
    this.totalLiveViews = totalLiveViews;
  }

  public Integer getTotalVodViews() {
    return totalVodViews;
  }

  public void setTotalVodViews(Integer totalVodViews) {
    this.totalVodViews = totalVodViews;
  }

  public Integer getTotalComments() {
    return totalComments;
  }

  public void setTotalComments(Integer totalComments) {
    this.totalComments = totalComments;
  }

  public Integer getTotalLikes() {
    return totalLikes;
  }

  public void setTotalLikes(Integer totalLikes) {
    this.totalLikes = totalLikes;
  }

  public Integer getTotalGems() {
    return totalGems;
  }

  public void setTotalGems(Integer totalGems) {
    this.totalGems = totalGems;
  }
}
