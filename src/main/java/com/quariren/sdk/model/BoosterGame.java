/*
 * Carries one booster game record as Gson maps it from JSON: start and end times, an enabled flag,
 * an id, a nested BannerImage, lists of participation criteria and rounds, and reward and score
 * type values. Each field is set through a void setter or a chaining method that returns this, and
 * the two list fields also have add methods that create an ArrayList on first use. equals and
 * hashCode take in all ten fields, so equality also depends on the element types' own equals.
 * toString nests each member's output and relies on toIndentedString to indent multi-line
 * children.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.threeten.bp.OffsetDateTime;

public class BoosterGame implements Serializable {
  
  @SerializedName("bannerImage")
  BannerImage bannerImage = null;
  
  @SerializedName("enabled")
  Boolean enabled = null;
  
  @SerializedName("endedAt")
  OffsetDateTime endedAt = null;
  
  @SerializedName("id")
  String id = null;
  
  /**
   * Stays null, not empty, when unset or when the JSON omits the key, so callers must check for
   * null before iterating.
   */
  @SerializedName("participationCriteria")
  List<ParticipationCriterion> participationCriteria = null;
  
  @SerializedName("rewardType")
  BoosterGameRewardTypeProperty rewardType = null;
  
  /**
   * Kept as an unparsed string; nothing in this class converts it to a length of time.
   */
  @SerializedName("roundDuration")
  String roundDuration = null;
  
  @SerializedName("rounds")
  List<Round> rounds = null;
  
  @SerializedName("scoreType")
  BoosterGameScoreTypeProperty scoreType = null;
  
  @SerializedName("startedAt")
  OffsetDateTime startedAt = null;

  public BoosterGame bannerImage(BannerImage bannerImage) {
    this.bannerImage = bannerImage;
    return this;
  }

   /**
   * Get bannerImage
   * @return bannerImage
  **/
  public BannerImage getBannerImage() {
    return bannerImage;
  }

  public void setBannerImage(BannerImage bannerImage) {
    this.bannerImage = bannerImage;
  }

  public BoosterGame enabled(Boolean enabled) {
    this.enabled = enabled;
    return this;
  }

   /**
   * Get enabled
   * @return enabled
  **/
  public Boolean isEnabled() {
    // Returns the boxed Boolean, which is null when never set; unboxing that into a boolean throws
    // NullPointerException.
    return enabled;
  }

  public void setEnabled(Boolean enabled) {
    this.enabled = enabled;
  }

  public BoosterGame endedAt(OffsetDateTime endedAt) {
    this.endedAt = endedAt;
    return this;
  }

   /**
   * Get endedAt
   * @return endedAt
  **/
  public OffsetDateTime getEndedAt() {
    return endedAt;
  }

  public void setEndedAt(OffsetDateTime endedAt) {
    this.endedAt = endedAt;
  }

  public BoosterGame id(String id) {
    this.id = id;
    return this;
  }

   /**
   * Get id
   * @return id
  **/
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  /**
   * Stores the caller's list itself rather than a copy, so later changes to that list show up
   * here, in equals and in hashCode.
   */
  public BoosterGame participationCriteria(List<ParticipationCriterion> participationCriteria) {
    this.participationCriteria = participationCriteria;
    return this;
  }

  /**
   * Creates an ArrayList only when the field is still null, then appends; otherwise it adds to
   * whatever list is held, including one passed in earlier. On a fresh object, two calls leave a
   * list of size 2 in call order.
   */
  public BoosterGame addParticipationCriteriaItem(ParticipationCriterion participationCriteriaItem) {
    if (this.participationCriteria == null) {
      this.participationCriteria = new ArrayList<ParticipationCriterion>();
    }
    this.participationCriteria.add(participationCriteriaItem);
    return this;
  }

   /**
   * Get participationCriteria
   * @return participationCriteria
  **/
  public List<ParticipationCriterion> getParticipationCriteria() {
    // Returns the live list, not a copy, or null if nothing was set or added.
    return participationCriteria;
  }

  public void setParticipationCriteria(List<ParticipationCriterion> participationCriteria) {
    this.participationCriteria = participationCriteria;
  }

  public BoosterGame rewardType(BoosterGameRewardTypeProperty rewardType) {
    this.rewardType = rewardType;
    return this;
  }

   /**
   * Get rewardType
   * @return rewardType
  **/
  public BoosterGameRewardTypeProperty getRewardType() {
    return rewardType;
  }

  public void setRewardType(BoosterGameRewardTypeProperty rewardType) {
    this.rewardType = rewardType;
  }

  public BoosterGame roundDuration(String roundDuration) {
    this.roundDuration = roundDuration;
    return this;
  }

   /**
   * Get roundDuration
   * @return roundDuration
  **/
  public String getRoundDuration() {
    return roundDuration;
  }

  public void setRoundDuration(String roundDuration) {
    this.roundDuration = roundDuration;
  }

  public BoosterGame rounds(List<Round> rounds) {
    this.rounds = rounds;
    return this;
  }

  /**
   * Same lazy creation and append as addParticipationCriteriaItem, applied to the rounds list.
   */
  public BoosterGame addRoundsItem(Round roundsItem) {
    if (this.rounds == null) {
      this.rounds = new ArrayList<Round>();
    }
    this.rounds.add(roundsItem);
    return this;
  }

   /**
   * Get rounds
   * @return rounds
  **/
  public List<Round> getRounds() {
    return rounds;
  }

  public void setRounds(List<Round> rounds) {
    this.rounds = rounds;
  }

  public BoosterGame scoreType(BoosterGameScoreTypeProperty scoreType) {
    this.scoreType = scoreType;
    return this;
  }

   /**
   * Get scoreType
   * @return scoreType
  **/
  public BoosterGameScoreTypeProperty getScoreType() {
    return scoreType;
  }

  public void setScoreType(BoosterGameScoreTypeProperty scoreType) {
    this.scoreType = scoreType;
  }

  public BoosterGame startedAt(OffsetDateTime startedAt) {
    this.startedAt = startedAt;
    return this;
  }

   /**
   * Get startedAt
   * @return startedAt
  **/
  public OffsetDateTime getStartedAt() {
    return startedAt;
  }

  public void setStartedAt(OffsetDateTime startedAt) {
    this.startedAt = startedAt;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    BoosterGame boosterGame = (BoosterGame) o;
    // Lists compare element by element in order, so the same rounds in a different order make two
    // games unequal; the banner compares by its four fields.
    return ObjectUtils.equals(this.bannerImage, boosterGame.bannerImage) &&
        ObjectUtils.equals(this.enabled, boosterGame.enabled) &&
        ObjectUtils.equals(this.endedAt, boosterGame.endedAt) &&
        ObjectUtils.equals(this.id, boosterGame.id) &&
        ObjectUtils.equals(this.participationCriteria, boosterGame.participationCriteria) &&
        ObjectUtils.equals(this.rewardType, boosterGame.rewardType) &&
        ObjectUtils.equals(this.roundDuration, boosterGame.roundDuration) &&
        ObjectUtils.equals(this.rounds, boosterGame.rounds) &&
        ObjectUtils.equals(this.scoreType, boosterGame.scoreType) &&
        ObjectUtils.equals(this.startedAt, boosterGame.startedAt);
  }

  @Override
  public int hashCode() {
    // Covers the same ten fields as equals; because lists are held by reference, adding an item
    // after a game is stored in a HashSet changes its hash and can make it unfindable there.
    return ObjectUtils.hashCodeMulti(bannerImage, enabled, endedAt, id, participationCriteria, rewardType, roundDuration, rounds, scoreType, startedAt);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class BoosterGame {\n");
    
    sb.append("    bannerImage: ").append(toIndentedString(bannerImage)).append("\n");
    sb.append("    enabled: ").append(toIndentedString(enabled)).append("\n");
    sb.append("    endedAt: ").append(toIndentedString(endedAt)).append("\n");
    sb.append("    id: ").append(toIndentedString(id)).append("\n");
    sb.append("    participationCriteria: ").append(toIndentedString(participationCriteria)).append("\n");
    sb.append("    rewardType: ").append(toIndentedString(rewardType)).append("\n");
    sb.append("    roundDuration: ").append(toIndentedString(roundDuration)).append("\n");
    sb.append("    rounds: ").append(toIndentedString(rounds)).append("\n");
    sb.append("    scoreType: ").append(toIndentedString(scoreType)).append("\n");
    sb.append("    startedAt: ").append(toIndentedString(startedAt)).append("\n");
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
    // Indents the continuation lines of nested output, such as the bannerImage's multi-line
    // toString, by four spaces so it sits under its label.
    return o.toString().replace("\n", "\n    ");
  }
}
