package com.quariren.sdk.api;

import com.quariren.sdk.model.Avatar;
import com.quariren.sdk.model.Base64Avatar;
import com.quariren.sdk.model.CurrentUser;
import com.quariren.sdk.model.Device;
import com.quariren.sdk.model.DeviceList;
import com.quariren.sdk.model.DeviceRequestBody;
import com.quariren.sdk.model.ForgottenPasswordTokensRequestBody;
import com.quariren.sdk.model.InlineResponse200;
import com.quariren.sdk.model.LinkInstagramAccountBody;
import com.quariren.sdk.model.LoginResponse;
import com.quariren.sdk.model.PagedBlacklistRelations;
import com.quariren.sdk.model.PagedCompactUsers;
import com.quariren.sdk.model.RefreshTokenRequestBody;
import com.quariren.sdk.model.RestorePasswordRequestBody;
import com.quariren.sdk.model.ShortLivedAccessTokenBody;
import com.quariren.sdk.model.UserByUserIdResponseBody;
import com.quariren.sdk.model.UserListResponseBody;
import com.quariren.sdk.model.UserLoginRequestBody;
import com.quariren.sdk.model.UserLoginWithFacebookRequestBody;
import com.quariren.sdk.model.UserLoginWithGoogleRequestBody;
import com.quariren.sdk.model.UserLoginWithInstagramRequestBody;
import com.quariren.sdk.model.UserPatchRequestBody;
import com.quariren.sdk.model.UserRegisterRequestBody;
import com.quariren.sdk.model.UserSocialAccount;
import com.quariren.sdk.model.UserSocialAccountListResponse;
import com.quariren.sdk.model.UserTagsPutRequestBody;
import com.quariren.sdk.model.UserTagsPutResponseBody;

import java.util.List;

import org.threeten.bp.OffsetDateTime;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.Call;

/**
 * Each method maps to one path under user-api/, written without a leading slash. Every {name} in a
 * path has a parameter whose annotation string is that same name. The Java parameter name plays no
 * part, so renaming only the brace or only the annotation string breaks the match. Several pairs
 * share an identical path and differ only in their method annotation: blockUser and unblockUser,
 * followUser and unFollowUser, muteUser and unmuteUser, uploadAvatar and deleteAvatar. A path
 * change must therefore be made to both members of a pair. Query keys are the bracketed strings,
 * such as search[displayName]. Keys for List parameters end in [] and the others do not, so a
 * parameter changed between single value and list needs its key changed too. Parameters marked
 * optional are boxed types, so callers can pass null for them. getCurrentUser,
 * resendEmailValidationToken and twitterRequestToken take no arguments at all.
 */
public interface UserApi {
    /**
     * Block user
     * @param userId  (required)
     * @param blockedUserId  (required)
     */
    
    @PUT("user-api/users/{userId}/block-relations/{blockedUserId}")
    Call<Void> blockUser(
        @Path("userId") Long userId, @Path("blockedUserId") Long blockedUserId
    );

    /**
     * Delete user avatar
     * @param userId  (required)
     */
    
    @DELETE("user-api/users/{userId}/images/avatar")
    Call<Avatar> deleteAvatar(
        @Path("userId") Long userId
    );

    /**
     * Unlink facebook user account
     * @param userId  (required)
     */
    
    @DELETE("user-api/users/{userId}/accounts/facebook")
    Call<Void> deleteFacebookSocialAccount(
        @Path("userId") Long userId
    );

    /**
     * Unlink google user account
     * @param userId  (required)
     */
    
    @DELETE("user-api/users/{userId}/accounts/google")
    Call<Void> deleteGoogleSocialAccount(
        @Path("userId") Long userId
    );

    /**
     * Unlink instagram user account
     * @param userId  (required)
     */
    
    @DELETE("user-api/users/{userId}/accounts/instagram")
    Call<Void> deleteInstagramSocialAccount(
        @Path("userId") Long userId
    );

    /**
     * Unlink twitter user account
     * @param userId  (required)
     */
    
    @DELETE("user-api/users/{userId}/accounts/twitter")
    Call<Void> deleteTwitterSocialAccount(
        @Path("userId") Long userId
    );

    /**
     * Register user device
     * @param deviceRequestBody json object in request body (required)
     * @param userId  (required)
     */
    @Headers("Content-Type:application/json")
    @PUT("user-api/users/{userId}/devices")
    Call<Device> deviceRegistration(
        @Body DeviceRequestBody deviceRequestBody, @Path("userId") Long userId
    );

