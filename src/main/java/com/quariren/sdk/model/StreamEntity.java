/*
 * The full stream record as read from JSON: identity, lifecycle state, owner, title and tags,
 * language and privacy strings, statistics, cover image, live and stored playback details,
 * metadata and deletion markers. Nested classes model the liveUrls, storedStream and metadata
 * objects. Equality and hashing use only the id, so instances with the same id match even when
 * their other fields differ.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.threeten.bp.OffsetDateTime;

public class StreamEntity implements Serializable {

  /**
   * Lifecycle values taken from the state key: created, live, stopped and stored. Any unknown
   * string leaves state null.
   */
  public enum StateEnum {
    @SerializedName("created")
    CREATED,
    @SerializedName("live")
    LIVE,
    @SerializedName("stopped")
    STOPPED,
    @SerializedName("stored")
    STORED
  }

  /**
   * The only input to equals and hashCode; changing it while the entity sits in a HashSet or is a
   * HashMap key leaves it under its old hash, so it can no longer be found.
   */
  @SerializedName("id")
  String id = null;

  @SerializedName("state")
  StateEnum state = null;

  @SerializedName("user")
  User user = null;

  @SerializedName("title")
  String title = null;

  @SerializedName("tags")
  List<String> tags = null;

  @SerializedName("language")
  String language = null;

  @SerializedName("privacy")
  String privacy = null;

  @SerializedName("statistics")
  StreamStatistics statistics = null;

  @SerializedName("coverImage")
  CoverImage coverImage = null;

  @SerializedName("liveUrls")
  LiveUrls liveUrls = null;

  @SerializedName("storedStream")
  StoredStream storedStream = null;

  @SerializedName("metadata")
  Metadata metadata = null;

  /**
   * A string under markedToDeleteBy that is independent of the deleted flag; nothing in this class
   * keeps the two in step.
   */
  @SerializedName("markedToDeleteBy")
  String markedToDeleteBy = null;

  /**
   * Boxed Boolean read through isDeleted; it can be null, so it must not be unboxed without a
   * check.
   */
  @SerializedName("deleted")
  Boolean deleted = null;

  @SerializedName("shortUrl")
  String shortUrl = null;

  @SerializedName("createdAt")
  OffsetDateTime createdAt = null;

  public StreamEntity id(String id) {
    this.id = id;
    return this;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public StreamEntity state(StateEnum state) {
    this.state = state;
    return this;
  }

  public StateEnum getState() {
    return state;
  }

  public void setState(StateEnum state) {
    this.state = state;
  }

  public StreamEntity user(User user) {
    this.user = user;
    return this;
  }

  public User getUser() {
    return user;
  }

  public void setUser(User user) {
    this.user = user;
  }

  public StreamEntity title(String title) {
    this.title = title;
    return this;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public StreamEntity tags(List<String> tags) {
    this.tags = tags;
    return this;
  }

  public List<String> getTags() {
    return tags;
  }

  public void setTags(List<String> tags) {
    this.tags = tags;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public String getPrivacy() {
    return privacy;
  }

  public StreamStatistics getStatistics() {
    return statistics;
  }

  public void setStatistics(StreamStatistics statistics) {
    this.statistics = statistics;
  }

  public CoverImage getCoverImage() {
    return coverImage;
  }

  public LiveUrls getLiveUrls() {
    return liveUrls;
  }

  public StoredStream getStoredStream() {
    return storedStream;
  }

  public Metadata getMetadata() {
    return metadata;
  }

  public StreamEntity markedToDeleteBy(String markedToDeleteBy) {
    this.markedToDeleteBy = markedToDeleteBy;
    return this;
  }

  public String getMarkedToDeleteBy() {
    return markedToDeleteBy;
  }

  public void setMarkedToDeleteBy(String markedToDeleteBy) {
    this.markedToDeleteBy = markedToDeleteBy;
  }

  public Boolean isDeleted() {
    return deleted;
  }

  public void setDeleted(Boolean deleted) {
    this.deleted = deleted;
  }

  public String getShortUrl() {
    return shortUrl;
  }

  public OffsetDateTime getCreatedAt() {
    return createdAt;
  }

  /** A stream is one stream whatever its state or statistics: the lists find, update and drop entries by id. */
  @Override
  public boolean equals(Object o) {
    // Any two entities with equal non-null ids are equal: for example, two entities with id "s1"
    // but states LIVE and STOPPED. An entity with a null id equals only itself, and instanceof
    // also admits subclasses.
    return this == o || (o instanceof StreamEntity && id != null && id.equals(((StreamEntity) o).id));
  }

  @Override
  public int hashCode() {
    // A null id hashes to 0, which stays consistent with equals because such entities equal only
    // themselves; equal ids give equal String hashes, so the equals contract holds.
    return id != null ? id.hashCode() : 0;
  }

  /**
   * Wraps the zixiParams object found under the liveUrls key; the field stays null when that
   * object is missing.
   */
  public static class LiveUrls implements Serializable {
    @SerializedName("zixiParams")
    ZixiParams zixiParams = null;

    public ZixiParams getZixiParams() {
      return zixiParams;
    }
  }

  /**
   * Host, port and channel name for a Zixi connection; port is a boxed Integer and may be null.
   */
  public static class ZixiParams implements Serializable {
    @SerializedName("hostname")
    String hostname = null;

    @SerializedName("port")
    Integer port = null;

    @SerializedName("channelName")
    String channelName = null;

    public String getHostname() {
      return hostname;
    }

    public Integer getPort() {
      return port;
    }

    public String getChannelName() {
      return channelName;
    }
  }

  /**
   * Wraps vodUrl, the address string of the stored stream.
   */
  public static class StoredStream implements Serializable {
    @SerializedName("vodUrl")
    String vodUrl = null;

    public String getVodUrl() {
      return vodUrl;
    }
  }

  /**
   * Wraps liveAt, a timestamp held separately from the stream's createdAt.
   */
  public static class Metadata implements Serializable {
    @SerializedName("liveAt")
    OffsetDateTime liveAt = null;

    public OffsetDateTime getLiveAt() {
      return liveAt;
    }
  }
}
