/*
 * One page of blacklist relations, together with the pagination block that places the page; data
 * and pagination are each null when their key is missing.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PagedBlacklistRelations implements Serializable {

  @SerializedName("data")
  List<BlacklistRelation> data = null;

  @SerializedName("pagination")
  Pagination pagination = null;

  public List<BlacklistRelation> getData() {
    return data;
  }

  public void setData(List<BlacklistRelation> data) {
    this.data = data;
  }

  public Pagination getPagination() {
    return pagination;
  }
}
