/*
 * A participant's result in one round: ranking position, score value, reward value and the compact
 * user. All the numbers are boxed and read-only, filled from JSON, and only the user has a setter.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ParticipantRoundScore implements Serializable {

  @SerializedName("position")
  Integer position = null;

  /**
   * Float rather than Double, so values keep only about seven significant digits.
   */
  @SerializedName("scoreValue")
  Float scoreValue = null;

  @SerializedName("rewardValue")
  Float rewardValue = null;

  @SerializedName("user")
  CompactUser user = null;

  public Integer getPosition() {
    return position;
  }

  public Float getScoreValue() {
    return scoreValue;
  }

  public Float getRewardValue() {
    return rewardValue;
  }

  public CompactUser getUser() {
    return user;
  }

  public void setUser(CompactUser user) {
    this.user = user;
  }
}
