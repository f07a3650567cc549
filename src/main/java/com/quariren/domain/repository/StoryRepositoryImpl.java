/*
 * Wraps the story endpoints of the API client so that each repository method makes exactly one
 * asynchronous Retrofit call and sends its result straight to the caller's callback. The API
 * instance comes from the authenticated base class through getApi(). No method keeps state between
 * calls. The caller's callback is enqueued directly, without the DelegatingCallback wrapper that
 * the stream and user repositories use.
 */
package com.quariren.domain.repository;

import com.quariren.domain.session.UserSession;
import com.quariren.sdk.api.StoryApi;
import com.quariren.sdk.model.Story;
import com.quariren.sdk.model.StoryItem;
import com.quariren.sdk.model.StoryList;
import com.quariren.sdk.model.UpdateStoryItemRequestBody;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Callback;

public class StoryRepositoryImpl extends AuthenticatedRepository<StoryApi> implements StoryRepository {

    /**
     * Every story listing asks for the first page with room for up to 1000 entries. No later page
     * is ever requested, so a listing holds at most 1000 stories.
     */
    private static final Long pageOffset = 0L;
    private static final Long pageLimit = 1000L;

    StoryRepositoryImpl(UserSession session) {
        super(session, StoryApi.class);
    }

    @Override
    public void getStory(Long userId, Callback<Story> callback) {
        getApi().getUserStory(userId).enqueue(callback);
    }

    @Override
    public void uploadStory(File file, String contentType, Callback<StoryItem> callback) {
        // The caller's content type string becomes the media type of the file body. The part is
        // then sent under the form field "story_file", with the file's own name as the file name.
        final RequestBody requestFile = RequestBody.create(MediaType.parse(contentType), file);
        final MultipartBody.Part body = MultipartBody.Part.createFormData("story_file", file.getName(),
                requestFile);
        getApi().addStoryItemFormData(body).enqueue(callback);
    }

    @Override
    public void deleteStory(String storyId, Callback<Void> callback) {
        getApi().deleteStoryItem(storyId).enqueue(callback);
    }

    @Override
    public void updateStory(String storyId, boolean viewedByUser, Callback<StoryItem> callback) {
        getApi().updateStoryItem(
                new UpdateStoryItemRequestBody().viewedByUser(viewedByUser), storyId
        ).enqueue(callback);
    }

    @Override
    public void getStories(ViewType viewType, Callback<StoryList> callback) {
        // Always sends the fixed offset 0 and limit 1000 defined above. The listing mode comes
        // from viewType.getValue().
        getApi().listStories(viewType.getValue(), pageOffset, pageLimit, null).enqueue(callback);
    }
}
