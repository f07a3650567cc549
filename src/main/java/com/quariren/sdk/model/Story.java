/*
 * Groups one user's story items with a flag for whether the story was viewed. Items can be
 * replaced wholesale through setItems or appended one at a time.
 */
package com.quariren.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Story implements Serializable {

  @SerializedName("user")
  User user = null;

  @SerializedName("items")
  List<StoryItem> items = null;

  @SerializedName("viewedByUser")
  Boolean viewedByUser = null;

  public User getUser() {
    return user;
  }

  public void setUser(User user) {
    this.user = user;
  }

  public List<StoryItem> getItems() {
    return items;
  }

  public void setItems(List<StoryItem> items) {
    this.items = items;
  }

  /**
   * Creates the ArrayList on first use, so appending works on a story whose items were never set;
   * null entries are accepted. If setItems was given a fixed-size or unmodifiable list, add
   * throws.
   */
  public Story addItemsItem(StoryItem itemsItem) {
    if (this.items == null) {
      this.items = new ArrayList<>();
    }
    this.items.add(itemsItem);
    return this;
  }

  public Story viewedByUser(Boolean viewedByUser) {
    this.viewedByUser = viewedByUser;
    return this;
  }

  public Boolean isViewedByUser() {
    return viewedByUser;
  }
}
