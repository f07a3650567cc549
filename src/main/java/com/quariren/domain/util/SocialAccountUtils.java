/*
 * Static checks over a user's social accounts. They look up an account by type, test whether the
 * accounts are few and unprotected, and test an account's token for expiry or missing fields.
 */
package com.quariren.domain.util;

import android.text.TextUtils;

import com.quariren.sdk.model.UserSocialAccount;

import java.util.List;

import org.threeten.bp.OffsetDateTime;

/**
 * Utility class for handling {@link UserSocialAccount}s.
 */
public class SocialAccountUtils {

    /**
     * Returns the first account whose type equals the given one, or null. accounts and type must
     * be non-null, since size and equals are called on them.
     */
    public static UserSocialAccount findByType(List<UserSocialAccount> accounts, UserSocialAccount.TypeEnum type) {
        if (accounts.isEmpty()) {
            return null;
        }
        for (UserSocialAccount account : accounts) {
            if (type.equals(account.getType())) {
                return account;
            }
        }
        return null;
    }

    public static boolean hasType(List<UserSocialAccount> accounts, UserSocialAccount.TypeEnum type) {
        return findByType(accounts, type) != null;
    }

    /**
     * Whether the list of social accounts contains at most one account and the user is unprotected.
     */
    public static boolean isSingleAccountUnprotected(List<UserSocialAccount> accounts, Boolean isProtected) {
        // isProtected is unboxed, so it must not be null. An empty list or a single account passes
        // when it is false.
        return accounts.size() <= 1 && !isProtected;
    }

    public static boolean isTokenExpired(UserSocialAccount account) {
        // A null account or a missing expiry time counts as not expired.
        OffsetDateTime tokenExpiryDate = account != null ? account.getSocialAccessTokenExpireAt() : null;
        return tokenExpiryDate != null && OffsetDateTime.now().isAfter(tokenExpiryDate);
    }

    /**
     * A null account, or one with an empty or null access token or social id, counts as
     * incomplete.
     */
    public static boolean isIncomplete(UserSocialAccount account) {
        return account == null
                || TextUtils.isEmpty(account.getSocialAccessToken())
                || TextUtils.isEmpty(account.getSocialId());
    }
}
