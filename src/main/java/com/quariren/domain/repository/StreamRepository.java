/*
 * Declares the stream operations. Each network method takes a Retrofit callback that receives the
 * asynchronous result, and two methods record and query locally which streams were viewed.
 * Factory.create is the way to obtain an instance, bound to a session. Because the interface
 * extends ApiProvider, callers can also reach the raw StreamApi, which the user repository uses to
 * query streams directly.
 */
package com.quariren.domain.repository;

import android.support.annotation.Size;

import com.quariren.domain.session.UserSession;
import com.quariren.sdk.api.StreamApi;
import com.quariren.sdk.model.CoverImage;
import com.quariren.sdk.model.CreateStreamEntity;
import com.quariren.sdk.model.DonorsListResponse;
import com.quariren.sdk.model.StreamEntity;
import com.quariren.sdk.model.StreamListResponse;

import java.util.List;

import retrofit2.Callback;

public interface StreamRepository extends ApiProvider<StreamApi> {

    /**
     * Interface fields are implicitly public, static and final, so these are shared constants: a
     * page size of 500 and an id that holds null.
     */
    Long maxPageSize = 500L;
    Long emptyId = null;

    void listStreams(List<String> followersUids, List<String> promoUserIds, Long offset,
                     Long limit, Callback<StreamListResponse> callback);

    void listFeaturedStreams(final List<String> followersUids, List<String> promoUids, Long offset,
                             Long limit, Callback<StreamListResponse> callback);

    void listStreamsByRegistration(List<String> followersUids, List<String> promoUids,
                                   Long offset, Long limit, Callback<StreamListResponse> callback);

    void getStream(String streamId, Callback<StreamEntity> callback);

    void createStream(String title, List<String> tags, @Size(min = 1) Long deviceId,
                      Callback<CreateStreamEntity> callback);

    void modifyStream(String streamId, String title, List<String> tags,
                      Callback<StreamEntity> callback);

    void keepStream(String streamId, Callback<StreamEntity> callback);

    void deleteStream(String streamId, Callback<Void> callback);

    void uploadCoverImage(String streamId, byte[] imageBytes, Callback<CoverImage> callback);

    void updateWhitelist(String streamId, List<Long> updatedIds, Callback<Void> callback);

    void reportStream(String streamId, Callback<Void> callback);

    void getDonors(String streamId, Callback<DonorsListResponse> callback);

    /**
     * The implementation answers these two methods from a shared in-memory registry, with no
     * network call.
     */
    void cacheStream(StreamEntity stream);

    boolean isStreamCached(StreamEntity stream);

    class Factory {

        /**
         * Each call builds a new implementation for the given session, so separate results share
         * nothing of their own.
         */
        public static StreamRepository create(UserSession session) {
            return new StreamRepositoryImpl(session);
        }
    }
}
