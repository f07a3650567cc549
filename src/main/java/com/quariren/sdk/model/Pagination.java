/*
 * Position of a page as offset, limit and total, all boxed Longs; only offset has a getter, so the
 * other two are reachable only through package access.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Pagination implements Serializable {

  @SerializedName("offset")
  Long offset = null;

  @SerializedName("limit")
  Long limit = null;

  @SerializedName("total")
  Long total = null;

  public Long getOffset() {
    return offset;
  }
}
