package com.quariren.domain.session;

import com.quariren.domain.repository.UserSocialAccountRepository;

/**
 * The signed-in account as the social-account screens see it.
 */
public interface AccountService {

    Long getUserId();

    UserSocialAccountRepository getUserRepository();
}
