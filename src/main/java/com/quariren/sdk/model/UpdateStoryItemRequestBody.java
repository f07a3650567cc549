package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpdateStoryItemRequestBody implements Serializable {

  @SerializedName("viewedByUser")
  Boolean viewedByUser = null;

  public UpdateStoryItemRequestBody viewedByUser(Boolean viewedByUser) {
    this.viewedByUser = viewedByUser;
    return this;
  }

  public Boolean isViewedByUser() {
    return viewedByUser;
  }
}
