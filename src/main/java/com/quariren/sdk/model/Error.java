/*
 * Error payload of an integer code and a message. Because the class is named Error, code in this
 * package that writes Error gets this type, and must write java.lang.Error in full to mean the
 * built-in class.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Error implements Serializable {

  /**
   * Boxed Integer; stays null when the payload carries no code.
   */
  @SerializedName("code")
  Integer code = null;

  @SerializedName("message")
  String message = null;

  public Error code(Integer code) {
    this.code = code;
    return this;
  }

  public Integer getCode() {
    return code;
  }

  public Error message(String message) {
    this.message = message;
    return this;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}
