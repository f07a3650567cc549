// Stand-in for androidx.work.WorkStatus (1.0.0-alpha): a snapshot of one request's state and tags.
package androidx.work;

import java.util.Set;
import java.util.UUID;

public final class WorkStatus {
    /**
     * Unlike the library's, id and output have no getters.
     */
    final UUID id;
    final State state;
    final Data outputData;
    final Set<String> tags;

    WorkStatus(UUID id, State state, Data outputData, Set<String> tags) {
        this.id = id;
        this.state = state;
        this.outputData = outputData;
        this.tags = tags;
    }

    public State getState() { return state; }

    public Set<String> getTags() { return tags; }
}
