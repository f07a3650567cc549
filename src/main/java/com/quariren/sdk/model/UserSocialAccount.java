package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.threeten.bp.OffsetDateTime;

public class UserSocialAccount implements Serializable {

  public enum TypeEnum {
    @SerializedName("facebook")
    FACEBOOK,
    @SerializedName("twitter")
    TWITTER,
    @SerializedName("google")
    GOOGLE,
    @SerializedName("instagram")
    INSTAGRAM
  }

  @SerializedName("type")
  TypeEnum type = null;

  @SerializedName("socialId")
  String socialId = null;

  @SerializedName("socialAccessToken")
  String socialAccessToken = null;

  @SerializedName("socialAccessTokenExpireAt")
  OffsetDateTime socialAccessTokenExpireAt = null;

  public UserSocialAccount type(TypeEnum type) {
    this.type = type;
    return this;
  }

  public TypeEnum getType() {
    return type;
  }

  public void setType(TypeEnum type) {
    this.type = type;
  }

  public String getSocialId() {
    return socialId;
  }

  public String getSocialAccessToken() {
    return socialAccessToken;
  }

  public OffsetDateTime getSocialAccessTokenExpireAt() {
    return socialAccessTokenExpireAt;
  }
}
