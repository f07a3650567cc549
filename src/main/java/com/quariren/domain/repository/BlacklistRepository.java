/*
 * Declares a paged repository that delivers a user's blacklist relations as one collection, with a
 * factory that creates BlacklistRepositoryImpl for the given session.
 */
package com.quariren.domain.repository;

import com.quariren.domain.session.UserSession;
import com.quariren.sdk.model.BlacklistRelation;
import com.quariren.sdk.model.PagedBlacklistRelations;

import java.util.Collection;

public interface BlacklistRepository extends PagedRepository<PagedRepository.ResultCallback<Collection<BlacklistRelation>>, PagedBlacklistRelations> {

    class Factory {
        public static BlacklistRepository create(UserSession userSession) {
            return new BlacklistRepositoryImpl(userSession);
        }
    }
}
