/*
 * Holds a stream id, serialized as streamId, and rebuilds it into a stopped stream entity.
 * Equality, hashing and matching against an entity all go by the id alone, and two null ids count
 * as equal.
 */
package com.quariren.android.model.chat;

import com.google.gson.annotations.SerializedName;
import com.quariren.sdk.model.StreamEntity;

public class StreamRef {

    @SerializedName("streamId")
    String streamId;

    public StreamRef(StreamEntity streamEntity) {
        this.streamId = streamEntity.getId();
    }

    /**
     * The state is always STOPPED, whatever the source entity's state was, since only the id is
     * kept.
     */
    public StreamEntity toStreamEntity() {
        StreamEntity streamEntity = new StreamEntity()
                .id(streamId)
                .state(StreamEntity.StateEnum.STOPPED);
        return streamEntity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof StreamRef) {
            StreamRef that = (StreamRef) o;

            return this.streamId != null ? this.streamId.equals(that.streamId) : that.streamId == null;
        }

        return false;
    }

    public boolean matches(StreamEntity streamEntity) {
        // A null entity never matches, even when this reference's own id is null.
        return streamEntity != null
                && (streamId != null ? streamId.equals(streamEntity.getId()) : streamEntity.getId() == null);
    }

    @Override
    public int hashCode() {
        return streamId != null ? streamId.hashCode() : 0;
    }
}
