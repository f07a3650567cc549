package com.quariren.android.utils;

import com.facebook.AccessToken;
import com.quariren.sdk.model.UserSocialAccount;

public final class TokenValidator {

    private TokenValidator() {
    }

    /**
     * True when the Facebook token belongs to the user of the linked account.
     */
    public static boolean matches(UserSocialAccount account, AccessToken token) {
        return account != null && token != null && account.getSocialId() != null
                && account.getSocialId().equals(token.getUserId());
    }
}
