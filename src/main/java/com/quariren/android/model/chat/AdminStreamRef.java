/*
 * Gson-serialized snapshot of a stream's id, its owner's id and whether it was deleted by an
 * admin, which can be turned back into a stopped stream entity carrying that owner and the
 * deleting party.
 */
package com.quariren.android.model.chat;

import com.google.gson.annotations.SerializedName;
import com.quariren.domain.util.StreamUtils;
import com.quariren.sdk.model.StreamEntity;
import com.quariren.sdk.model.User;

public class AdminStreamRef extends StreamRef {

    @SerializedName("userId")
    Long userId;

    @SerializedName("isAdmin")
    boolean admin;

    public AdminStreamRef(StreamEntity streamEntity) {
        super(streamEntity);

        // A stream with no user leaves userId null, so toStreamEntity then attaches a User whose
        // id is null.
        this.userId = streamEntity.getUser() != null ? streamEntity.getUser().getId() : null;
        this.admin = StreamUtils.isDeletedByAdmin(streamEntity);
    }

    public Long getUserId() {
        return userId;
    }

    public boolean isAdmin() {
        return admin;
    }

    @Override
    public StreamEntity toStreamEntity() {
        StreamEntity result = super.toStreamEntity();
        // The flag maps back to "admin" when set and to "user" otherwise.
        return result.user(new User()
                .id(userId))
                .markedToDeleteBy(admin ? "admin" : "user");
    }
}
