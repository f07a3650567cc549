/*
 * Request body that carries only an email, set by the chaining email(...) method; the class has no
 * getter.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ForgottenPasswordTokensRequestBody implements Serializable {

  @SerializedName("email")
  String email = null;

  public ForgottenPasswordTokensRequestBody email(String email) {
    this.email = email;
    return this;
  }
}
