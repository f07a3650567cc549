/*
 * Holds one shared Gson for the app, built on first use with NonNullTypeAdapterFactory, so parsing
 * through these helpers throws JsonSyntaxException when a @Nonnull field is null.
 */
package com.quariren.android.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quariren.android.json.validation.NonNullTypeAdapterFactory;

import org.json.JSONObject;

public class JsonUtils {
    private static Gson gson;

    /**
     * Lazily created application-wide Gson instance.
     *
     * @return Gson instance
     */
    public static Gson getGson() {
        // The instance is created on the first call and reused by every later call.
        if (gson == null) {
            gson = createGson();
        }

        return gson;
    }

    private static Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapterFactory(NonNullTypeAdapterFactory.newInstance())
                .create();
    }

    public static String toJson(Object model) {
        return getGson().toJson(model);
    }

    public static <T> T fromJson(String jsonString, Class<T> tClass) {
        return getGson().fromJson(jsonString, tClass);
    }

    public static <T> T fromJsonObject(JSONObject jsonObject, Class<T> tClass) {
        // Turns the JSONObject into text first, then parses that text with the same shared Gson.
        return getGson().fromJson(jsonObject.toString(), tClass);
    }
}
