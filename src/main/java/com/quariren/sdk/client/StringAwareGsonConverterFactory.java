/*
 * Sits in ApiClient's converter chain after the scalars factory. It shares its Gson with the
 * delegate GsonConverterFactory, so both paths apply JsonConfig's date adapters and Transaction
 * selector. Only responses go through the String check; request bodies always go to the delegate.
 */
package com.quariren.sdk.client;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Delegates to the Gson converter, except for String responses, which fall back to the raw body
 * when they are not valid JSON.
 */
class StringAwareGsonConverterFactory extends Converter.Factory {
    public static StringAwareGsonConverterFactory create(Gson gson) {
        return new StringAwareGsonConverterFactory(gson);
    }

    private final Gson gson;
    private final GsonConverterFactory delegateFactory;

    private StringAwareGsonConverterFactory(Gson gson) {
        // A null Gson is rejected here, so the failure points at construction instead of at the
        // first conversion.
        if (gson == null)
            throw new NullPointerException("gson == null");
        this.gson = gson;
        delegateFactory = GsonConverterFactory.create(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The test is exact equality, so a String inside a generic type such as List<String> still
        // goes through the delegate.
        if (type.equals(String.class))
            return new JsonOrStringBodyConverter<>(gson, type);
        return delegateFactory.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return delegateFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
