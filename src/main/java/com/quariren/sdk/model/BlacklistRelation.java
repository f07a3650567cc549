/*
 * Pairs a compact user with how that user is listed, block or mute, as Gson reads it from JSON or
 * writes it out.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BlacklistRelation implements Serializable {

  /**
   * Gson maps the JSON strings block and mute to these constants; any other string leaves type
   * null.
   */
  public enum TypeEnum {
    @SerializedName("block")
    BLOCK,
    @SerializedName("mute")
    MUTE
  }

  @SerializedName("type")
  TypeEnum type = null;

  @SerializedName("user")
  CompactUser user = null;

  public TypeEnum getType() {
    return type;
  }

  public void setType(TypeEnum type) {
    this.type = type;
  }

  public CompactUser getUser() {
    return user;
  }

  public void setUser(CompactUser user) {
    this.user = user;
  }
}
