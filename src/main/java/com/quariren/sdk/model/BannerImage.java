/*
 * Holds four string fields for a banner image, the type BoosterGame keeps in its bannerImage
 * field, each mapped by Gson to the JSON key in its annotation. Fields start null and are set by
 * void setters or by chaining methods that assign and return this. equals, hashCode and toString
 * cover all four fields, so BoosterGame's own equality and printing depend on them.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang3.ObjectUtils;

public class BannerImage implements Serializable {
  
  /**
   * Stays null when the JSON lacks this key, so readers must check before using the string.
   */
  @SerializedName("largeOriginal")
  String largeOriginal = null;
  
  @SerializedName("largeSquare")
  String largeSquare = null;
  
  @SerializedName("mediumSquare")
  String mediumSquare = null;
  
  @SerializedName("smallSquare")
  String smallSquare = null;

  /**
   * Mutates and returns this instance, letting calls chain like new
   * BannerImage().largeSquare(a).smallSquare(b).
   */
  public BannerImage largeOriginal(String largeOriginal) {
    this.largeOriginal = largeOriginal;
    return this;
  }

   /**
   * Get largeOriginal
   * @return largeOriginal
  **/
  public String getLargeOriginal() {
    return largeOriginal;
  }

  public void setLargeOriginal(String largeOriginal) {
    this.largeOriginal = largeOriginal;
  }

  public BannerImage largeSquare(String largeSquare) {
    this.largeSquare = largeSquare;
    return this;
  }

   /**
   * Get largeSquare
   * @return largeSquare
  **/
  public String getLargeSquare() {
    return largeSquare;
  }

  public void setLargeSquare(String largeSquare) {
    this.largeSquare = largeSquare;
  }

  public BannerImage mediumSquare(String mediumSquare) {
    this.mediumSquare = mediumSquare;
    return this;
  }

   /**
   * Get mediumSquare
   * @return mediumSquare
  **/
  public String getMediumSquare() {
    return mediumSquare;
  }

  public void setMediumSquare(String mediumSquare) {
    this.mediumSquare = mediumSquare;
  }

  public BannerImage smallSquare(String smallSquare) {
    this.smallSquare = smallSquare;
    return this;
  }

   /**
   * Get smallSquare
   * @return smallSquare
  **/
  public String getSmallSquare() {
    return smallSquare;
  }

  public void setSmallSquare(String smallSquare) {
    this.smallSquare = smallSquare;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // A null argument or any other runtime class, subclasses included, is unequal.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    BannerImage bannerImage = (BannerImage) o;
    // ObjectUtils.equals lets two null fields count as equal instead of throwing.
    return ObjectUtils.equals(this.largeOriginal, bannerImage.largeOriginal) &&
        ObjectUtils.equals(this.largeSquare, bannerImage.largeSquare) &&
        ObjectUtils.equals(this.mediumSquare, bannerImage.mediumSquare) &&
        ObjectUtils.equals(this.smallSquare, bannerImage.smallSquare);
  }

  @Override
  public int hashCode() {
    // Uses the same four fields as equals so equal banners always hash alike.
    return ObjectUtils.hashCodeMulti(largeOriginal, largeSquare, mediumSquare, smallSquare);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class BannerImage {\n");
    
    sb.append("    largeOriginal: ").append(toIndentedString(largeOriginal)).append("\n");
    sb.append("    largeSquare: ").append(toIndentedString(largeSquare)).append("\n");
    sb.append("    mediumSquare: ").append(toIndentedString(mediumSquare)).append("\n");
    sb.append("    smallSquare: ").append(toIndentedString(smallSquare)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Shifts continuation lines right by four spaces, so "x\ny" prints as "x\n    y" beneath its
    // label.
    return o.toString().replace("\n", "\n    ");
  }
}
