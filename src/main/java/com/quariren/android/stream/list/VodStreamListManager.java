/*
 * Singleton stream list manager whose fetch goes through the repository's
 * listStreamsByRegistration call; filtering, live updates and listener callbacks all come from
 * StreamListManager.
 */
package com.quariren.android.stream.list;

import com.quariren.android.session.UserSession;
import com.quariren.domain.repository.StreamRepository;
import com.quariren.sdk.model.StreamListResponse;

import java.util.List;

import retrofit2.Callback;

public class VodStreamListManager extends StreamListManager {

    public static final VodStreamListManager instance = new VodStreamListManager();

    private final StreamRepository streamRepository = StreamRepository.Factory.create(
            UserSession.getGraph()
    );

    private VodStreamListManager() {}

    @Override
    void loadStreams(List<String> locales, List<String> tags, Callback<StreamListResponse> cb) {
        // The repository reports back to this manager itself, so the result lands in the inherited
        // onResponse or onFailure.
        streamRepository.listStreamsByRegistration(locales, tags, StreamRepository.emptyId, StreamRepository.maxPageSize, this);
    }
}
