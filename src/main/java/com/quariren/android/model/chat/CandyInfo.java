/*
 * Chat payload carrying the user fields plus a candy block with a list of color strings and an
 * index, all set by Gson from JSON.
 */
package com.quariren.android.model.chat;

import com.google.gson.annotations.SerializedName;
import com.quariren.sdk.model.User;

import java.util.List;

public class CandyInfo extends ChatUser {

    @SerializedName("data")
    private CandyData data;

    public CandyData getData() {
        return data;
    }

    protected CandyInfo() {
        // Passes a null user, so the base constructor returns at once and every field comes from
        // deserialization.
        super((User)null);
    }

    public static class CandyData {
        @SerializedName("candycolor")
        List<String> candyColors;

        @SerializedName("candyindex")
        Integer candyIndex;

        public List<String> getCandyColors() {
            return candyColors;
        }

        public Integer getCandyIndex() {
            return candyIndex;
        }
    }

}
