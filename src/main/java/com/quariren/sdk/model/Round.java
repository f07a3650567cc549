/*
 * One round, with a string id and start and end times held as threetenbp OffsetDateTime values;
 * startedAt has no getter.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.threeten.bp.OffsetDateTime;

public class Round implements Serializable {

  @SerializedName("id")
  String id = null;

  @SerializedName("startedAt")
  OffsetDateTime startedAt = null;

  /**
   * Stays null when the JSON has no endedAt key.
   */
  @SerializedName("endedAt")
  OffsetDateTime endedAt = null;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public OffsetDateTime getEndedAt() {
    return endedAt;
  }
}
