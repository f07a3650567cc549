/*
 * Gson-filled map of per-room counters keyed by string, each entry holding joins, comments, likes
 * and a viewer count that leaves out the broadcaster.
 */
package com.quariren.android.model.chat;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class AllRoomCounters implements Serializable {
    @SerializedName("counters")
    private Map<String, RoomCounter> counters;

    public Map<String, RoomCounter> getCounters() {
        return counters;
    }

    @Override
    public String toString() {
        // Reports -1 rather than 0 when the map was never filled, so a missing payload can be told
        // apart from an empty one in logs.
        return "AllRoomCounters size:" + (counters != null ? counters.size() : -1);
    }

    public class RoomCounter implements Serializable {
        @SerializedName("joined")
        private int joined;
        @SerializedName("comments")
        private int comments;
        @SerializedName("likes")
        private int likes;
        @SerializedName("length")
        private int length;
        @SerializedName("broadcaster")
        private boolean broadcaster;

        public int getJoined() {
            return joined;
        }

        public int getComments() {
            return comments;
        }

        public int getLikes() {
            return likes;
        }

        // the broadcaster is not counted as a viewer
        public int getViewerLength() {
            // Example: length 5 with broadcaster true gives 4, and with false gives 5; a lone
            // broadcaster (length 1) gives 0, and a length of 0 or below also gives 0.
            return length > 0 ? broadcaster ? length - 1 : length : 0;
        }
    }
}
