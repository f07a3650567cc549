/*
 * Wraps one string under the JSON key image; the fluent image setter returns this, so calls can be
 * chained.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Base64Image implements Serializable {

  @SerializedName("image")
  String image = null;

  public Base64Image image(String image) {
    this.image = image;
    return this;
  }

  public String getImage() {
    return image;
  }
}
