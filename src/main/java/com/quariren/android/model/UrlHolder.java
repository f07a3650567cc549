/*
 * Extracts a url string from the nested data object of a JSON response by re-serializing that
 * object and mapping it with Gson.
 */
package com.quariren.android.model;

import com.google.gson.annotations.SerializedName;
import com.quariren.android.json.JsonUtils;

import org.json.JSONObject;

public class UrlHolder {

    @SerializedName("url")
    private String url;

    public static UrlHolder parse(JSONObject object) {
        // Returns null when data is absent or not an object.
        if (object.optJSONObject("data") == null) {
            return null;
        } else {
            return JsonUtils.fromJson(object.optJSONObject("data").toString(), UrlHolder.class);
        }
    }

    public String getUrl() {
        return url;
    }
}