    /**
     * Follow user
     * @param userId  (required)
     * @param followedUserId  (required)
     */
    
    @PUT("user-api/users/{userId}/follows/{followedUserId}")
    Call<Void> followUser(
        @Path("userId") Long userId, @Path("followedUserId") Long followedUserId
    );

    /**
     * User follows list
     * @param userId  (required)
     * @param type  (required)
     * @param displayName  (optional)
     * @param offset  (optional)
     * @param limit  (optional)
     */
    
    @GET("user-api/users/{userId}/follows")
    Call<PagedCompactUsers> follows(
        @Path("userId") Long userId, @Query("type") String type, @Query("search[displayName]") String displayName, @Query("offset") Long offset, @Query("limit") Long limit
    );

    /**
     * Returns info about current user
     */
    
    @GET("user-api/users/current")
    Call<CurrentUser> getCurrentUser();

    /**
     * Returns info about user
     * @param userId  (required)
     */
    
    @GET("user-api/users/{userId}")
    Call<UserByUserIdResponseBody> getUser(
        @Path("userId") Long userId
    );

    /**
     * User list filter and sorting
     * @param offset  (optional)
     * @param limit  (optional)
     * @param orderBy  (optional)
     * @param searchGender  (optional)
     * @param searchIsFeatured  (optional)
     * @param searchRoles  (optional)
     * @param searchStatus  (optional)
     * @param searchStatuses  (optional)
     * @param searchDisplayName  (optional)
     * @param searchEmail  (optional)
     * @param searchUserIds  (optional)
     * @param searchTags  (optional)
     * @param searchMinLastLoginDate  (optional)
     * @param searchLanguage  (optional)
     */
    
    @GET("user-api/users")
    Call<UserListResponseBody> getUserList(
        @Query("offset") Long offset, @Query("limit") Long limit, @Query("orderBy[]") List<String> orderBy, @Query("search[gender]") String searchGender, @Query("search[isFeatured]") Boolean searchIsFeatured, @Query("search[roles][]") List<String> searchRoles, @Query("search[status]") String searchStatus, @Query("search[statuses][]") List<String> searchStatuses, @Query("search[displayName]") String searchDisplayName, @Query("search[email]") String searchEmail, @Query("search[userIds][]") List<Long> searchUserIds, @Query("search[tags][]") List<String> searchTags, @Query("search[minLastLoginDate]") OffsetDateTime searchMinLastLoginDate, @Query("search[language][]") List<String> searchLanguage
    );

    /**
     * Link facebook user account
     * @param shortLivedAccessTokenBody json object in request body (required)
     * @param userId  (required)
     * @return UserSocialAccount
     */
    @Headers("Content-Type:application/json")
    @POST("user-api/users/{userId}/accounts/facebook")
    Call<UserSocialAccount> linkFacebookSocialAccount(
        @Body ShortLivedAccessTokenBody shortLivedAccessTokenBody, @Path("userId") Long userId
    );

    /**
     * Link user instagram account
     * @param linkInstagramAccountBody json object in request body (required)
     * @param userId  (required)
     * @return UserSocialAccount
     */
    @Headers("Content-Type:application/json")
    @POST("user-api/users/{userId}/accounts/instagram")
    Call<UserSocialAccount> linkInstagramSocialAccount(
        @Body LinkInstagramAccountBody linkInstagramAccountBody, @Path("userId") Long userId
    );

    /**
     * Link twitter account
     * @param body JsonObject in request body (required)
     * @param userId  (required)
     * @return UserSocialAccount
     */
    @Headers("Content-Type:application/json")
    @POST("user-api/users/{userId}/accounts/twitter")
    Call<UserSocialAccount> linkTwitterSocialAccount(
        @Body Object body, @Path("userId") Long userId
    );

    /**
     * User native login
     * @param userLoginRequestBody json object in request body (required)
     * @return LoginResponse
     */
    @Headers("Content-Type:application/json")
    @POST("user-api/login")
    Call<LoginResponse> login(
        @Body UserLoginRequestBody userLoginRequestBody
    );

    /**
     * Facebook user login
     * @param userLoginWithFacebookRequestBody json object in request body (required)
     * @return LoginResponse
     */
    @Headers("Content-Type:application/json")
    @POST("user-api/login/facebook")
    Call<LoginResponse> loginWithFacebook(
        @Body UserLoginWithFacebookRequestBody userLoginWithFacebookRequestBody
    );

