package com.quariren.domain.repository;

import com.quariren.domain.session.UserSession;
import com.quariren.sdk.api.StoryApi;
import com.quariren.sdk.model.Story;
import com.quariren.sdk.model.StoryItem;
import com.quariren.sdk.model.StoryList;

import java.io.File;

/**
 * Repository for handling requests to the {@link StoryApi}.
 */
public interface StoryRepository extends ApiProvider<StoryApi> {
  /**
   * Types of viewers.
   */
  enum ViewType {
    /**
     * Each constant carries the value sent in requests, e.g. FOLLOWERS carries "followers".
     */
    ALL("all"), FOLLOWERS("followers");

    /**
     * Set once by the constructor and never changed afterwards.
     */
    private String value;

    ViewType(String v) {
      value = v;
    }

    public String getValue() {
      return value;
    }

    /**
     * Returns the request value rather than the constant name, so string conversion yields "all"
     * or "followers".
     */
    @Override public String toString() {
      return String.valueOf(value);
    }
  }

  /**
   * Uploads a story.
   *
   * @param file the file to be uploaded
   * @param description the story's description
   * @param callback the callback for the response status
   */
  void uploadStory(File file,
      String description,
      retrofit2.Callback<StoryItem> callback);

  /**
   * Returns a list of stories. Can be filtered.
   *
   * @param viewType the viewer type. Only stories with this viewer type will be retrieved
   * @param callback the callback for the response status
   */
  void getStories(ViewType viewType, retrofit2.Callback<StoryList> callback);

  /**
   * Returns a specific story.
   *
   * @param id the story's id
   * @param callback the callback for the response status
   */
  void getStory(Long id, retrofit2.Callback<Story> callback);

  /**
   * Deletes the story with the specified id.
   *
   * @param id the story's id
   * @param callback the callback for the response status
   */
  void deleteStory(String id, retrofit2.Callback<Void> callback);

  /**
   * Updates the visibility of a story.
   *
   * @param isVisible how the story should change visibility
   * @param callback the callback for the response status
   */
  void updateStory(String id,
      boolean isVisible,
      retrofit2.Callback<StoryItem> callback);

  /**
   * Factory for creating a {@link StoryRepository} object. Uses {@link StoryRepositoryImpl} as
   * implementation.
   */
  class Factory {

    /**
     * Creates a {@link StoryRepository}.
     *
     * @param userSession the user's session information
     * @return the created {@link StoryRepository}
     */
    public static StoryRepository create(UserSession userSession) {
      // Each call builds a new StoryRepositoryImpl for the given session; instances are not shared
      // between callers.
      return new StoryRepositoryImpl(userSession);
    }
  }
}
