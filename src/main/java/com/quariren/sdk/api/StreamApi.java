/*
 * Declares Retrofit calls for streams: creating, reading, modifying and deleting a stream,
 * attaching a base64 cover image, filing a report, managing the whitelist, and querying lists,
 * counts and statistics. JSON bodies pass through the Gson converter from ApiClient, so their
 * date-time fields follow JsonConfig's OffsetDateTimeAdapter. The whitelist is read and written as
 * one entity and sent with PUT, which under HTTP semantics replaces the stored resource. To add
 * one user, a caller should therefore fetch the current list, extend it and send all of it back.
 */
package com.quariren.sdk.api;

import com.quariren.sdk.model.Base64Image;
import com.quariren.sdk.model.CoverImage;
import com.quariren.sdk.model.CreateStreamEntity;
import com.quariren.sdk.model.NewStreamRequestBody;
import com.quariren.sdk.model.PatchStreamStateRequestBody;
import com.quariren.sdk.model.StreamCountsResponse;
import com.quariren.sdk.model.StreamEntity;
import com.quariren.sdk.model.StreamListResponse;
import com.quariren.sdk.model.StreamStatistics;
import com.quariren.sdk.model.StreamWhitelistEntity;

import java.util.List;

import org.threeten.bp.OffsetDateTime;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * In streamList and streamCounts, every List argument expands into repeated parameters, one per
 * element, and scope repeats under its plain name with no brackets. Any null argument, whether a
 * list or a scalar, is left out of the query. addImage and modifyWhitelistedUsers take the body
 * first and the path id second, which is the reverse of modify.
 */
public interface StreamApi {
    /**
     * Add cover image to a stream
     */
    @Headers("Content-Type:application/json")
    @POST("stream-api/streams/{streamId}/cover-image")
    Call<CoverImage> addImage(@Body Base64Image image, @Path("streamId") String streamId);

    /**
     * Add a report for a stream
     */
    @POST("stream-api/streams/{streamId}/reports")
    Call<Void> addReport(@Path("streamId") String streamId);

    /**
     * Create stream
     */
    @Headers("Content-Type:application/json")
    @POST("stream-api/streams")
    Call<CreateStreamEntity> createstream(@Body NewStreamRequestBody body);

    /**
     * Delete stream
     */
    @DELETE("stream-api/streams/{streamId}")
    Call<Void> deletestream(@Path("streamId") String streamId);

    /**
     * Return whitelisted users for selected stream
     */
    @GET("stream-api/streams/{streamId}/whitelisted-users")
    Call<StreamWhitelistEntity> getWhitelistedUsers(@Path("streamId") String streamId);

    /**
     * Stream modify
     */
    @Headers("Content-Type:application/json")
    @PATCH("stream-api/streams/{streamId}")
    Call<StreamEntity> modify(@Path("streamId") String streamId, @Body PatchStreamStateRequestBody body);

    /**
     * Replace the whitelist of a stream
     */
    @Headers("Content-Type:application/json")
    @PUT("stream-api/streams/{streamId}/whitelisted-users")
    Call<Void> modifyWhitelistedUsers(@Body StreamWhitelistEntity whitelist, @Path("streamId") String streamId);

    /**
     * Returns stream counts for the given search parameters
     */
    @GET("stream-api/streams/count/{countType}")
    Call<StreamCountsResponse> streamCounts(@Path("countType") String countType, @Query("search[language][]") List<String> searchLanguage, @Query("search[tags][]") List<String> searchTags, @Query("offset") Long offset, @Query("limit") Long limit);

    /**
     * Returns a list of streams based on search params
     */
    @GET("stream-api/streams")
    Call<StreamListResponse> streamList(@Query("search[userId][]") List<Long> userId, @Query("search[state][]") List<String> searchStateUnder, @Query("search[createdAtFrom]") OffsetDateTime searchCreatedAtFrom, @Query("search[createdAtTo]") OffsetDateTime searchCreatedAtTo, @Query("search[language][]") List<String> searchLanguage, @Query("search[tags][]") List<String> searchTags, @Query("search[isFeatured]") Boolean searchIsFeatured, @Query("scope") List<String> scope, @Query("orderBy[]") List<String> orderBy, @Query("offset") Long offset, @Query("limit") Long limit);

    /**
     * Returns stream statistics entity.
     */
    @GET("stream-api/streams/{streamId}/statistics")
    Call<StreamStatistics> streamStatistics(@Path("streamId") String streamId);

    /**
     * Returns detailed information about stream
     */
    @GET("stream-api/streams/{streamId}")
    Call<StreamEntity> streamdetails(@Path("streamId") String streamId);

}
