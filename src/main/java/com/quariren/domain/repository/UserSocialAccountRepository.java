package com.quariren.domain.repository;

import com.quariren.domain.session.UserSession;
import com.quariren.sdk.model.UserSocialAccount;
import com.quariren.sdk.model.UserSocialAccountListResponse;

import java.util.List;

/**
 * Repository for handling social media accounts of users.
 */
public interface UserSocialAccountRepository {
    /**
     * List all the social accounts of a user.
     * @param userId the user's id
     */
    void listSocialAccounts(Long userId, retrofit2.Callback<UserSocialAccountListResponse> accountsList);

    /**
     * List the social accounts of the current user.
     */
    void listMySocialAccounts(retrofit2.Callback<UserSocialAccountListResponse> accountsList);

    /**
     * List all the social accounts of the current user from available endpoints.
     */
    void listAllSocialAccounts(retrofit2.Callback<UserSocialAccountListResponse> mergedSocialAccounts);

    /**
     * Get the social account of the given type of a user.
     * @param userId the user's id
     * @param socialAccountType social account type as specified in TypeEnum of {@link com.quariren.sdk.model.UserSocialAccount}
     */
    void getSocialAccount(Long userId, String socialAccountType, retrofit2.Callback<UserSocialAccount> account);

    /**
     * Unlink the social account of the given type from a user.
     * @param socialAccountType social account type as specified in TypeEnum of {@link com.quariren.sdk.model.UserSocialAccount}
     */
    void unlinkSocialAccount(Long userId, String socialAccountType, retrofit2.Callback<Void> deletionResponse);

    /**
     * Delete the social accounts of a user.
     * @param userId the user's id
     */
    void deleteSocialAccounts(Long userId, retrofit2.Callback<Void> deletionResponse);

    /**
     * Removes cached data
     */
    void clearSocialAccounts();

    /**
     * Unlike the other methods, this returns a List directly instead of answering through a
     * retrofit2 callback.
     */
    List<UserSocialAccount> getSocialAccounts();

    /**
     * Factory for creating a {@link UserSocialAccountRepository} object. Uses
     * {@link UserSocialAccountRepository2} as implementation.
     */
    class Factory {

        /**
         * Creates a {@link UserSocialAccountRepository}.
         *
         * @param userSession the user's session information
         * @return the created {@link UserSocialAccountRepository}
         */
        public static UserSocialAccountRepository create(UserSession userSession) {
            // Every call returns a new UserSocialAccountRepository2 instance rather than a shared
            // one, so what clearSocialAccounts removes and what getSocialAccounts returns belong
            // to that instance only.
            return new UserSocialAccountRepository2(userSession);
        }
    }
}