    /**
     * Google user login
     * @param userLoginWithGoogleRequestBody json object in request body (required)
     * @return LoginResponse
     */
    @Headers("Content-Type:application/json")
    @POST("user-api/login/google")
    Call<LoginResponse> loginWithGoogle(
        @Body UserLoginWithGoogleRequestBody userLoginWithGoogleRequestBody
    );

    /**
     * Instagram user login
     * @param userLoginWithInstagramRequestBody json object in request body (required)
     * @return LoginResponse
     */
    @Headers("Content-Type:application/json")
    @POST("user-api/login/instagram")
    Call<LoginResponse> loginWithInstagram(
        @Body UserLoginWithInstagramRequestBody userLoginWithInstagramRequestBody
    );

    /**
     * Twitter login
     * @param body JsonObject in request body (required)
     * @return LoginResponse
     */
    @Headers("Content-Type:application/json")
    @POST("user-api/login/twitter")
    Call<LoginResponse> loginWithTwitter(
        @Body Object body
    );

    /**
     * Logout
     * @param refreshTokenRequestBody json object in request body (required)
     */
    @Headers("Content-Type:application/json")
    @POST("user-api/logout")
    Call<Void> logout(
        @Body RefreshTokenRequestBody refreshTokenRequestBody
    );

    /**
     * User mute list
     * @param userId  (required)
     * @param type  (required)
     * @param offset  (optional)
     * @param limit  (optional)
     */
    
    @GET("user-api/users/{userId}/mute-relations")
    Call<PagedCompactUsers> muteList(
        @Path("userId") Long userId, @Query("type") String type, @Query("offset") Long offset, @Query("limit") Long limit
    );

    /**
     * Mute user
     * @param userId  (required)
     * @param mutedUserId  (required)
     */
    
    @PUT("user-api/users/{userId}/mute-relations/{mutedUserId}")
    Call<Void> muteUser(
        @Path("userId") Long userId, @Path("mutedUserId") Long mutedUserId
    );

    /**
     * Refresh token
     * @param refreshTokenRequestBody  (required)
     * @return LoginResponse
     */
    @Headers("Content-Type:application/json")
    @POST("user-api/login/refresh-token")
    Call<LoginResponse> refreshToken(
        @Body RefreshTokenRequestBody refreshTokenRequestBody
    );

    /**
     * Register user
     * @param userRegisterRequestBody User data (required)
     * @return LoginResponse
     */
    @Headers("Content-Type:application/json")
    @POST("user-api/users")
    Call<LoginResponse> register(
        @Body UserRegisterRequestBody userRegisterRequestBody
    );

    /**
     * Create resend email validation token
     */
    @POST("user-api/email-validation-tokens")
    Call<Void> resendEmailValidationToken();

    /**
     * Forgotten password
     * @param requestBody  (required)
     */
    @Headers("Content-Type:application/json")
    @POST("user-api/forgotten-password-tokens")
    Call<Void> sendVerificationEmail(
        @Body ForgottenPasswordTokensRequestBody requestBody
    );

    /**
     * Validate verification token
     * @param token  (required)
     */
    
    @GET("user-api/forgotten-password-tokens/{token}")
    Call<Void> tokenValidate(
        @Path("token") String token
    );

    /**
     * Request a twitter request token
     * @return InlineResponse200
     */
    
    @POST("user-api/login/twitter/request-token")
    Call<InlineResponse200> twitterRequestToken();

    /**
     * Unfollow user
     * @param userId  (required)
     * @param followedUserId  (required)
     */
    
    @DELETE("user-api/users/{userId}/follows/{followedUserId}")
    Call<Void> unFollowUser(
        @Path("userId") Long userId, @Path("followedUserId") Long followedUserId
    );

    /**
     * Unblock user
     * @param userId  (required)
     * @param blockedUserId  (required)
     */
    
    @DELETE("user-api/users/{userId}/block-relations/{blockedUserId}")
    Call<Void> unblockUser(
        @Path("userId") Long userId, @Path("blockedUserId") Long blockedUserId
    );

    /**
     * Unmute user
     * @param userId  (required)
     * @param mutedUserId  (required)
     */
    
    @DELETE("user-api/users/{userId}/mute-relations/{mutedUserId}")
    Call<Void> unmuteUser(
        @Path("userId") Long userId, @Path("mutedUserId") Long mutedUserId
    );

