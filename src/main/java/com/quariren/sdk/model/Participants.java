/*
 * Wraps the data list of ParticipantRoundScore entries; it has no pagination block, and the list
 * is null when the key is absent.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Participants implements Serializable {

  @SerializedName("data")
  List<ParticipantRoundScore> data = null;

  public List<ParticipantRoundScore> getData() {
    return data;
  }

  public void setData(List<ParticipantRoundScore> data) {
    this.data = data;
  }
}
