/*
 * Holds the image URLs or paths as plain strings plus two timestamps for a user avatar, the type
 * that UserApi.deleteAvatar returns, with each field bound by Gson to the JSON key named in its
 * annotation. Every field starts null and is filled either by a void setter or by a same-named
 * chaining method that assigns and returns this, as in new Avatar().smallSquare(s).updatedAt(t).
 * equals and hashCode both cover all six fields, and toString builds a multi-line dump through
 * toIndentedString.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang3.ObjectUtils;
import org.threeten.bp.OffsetDateTime;

public class Avatar implements Serializable {
  
  /**
   * Gson reads and writes this field under the annotation's key, so renaming the Java field keeps
   * the JSON name, while editing the annotation changes what is sent and parsed.
   */
  @SerializedName("largeOriginal")
  String largeOriginal = null;
  
  @SerializedName("largeSquare")
  String largeSquare = null;
  
  @SerializedName("mediumSquare")
  String mediumSquare = null;
  
  @SerializedName("smallSquare")
  String smallSquare = null;
  
  @SerializedName("updatedAt")
  OffsetDateTime updatedAt = null;
  
  @SerializedName("uploadedAt")
  OffsetDateTime uploadedAt = null;

  /**
   * Returns the same instance rather than a copy, so a chain of these calls mutates one object.
   */
  public Avatar largeOriginal(String largeOriginal) {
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

  public Avatar largeSquare(String largeSquare) {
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

  public Avatar mediumSquare(String mediumSquare) {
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

  public Avatar smallSquare(String smallSquare) {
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

  public Avatar updatedAt(OffsetDateTime updatedAt) {
    this.updatedAt = updatedAt;
    return this;
  }

   /**
   * Get updatedAt
   * @return updatedAt
  **/
  public OffsetDateTime getUpdatedAt() {
    return updatedAt;
  }

  public void setUpdatedAt(OffsetDateTime updatedAt) {
    this.updatedAt = updatedAt;
  }

  public Avatar uploadedAt(OffsetDateTime uploadedAt) {
    this.uploadedAt = uploadedAt;
    return this;
  }

   /**
   * Get uploadedAt
   * @return uploadedAt
  **/
  public OffsetDateTime getUploadedAt() {
    return uploadedAt;
  }

  public void setUploadedAt(OffsetDateTime uploadedAt) {
    this.uploadedAt = uploadedAt;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means a subclass instance never equals an
    // Avatar, even with identical field values.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Avatar avatar = (Avatar) o;
    // ObjectUtils.equals treats two nulls as equal and a null against a value as unequal, so two
    // avatars both lacking uploadedAt still match.
    return ObjectUtils.equals(this.largeOriginal, avatar.largeOriginal) &&
        ObjectUtils.equals(this.largeSquare, avatar.largeSquare) &&
        ObjectUtils.equals(this.mediumSquare, avatar.mediumSquare) &&
        ObjectUtils.equals(this.smallSquare, avatar.smallSquare) &&
        ObjectUtils.equals(this.updatedAt, avatar.updatedAt) &&
        ObjectUtils.equals(this.uploadedAt, avatar.uploadedAt);
  }

  @Override
  public int hashCode() {
    // Hashes exactly the six fields equals compares, which keeps equal objects at equal hashes; a
    // null field contributes 0 to the combined value.
    return ObjectUtils.hashCodeMulti(largeOriginal, largeSquare, mediumSquare, smallSquare, updatedAt, uploadedAt);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Avatar {\n");
    
    sb.append("    largeOriginal: ").append(toIndentedString(largeOriginal)).append("\n");
    sb.append("    largeSquare: ").append(toIndentedString(largeSquare)).append("\n");
    sb.append("    mediumSquare: ").append(toIndentedString(mediumSquare)).append("\n");
    sb.append("    smallSquare: ").append(toIndentedString(smallSquare)).append("\n");
    sb.append("    updatedAt: ").append(toIndentedString(updatedAt)).append("\n");
    sb.append("    uploadedAt: ").append(toIndentedString(uploadedAt)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A field that was never set prints as the text null instead of throwing on toString.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four spaces so multi-line output lines up under its
    // label; for example "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }
}
