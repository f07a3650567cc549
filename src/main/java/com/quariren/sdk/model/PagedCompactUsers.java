/*
 * One page of compact users with its pagination block, the same shape as PagedBlacklistRelations;
 * pagination stays null when its key is absent.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PagedCompactUsers implements Serializable {

  @SerializedName("data")
  List<CompactUser> data = null;

  @SerializedName("pagination")
  Pagination pagination = null;

  public List<CompactUser> getData() {
    return data;
  }

  public void setData(List<CompactUser> data) {
    this.data = data;
  }

  public Pagination getPagination() {
    return pagination;
  }
}
