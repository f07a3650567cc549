/*
 * Request body holding a list of user ids under the userIds key, set by chaining; the list is
 * stored as given, not copied.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StreamWhitelistEntity implements Serializable {

  @SerializedName("userIds")
  List<Long> userIds = null;

  public StreamWhitelistEntity userIds(List<Long> userIds) {
    this.userIds = userIds;
    return this;
  }
}
