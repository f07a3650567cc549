/*
 * Declares Retrofit calls for stories: uploading, patching and deleting story items, and reading
 * one user's story or a paged list of stories. Story item ids are strings and user ids are longs.
 * The delete call returns Call<Void>, so its result lies only in the HTTP status.
 */
package com.quariren.sdk.api;

import com.quariren.sdk.model.Story;
import com.quariren.sdk.model.StoryItem;
import com.quariren.sdk.model.StoryList;
import com.quariren.sdk.model.UpdateStoryItemRequestBody;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The upload takes a prebuilt MultipartBody.Part that carries its own part name and headers. In
 * listStories, a null view, offset or limit is omitted, and each orderBy entry is sent as a
 * separate orderBy[] parameter.
 */
public interface StoryApi {
    /**
     * Adds a new story item, uploaded as a multipart part.
     */
    @Multipart
    @POST("story-api/story-items")
    Call<StoryItem> addStoryItemFormData(@Part MultipartBody.Part storyItemBinary);

    /**
     * Deletes the story item by id
     */
    @DELETE("story-api/story-items/{storyItemId}")
    Call<Void> deleteStoryItem(@Path("storyItemId") String storyItemId);

    /**
     * Returns that user's story.
     */
    @GET("story-api/stories/{userId}")
    Call<Story> getUserStory(@Path("userId") Long userId);

    /**
     * Lists stories.
     */
    @GET("story-api/stories")
    Call<StoryList> listStories(@Query("view") String view, @Query("offset") Long offset, @Query("limit") Long limit, @Query("orderBy[]") List<String> orderBy);

    /**
     * Updates/patches the story item.
     */
    @Headers("Content-Type:application/json")
    @PATCH("story-api/story-items/{storyItemId}")
    Call<StoryItem> updateStoryItem(@Body UpdateStoryItemRequestBody body, @Path("storyItemId") String storyItemId);

}
