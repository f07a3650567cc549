/*
 * Five image variants, keyed by size and crop, stored as strings and shared by stories and streams
 * through their coverImage field. Gson reads each variant independently, so any of them may be
 * null while the others are set.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CoverImage implements Serializable {

  @SerializedName("largeOriginal")
  String largeOriginal = null;

  @SerializedName("largeSquare")
  String largeSquare = null;

  @SerializedName("mediumSquare")
  String mediumSquare = null;

  /**
   * Has a getter but no setter, so apart from JSON reading it can only be written by code in this
   * package, where the field is visible.
   */
  @SerializedName("smallOriginal")
  String smallOriginal = null;

  @SerializedName("smallSquare")
  String smallSquare = null;

  public String getLargeOriginal() {
    return largeOriginal;
  }

  public void setLargeOriginal(String largeOriginal) {
    this.largeOriginal = largeOriginal;
  }

  public String getLargeSquare() {
    return largeSquare;
  }

  public void setLargeSquare(String largeSquare) {
    this.largeSquare = largeSquare;
  }

  public String getMediumSquare() {
    return mediumSquare;
  }

  public void setMediumSquare(String mediumSquare) {
    this.mediumSquare = mediumSquare;
  }

  public String getSmallOriginal() {
    return smallOriginal;
  }

  public String getSmallSquare() {
    return smallSquare;
  }

  public void setSmallSquare(String smallSquare) {
    this.smallSquare = smallSquare;
  }
}
