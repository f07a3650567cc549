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

import retrofit2.b.a;
import retrofit2.b.b;
import retrofit2.b.f;
import retrofit2.b.k;
import retrofit2.b.n;
import retrofit2.b.o;
import retrofit2.b.p;
import retrofit2.b.s;
import retrofit2.b.t;
import retrofit2.b_2;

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
    
    @p(a = "user-api/users/{userId}/block-relations/{blockedUserId}")
    b_2<Void> blockUser(
        @s(a = "userId") Long userId, @s(a = "blockedUserId") Long blockedUserId
    );

    /**
     * Delete user avatar
     * @param userId  (required)
     */
    
    @b(a = "user-api/users/{userId}/images/avatar")
    b_2<Avatar> deleteAvatar(
        @s(a = "userId") Long userId
    );

    /**
     * Unlink facebook user account
     * @param userId  (required)
     */
    
    @b(a = "user-api/users/{userId}/accounts/facebook")
    b_2<Void> deleteFacebookSocialAccount(
        @s(a = "userId") Long userId
    );

    /**
     * Unlink google user account
     * @param userId  (required)
     */
    
    @b(a = "user-api/users/{userId}/accounts/google")
    b_2<Void> deleteGoogleSocialAccount(
        @s(a = "userId") Long userId
    );

    /**
     * Unlink instagram user account
     * @param userId  (required)
     */
    
    @b(a = "user-api/users/{userId}/accounts/instagram")
    b_2<Void> deleteInstagramSocialAccount(
        @s(a = "userId") Long userId
    );

    /**
     * Unlink twitter user account
     * @param userId  (required)
     */
    
    @b(a = "user-api/users/{userId}/accounts/twitter")
    b_2<Void> deleteTwitterSocialAccount(
        @s(a = "userId") Long userId
    );

    /**
     * Register user device
     * @param deviceRequestBody json object in request body (required)
     * @param userId  (required)
     */
    @k(a = "Content-Type:application/json")
    @p(a = "user-api/users/{userId}/devices")
    b_2<Device> deviceRegistration(
        @a DeviceRequestBody deviceRequestBody, @s(a = "userId") Long userId
    );

    /**
     * Follow user
     * @param userId  (required)
     * @param followedUserId  (required)
     */
    
    @p(a = "user-api/users/{userId}/follows/{followedUserId}")
    b_2<Void> followUser(
        @s(a = "userId") Long userId, @s(a = "followedUserId") Long followedUserId
    );

    /**
     * User follows list
     * @param userId  (required)
     * @param type  (required)
     * @param displayName  (optional)
     * @param offset  (optional)
     * @param limit  (optional)
     */
    
    @f(a = "user-api/users/{userId}/follows")
    b_2<PagedCompactUsers> follows(
        @s(a = "userId") Long userId, @t(a = "type") String type, @t(a = "search[displayName]") String displayName, @t(a = "offset") Long offset, @t(a = "limit") Long limit
    );

    /**
     * Returns info about current user
     */
    
    @f(a = "user-api/users/current")
    b_2<CurrentUser> getCurrentUser();

    /**
     * Returns info about user
     * @param userId  (required)
     */
    
    @f(a = "user-api/users/{userId}")
    b_2<UserByUserIdResponseBody> getUser(
        @s(a = "userId") Long userId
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
    
    @f(a = "user-api/users")
    b_2<UserListResponseBody> getUserList(
        @t(a = "offset") Long offset, @t(a = "limit") Long limit, @t(a = "orderBy[]") List<String> orderBy, @t(a = "search[gender]") String searchGender, @t(a = "search[isFeatured]") Boolean searchIsFeatured, @t(a = "search[roles][]") List<String> searchRoles, @t(a = "search[status]") String searchStatus, @t(a = "search[statuses][]") List<String> searchStatuses, @t(a = "search[displayName]") String searchDisplayName, @t(a = "search[email]") String searchEmail, @t(a = "search[userIds][]") List<Long> searchUserIds, @t(a = "search[tags][]") List<String> searchTags, @t(a = "search[minLastLoginDate]") OffsetDateTime searchMinLastLoginDate, @t(a = "search[language][]") List<String> searchLanguage
    );

    /**
     * Link facebook user account
     * @param shortLivedAccessTokenBody json object in request body (required)
     * @param userId  (required)
     * @return UserSocialAccount
     */
    @k(a = "Content-Type:application/json")
    @o(a = "user-api/users/{userId}/accounts/facebook")
    b_2<UserSocialAccount> linkFacebookSocialAccount(
        @a ShortLivedAccessTokenBody shortLivedAccessTokenBody, @s(a = "userId") Long userId
    );

    /**
     * Link user instagram account
     * @param linkInstagramAccountBody json object in request body (required)
     * @param userId  (required)
     * @return UserSocialAccount
     */
    @k(a = "Content-Type:application/json")
    @o(a = "user-api/users/{userId}/accounts/instagram")
    b_2<UserSocialAccount> linkInstagramSocialAccount(
        @a LinkInstagramAccountBody linkInstagramAccountBody, @s(a = "userId") Long userId
    );

    /**
     * Link twitter account
     * @param body JsonObject in request body (required)
     * @param userId  (required)
     * @return UserSocialAccount
     */
    @k(a = "Content-Type:application/json")
    @o(a = "user-api/users/{userId}/accounts/twitter")
    b_2<UserSocialAccount> linkTwitterSocialAccount(
        @a Object body, @s(a = "userId") Long userId
    );

    /**
     * User native login
     * @param userLoginRequestBody json object in request body (required)
     * @return LoginResponse
     */
    @k(a = "Content-Type:application/json")
    @o(a = "user-api/login")
    b_2<LoginResponse> login(
        @a UserLoginRequestBody userLoginRequestBody
    );

    /**
     * Facebook user login
     * @param userLoginWithFacebookRequestBody json object in request body (required)
     * @return LoginResponse
     */
    @k(a = "Content-Type:application/json")
    @o(a = "user-api/login/facebook")
    b_2<LoginResponse> loginWithFacebook(
        @a UserLoginWithFacebookRequestBody userLoginWithFacebookRequestBody
    );

    /**
     * Google user login
     * @param userLoginWithGoogleRequestBody json object in request body (required)
     * @return LoginResponse
     */
    @k(a = "Content-Type:application/json")
    @o(a = "user-api/login/google")
    b_2<LoginResponse> loginWithGoogle(
        @a UserLoginWithGoogleRequestBody userLoginWithGoogleRequestBody
    );

    /**
     * Instagram user login
     * @param userLoginWithInstagramRequestBody json object in request body (required)
     * @return LoginResponse
     */
    @k(a = "Content-Type:application/json")
    @o(a = "user-api/login/instagram")
    b_2<LoginResponse> loginWithInstagram(
        @a UserLoginWithInstagramRequestBody userLoginWithInstagramRequestBody
    );

    /**
     * Twitter login
     * @param body JsonObject in request body (required)
     * @return LoginResponse
     */
    @k(a = "Content-Type:application/json")
    @o(a = "user-api/login/twitter")
    b_2<LoginResponse> loginWithTwitter(
        @a Object body
    );

    /**
     * Logout
     * @param refreshTokenRequestBody json object in request body (required)
     */
    @k(a = "Content-Type:application/json")
    @o(a = "user-api/logout")
    b_2<Void> logout(
        @a RefreshTokenRequestBody refreshTokenRequestBody
    );

    /**
     * User mute list
     * @param userId  (required)
     * @param type  (required)
     * @param offset  (optional)
     * @param limit  (optional)
     */
    
    @f(a = "user-api/users/{userId}/mute-relations")
    b_2<PagedCompactUsers> muteList(
        @s(a = "userId") Long userId, @t(a = "type") String type, @t(a = "offset") Long offset, @t(a = "limit") Long limit
    );

    /**
     * Mute user
     * @param userId  (required)
     * @param mutedUserId  (required)
     */
    
    @p(a = "user-api/users/{userId}/mute-relations/{mutedUserId}")
    b_2<Void> muteUser(
        @s(a = "userId") Long userId, @s(a = "mutedUserId") Long mutedUserId
    );

    /**
     * Refresh token
     * @param refreshTokenRequestBody  (required)
     * @return LoginResponse
     */
    @k(a = "Content-Type:application/json")
    @o(a = "user-api/login/refresh-token")
    b_2<LoginResponse> refreshToken(
        @a RefreshTokenRequestBody refreshTokenRequestBody
    );

    /**
     * Register user
     * @param userRegisterRequestBody User data (required)
     * @return LoginResponse
     */
    @k(a = "Content-Type:application/json")
    @o(a = "user-api/users")
    b_2<LoginResponse> register(
        @a UserRegisterRequestBody userRegisterRequestBody
    );

    /**
     * Create resend email validation token
     */
    @o(a = "user-api/email-validation-tokens")
    b_2<Void> resendEmailValidationToken();

    /**
     * Forgotten password
     * @param requestBody  (required)
     */
    @k(a = "Content-Type:application/json")
    @o(a = "user-api/forgotten-password-tokens")
    b_2<Void> sendVerificationEmail(
        @a ForgottenPasswordTokensRequestBody requestBody
    );

    /**
     * Validate verification token
     * @param token  (required)
     */
    
    @f(a = "user-api/forgotten-password-tokens/{token}")
    b_2<Void> tokenValidate(
        @s(a = "token") String token
    );

    /**
     * Request a twitter request token
     * @return InlineResponse200
     */
    
    @o(a = "user-api/login/twitter/request-token")
    b_2<InlineResponse200> twitterRequestToken();

    /**
     * Unfollow user
     * @param userId  (required)
     * @param followedUserId  (required)
     */
    
    @b(a = "user-api/users/{userId}/follows/{followedUserId}")
    b_2<Void> unFollowUser(
        @s(a = "userId") Long userId, @s(a = "followedUserId") Long followedUserId
    );

    /**
     * Unblock user
     * @param userId  (required)
     * @param blockedUserId  (required)
     */
    
    @b(a = "user-api/users/{userId}/block-relations/{blockedUserId}")
    b_2<Void> unblockUser(
        @s(a = "userId") Long userId, @s(a = "blockedUserId") Long blockedUserId
    );

    /**
     * Unmute user
     * @param userId  (required)
     * @param mutedUserId  (required)
     */
    
    @b(a = "user-api/users/{userId}/mute-relations/{mutedUserId}")
    b_2<Void> unmuteUser(
        @s(a = "userId") Long userId, @s(a = "mutedUserId") Long mutedUserId
    );

    /**
     * Update facebook user access token
     * @param shortLivedAccessTokenBody Access token (required)
     * @param userId  (required)
     */
    @k(a = "Content-Type:application/json")
    @p(a = "user-api/users/{userId}/accounts/facebook/access-token")
    b_2<Void> updateFacebookSocialAccount(
        @a ShortLivedAccessTokenBody shortLivedAccessTokenBody, @s(a = "userId") Long userId
    );

    /**
     * Update user google account
     * @param userLoginWithGoogleRequestBody json object in request body (required)
     * @param userId  (required)
     */
    @k(a = "Content-Type:application/json")
    @p(a = "user-api/users/{userId}/accounts/google/access-token")
    b_2<Void> updateGoogleSocialAccount(
        @a UserLoginWithGoogleRequestBody userLoginWithGoogleRequestBody, @s(a = "userId") Integer userId
    );

    /**
     * Refresh or relink user instagram account
     * @param linkInstagramAccountBody json object in request body (required)
     * @param userId  (required)
     * @return UserSocialAccount
     */
    @k(a = "Content-Type:application/json")
    @p(a = "user-api/users/{userId}/accounts/instagram/access-token")
    b_2<UserSocialAccount> updateInstagramSocialAccount(
        @a LinkInstagramAccountBody linkInstagramAccountBody, @s(a = "userId") Long userId
    );

    /**
     * Update password
     * @param restorePasswordRequestBody  (required)
     * @param token  (required)
     */
    @k(a = "Content-Type:application/json")
    @o(a = "user-api/forgotten-password/{token}")
    b_2<Void> updatePassword(
        @a RestorePasswordRequestBody restorePasswordRequestBody, @s(a = "token") String token
    );

    /**
     * Update user data
     * @param userPatchRequestBody json object in request body (required)
     * @param userId  (required)
     */
    @k(a = "Content-Type:application/json")
    @n(a = "user-api/users/{userId}")
    b_2<UserByUserIdResponseBody> updateUserData(
        @a UserPatchRequestBody userPatchRequestBody, @s(a = "userId") Long userId
    );

    /**
     * Update user tags
     * @param userTagsPutRequestBody User tags (required)
     * @param userId  (required)
     */
    @k(a = "Content-Type:application/json")
    @p(a = "user-api/users/{userId}/tags")
    b_2<UserTagsPutResponseBody> updateUserTags(
        @a UserTagsPutRequestBody userTagsPutRequestBody, @s(a = "userId") Long userId
    );

    /**
     * Uploading user avatar
     * @param userId  (required)
     * @param uploadImageRequestBody json object in request body (required)
     */
    @k(a = "Content-Type:application/json")
    @o(a = "user-api/users/{userId}/images/avatar")
    b_2<Void> uploadAvatar(
        @s(a = "userId") Long userId, @a Base64Avatar uploadImageRequestBody
    );

    /**
     * User social accounts list
     * @param userId  (required)
     * @return UserSocialAccountListResponse
     */
    
    @f(a = "user-api/users/{userId}/accounts")
    b_2<UserSocialAccountListResponse> userApiUsersUserIdAccountsGet(
        @s(a = "userId") Long userId
    );

    /**
     * Device list
     * @param userId  (required)
     * @return DeviceList
     */
    
    @f(a = "user-api/users/{userId}/devices")
    b_2<DeviceList> userApiUsersUserIdDevicesGet(
        @s(a = "userId") Long userId
    );

    /**
     * User blacklist relations
     * @param userId  (required)
     * @param type  (required)
     * @param offset  (optional)
     * @param limit  (optional)
     * @return PagedBlacklistRelations
     */
    
    @f(a = "user-api/users/{userId}/blacklist-relations")
    b_2<PagedBlacklistRelations> userBlacklisting(
        @s(a = "userId") Long userId, @t(a = "type") String type, @t(a = "offset") Long offset, @t(a = "limit") Long limit
    );

    /**
     * User block relations list
     * @param userId  (required)
     * @param type  (required)
     * @param offset  (optional)
     * @param limit  (optional)
     */
    
    @f(a = "user-api/users/{userId}/block-relations")
    b_2<PagedCompactUsers> userBlocking(
        @s(a = "userId") Long userId, @t(a = "type") String type, @t(a = "offset") Long offset, @t(a = "limit") Long limit
    );

    /**
     * Verify email token
     * @param token  (required)
     */
    
    @f(a = "user-api/email-validation/{token}")
    b_2<Void> verifyEmail(
        @s(a = "token") String token
    );
}
