package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserStatistics implements Serializable {

  @SerializedName("totalStreams")
  Integer totalStreams = null;

  @SerializedName("totalLiveViews")
  Integer totalLiveViews = null;

  @SerializedName("totalVodViews")
  Integer totalVodViews = null;

  @SerializedName("totalFollowerUsers")
  Integer totalFollowerUsers = null;

  @SerializedName("totalFollowedUsers")
  Integer totalFollowedUsers = null;

  @SerializedName("totalComments")
  Integer totalComments = null;

  @SerializedName("totalLikes")
  Integer totalLikes = null;

  public UserStatistics totalStreams(Integer totalStreams) {
    this.totalStreams = totalStreams;
    return this;
  }

  public Integer getTotalStreams() {
    return totalStreams;
  }

  public void setTotalStreams(Integer totalStreams) {
    this.totalStreams = totalStreams;
  }

  public UserStatistics totalLiveViews(Integer totalLiveViews) {
    this.totalLiveViews = totalLiveViews;
    return this;
  }

  public Integer getTotalLiveViews() {
    return totalLiveViews;
  }

  public void setTotalLiveViews(Integer totalLiveViews) {
    this.totalLiveViews = totalLiveViews;
  }

  public UserStatistics totalVodViews(Integer totalVodViews) {
    this.totalVodViews = totalVodViews;
    return this;
  }

  public Integer getTotalVodViews() {
    return totalVodViews;
  }

  public void setTotalVodViews(Integer totalVodViews) {
    this.totalVodViews = totalVodViews;
  }

  public UserStatistics totalFollowerUsers(Integer totalFollowerUsers) {
    this.totalFollowerUsers = totalFollowerUsers;
    return this;
  }

  public Integer getTotalFollowerUsers() {
    return totalFollowerUsers;
  }

  public void setTotalFollowerUsers(Integer totalFollowerUsers) {
    this.totalFollowerUsers = totalFollowerUsers;
  }

  public UserStatistics totalFollowedUsers(Integer totalFollowedUsers) {
    this.totalFollowedUsers = totalFollowedUsers;
    return this;
  }

  public Integer getTotalFollowedUsers() {
    return totalFollowedUsers;
  }

  public UserStatistics totalComments(Integer totalComments) {
    this.totalComments = totalComments;
    return this;
  }

  public Integer getTotalComments() {
    return totalComments;
  }

  public void setTotalComments(Integer totalComments) {
    this.totalComments = totalComments;
  }

  public UserStatistics totalLikes(Integer totalLikes) {
    this.totalLikes = totalLikes;
    return this;
  }

  public Integer getTotalLikes() {
    return totalLikes;
  }

  public void setTotalLikes(Integer totalLikes) {
    this.totalLikes = totalLikes;
  }
}