    /**
     * Update facebook user access token
     * @param shortLivedAccessTokenBody Access token (required)
     * @param userId  (required)
     */
    @Headers("Content-Type:application/json")
    @PUT("user-api/users/{userId}/accounts/facebook/access-token")
    Call<Void> updateFacebookSocialAccount(
        @Body ShortLivedAccessTokenBody shortLivedAccessTokenBody, @Path("userId") Long userId
    );

    /**
     * Update user google account
     * @param userLoginWithGoogleRequestBody json object in request body (required)
     * @param userId  (required)
     */
    @Headers("Content-Type:application/json")
    @PUT("user-api/users/{userId}/accounts/google/access-token")
    Call<Void> updateGoogleSocialAccount(
        @Body UserLoginWithGoogleRequestBody userLoginWithGoogleRequestBody, @Path("userId") Integer userId
    );

    /**
     * Refresh or relink user instagram account
     * @param linkInstagramAccountBody json object in request body (required)
     * @param userId  (required)
     * @return UserSocialAccount
     */
    @Headers("Content-Type:application/json")
    @PUT("user-api/users/{userId}/accounts/instagram/access-token")
    Call<UserSocialAccount> updateInstagramSocialAccount(
        @Body LinkInstagramAccountBody linkInstagramAccountBody, @Path("userId") Long userId
    );

    /**
     * Update password
     * @param restorePasswordRequestBody  (required)
     * @param token  (required)
     */
    @Headers("Content-Type:application/json")
    @POST("user-api/forgotten-password/{token}")
    Call<Void> updatePassword(
        @Body RestorePasswordRequestBody restorePasswordRequestBody, @Path("token") String token
    );

    /**
     * Update user data
     * @param userPatchRequestBody json object in request body (required)
     * @param userId  (required)
     */
    @Headers("Content-Type:application/json")
    @PATCH("user-api/users/{userId}")
    Call<UserByUserIdResponseBody> updateUserData(
        @Body UserPatchRequestBody userPatchRequestBody, @Path("userId") Long userId
    );

    /**
     * Update user tags
     * @param userTagsPutRequestBody User tags (required)
     * @param userId  (required)
     */
    @Headers("Content-Type:application/json")
    @PUT("user-api/users/{userId}/tags")
    Call<UserTagsPutResponseBody> updateUserTags(
        @Body UserTagsPutRequestBody userTagsPutRequestBody, @Path("userId") Long userId
    );

    /**
     * Uploading user avatar
     * @param userId  (required)
     * @param uploadImageRequestBody json object in request body (required)
     */
    @Headers("Content-Type:application/json")
    @POST("user-api/users/{userId}/images/avatar")
    Call<Void> uploadAvatar(
        @Path("userId") Long userId, @Body Base64Avatar uploadImageRequestBody
    );

    /**
     * User social accounts list
     * @param userId  (required)
     * @return UserSocialAccountListResponse
     */
    
    @GET("user-api/users/{userId}/accounts")
    Call<UserSocialAccountListResponse> userApiUsersUserIdAccountsGet(
        @Path("userId") Long userId
    );

    /**
     * Device list
     * @param userId  (required)
     * @return DeviceList
     */
    
    @GET("user-api/users/{userId}/devices")
    Call<DeviceList> userApiUsersUserIdDevicesGet(
        @Path("userId") Long userId
    );

    /**
     * User blacklist relations
     * @param userId  (required)
     * @param type  (required)
     * @param offset  (optional)
     * @param limit  (optional)
     * @return PagedBlacklistRelations
     */
    
    @GET("user-api/users/{userId}/blacklist-relations")
    Call<PagedBlacklistRelations> userBlacklisting(
        @Path("userId") Long userId, @Query("type") String type, @Query("offset") Long offset, @Query("limit") Long limit
    );

    /**
     * User block relations list
     * @param userId  (required)
     * @param type  (required)
     * @param offset  (optional)
     * @param limit  (optional)
     */
    
    @GET("user-api/users/{userId}/block-relations")
    Call<PagedCompactUsers> userBlocking(
        @Path("userId") Long userId, @Query("type") String type, @Query("offset") Long offset, @Query("limit") Long limit
    );

    /**
     * Verify email token
     * @param token  (required)
     */
    
    @GET("user-api/email-validation/{token}")
    Call<Void> verifyEmail(
        @Path("token") String token
    );
}
