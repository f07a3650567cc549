/*
 * Declares a paged repository that delivers a collection of user ids gathered page by page, with a
 * factory that creates FollowsRepositoryImpl for a session.
 */
package com.quariren.domain.repository;

import com.quariren.domain.session.UserSession;
import com.quariren.sdk.model.PagedCompactUsers;

import java.util.Collection;

public interface FollowsRepository extends PagedRepository<PagedRepository.ResultCallback<Collection<Long>>, PagedCompactUsers> {

    class Factory {
        public static FollowsRepository create(UserSession userSession) {
            return new FollowsRepositoryImpl(userSession);
        }
    }
}
