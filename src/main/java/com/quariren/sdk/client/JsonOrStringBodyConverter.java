/*
 * Converts a response body for a String-typed call: it reads the whole body as text and tries Gson
 * first. For example, a JSON-quoted "ok" yields ok without the quotes, while text that Gson
 * rejects is returned unchanged.
 */
package com.quariren.sdk.client;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

class JsonOrStringBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;

    JsonOrStringBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The body is consumed once into a string, so the same text can be parsed and, if parsing
        // fails, returned.
        final String responseAsString = value.string();
        try {
            return gson.fromJson(responseAsString, type);
        } catch (JsonParseException ex) {
            return (T) responseAsString;
        }
    }
}
